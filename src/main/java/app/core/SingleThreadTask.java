package app.core;

import android.os.Handler;

//在指定Handler的线程上执行一次任务
public class SingleThreadTask implements Runnable {
    private final Runnable task;
    private final Handler handler;

    public SingleThreadTask(Runnable task, Handler handler) {
        this.task = task;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (task != null) {
            task.run();
        }
    }

    public void post() {
        handler.post(this);
    }
}
