/*
 * Runs one Alipay payment at a time by binding to the IAlixPay remote service and calling it on a
 * worker thread. pay binds the service when no interface is held, and the thread then waits on
 * mLockObj until onServiceConnected stores the interface and notifies. The thread registers
 * mCallback, blocks in Pay, unregisters, unbinds and sends message 613 with the result string, or
 * with an empty string on any exception.
 */
package com.torbedor.iReader.online.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.torbedor.iReader.app.APP;

/**
 * 支付宝支付
 * 
 * 
 */
public class ZhiFuBaoPayer {
    Integer         mLockObj   = 0;
    IAlixPay        mAlixPay   = null;
    /**
     * Set by pay; while it is true, further pay calls return false.
     */
    boolean         mIsPaying  = false;

    /**
     * 调用支付宝客户端安全支付
     * 
     * @param strOrderInfo 订单信息
     * @return 开始支付返回true 正在支付返回false
     */
    public boolean pay(final String strOrderInfo) {
        if (mIsPaying) {
            return false;
        }
        mIsPaying = true;
        if (mAlixPay == null) {
            APP.bindService(
                    new Intent(IAlixPay.class.getName()),
                    mAlixPayConnection,
                    Context.BIND_AUTO_CREATE);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (mLockObj) {
                        // The null check under the lock covers both orders of events. If the
                        // service connected before this point, no wait happens; otherwise wait
                        // releases the lock so onServiceConnected can set the interface and
                        // notify.
                        if (mAlixPay == null) {
                            mLockObj.wait();
                        }
                    }
                    // 注册回调
                    mAlixPay.registerCallback(mCallback);

                    // 调用支付接口
                    String strRet = mAlixPay.Pay(strOrderInfo);
                    // Cleared as soon as Pay returns, so another pay call can start while the
                    // cleanup below is still running.
                    mIsPaying = false;

                    mAlixPay.unregisterCallback(mCallback);
                    APP.unbindService(mAlixPayConnection);
                    APP.sendMessage(613, strRet);
                } catch (Exception e) {
                    e.printStackTrace();
                    APP.sendMessage(613, "");
                }
            }
        }).start();

        return true;
    }

    private ServiceConnection mAlixPayConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (mLockObj) {
                mAlixPay = IAlixPay.Stub.asInterface(service);
                mLockObj.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mAlixPay = null;
        }
    };

    /**
     * 支付服务的远程回调
     */
    private IRemoteServiceCallback mCallback = new IRemoteServiceCallback
            .Stub() {
        /**
         * 启动一个Activity
         * 
         * @param packageName 包名
         * @param className 类名
         * @param iCallingPid 调用方进程id
         * @param extras 附加数据
         */
        @Override
        public void startActivity(String packageName, String className,
                int iCallingPid, Bundle extras) throws RemoteException {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            // The remote side may pass no extras, so an empty Bundle is created to carry
            // CallingPid.
            if (extras == null) {
                extras = new Bundle();
            }
            try {
                extras.putInt("CallingPid", iCallingPid);
                intent.putExtras(extras);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Starts exactly the package and class named by the remote service, with the caller's
            // process id added under CallingPid.
            intent.setClassName(packageName, className);
            APP.startActivity(intent);
        }
    };
}
