package com.torbedor.iReader.sign;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 新用户任务的进度条，条上是按钮文字；ENABLE 时可点
 */
public class NewUserReadTimeProgressBar extends TextView {
    public enum ProgressState {
        ENABLE, DISABLE
    }

    public final Paint fillPaint = new Paint();
    public int progress;
    public int max = 1;

    public NewUserReadTimeProgressBar(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        fillPaint.setColor(Color.parseColor("#FFD8A8"));
        setBackgroundColor(Color.parseColor("#F2F2F2"));
    }

    public void setButtonText(String text) {
        setText(text);
    }

    public void setState(ProgressState state) {
        setEnabled(state == ProgressState.ENABLE);
        setAlpha(state == ProgressState.ENABLE ? 1f : 0.5f);
    }

    public void setProgress(int progress, int max) {
        this.progress = Math.min(progress, max);
        this.max = Math.max(max, 1);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * (float) progress / max, getHeight(), fillPaint);
        super.onDraw(canvas);
    }
}
