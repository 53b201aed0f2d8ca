/*
 * Counts recording seconds. One java.util.Timer fires every second from the moment it is created,
 * and each tick moves to the activity's UI thread, where it raises and reports the count through
 * splashView, but only while isRunning is set. start resets the count and recreates the timer
 * after onDestory has cancelled it.
 */
package com.example.camerajp.ui.camera.activity;

import com.example.camerajp.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class TimerManager{

    private BaseActivity baseActivity;
    private Timer timer;
    private ICameraView mICameraView;
    public TimerManager(BaseActivity baseActivity,ICameraView mICameraView){
        this.baseActivity=baseActivity;
        this.mICameraView=mICameraView;
        init();
    }
    private void init() {
        if(timer==null){
            timer=new Timer();
            // Ticks once per second; the count only advances while recording
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isRunning) {
                                // The first counted tick after start reports 1. A running timer is
                                // not rescheduled, so that tick can come anywhere within a second.
                                ++count;
                                mICameraView.splashView(count);
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }
    private boolean isRunning=false;
    private long count=0;
    public void start(){
        init();

        count=0;
        isRunning=true;
    }
    public void onDestory(){
        isRunning=false;
        if(timer!=null){
            timer.cancel();
            timer=null;
            System.gc();
        }
    }

}
