package com.example.camerajp.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述： 动画
 */

public class XJAmin {

    private int defaultDrawable = 0; //默认颜色
    private int drawableId; //分割线颜色

    //handler消息类
    private Handler handler;

    //Timer定时器  用来驱动动画
    private Timer timer;
    private Context mContext;
    private int totalCount = 5;
    private View viewTop, viewBottom, viewLeft, viewRight;
    private int cuDrawableId = 1, count = 0;
    private boolean isRunning = false;

    public XJAmin(Context context, View viewTop, View viewBottom, View viewLeft, View viewRight) {
        this.mContext = context;
        this.viewTop = viewTop;
        this.viewBottom = viewBottom;
        this.viewLeft = viewLeft;
        this.viewRight = viewRight;
        // A Handler built with no Looper argument uses the constructing thread's Looper. The timer
        // thread only posts messages, so the colours change on that thread, and this object must
        // be built on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int col = defaultDrawable;
                switch (msg.what) {
                    case 1:
                        col = defaultDrawable;
                        break;
                    case 2:
                        col = drawableId;
                        break;
                }
                XJAmin.this.viewTop.setBackgroundColor(col);
                XJAmin.this.viewBottom.setBackgroundColor(col);
                XJAmin.this.viewLeft.setBackgroundColor(col);
                XJAmin.this.viewRight.setBackgroundColor(col);
                // After totalCount ticks (5 ticks of 100 ms, about half a second), or more when
                // the UI thread was busy, the flashing stops and the lines are left in drawableId.
                if (count >= totalCount) {
                    onDestory();
                }
            }
        };
    }

    public void setDrawable(int drawable) {
        this.drawableId = drawable;
    }

    public void init() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The colour alternates 2, 1, 2, 1 starting with 2. Message 2 shows drawableId and
                // message 1 shows defaultDrawable.
                count++;
                isRunning = true;
                if (cuDrawableId == 1) {
                    cuDrawableId = 2;
                    handler.sendEmptyMessage(cuDrawableId);
                } else {
                    cuDrawableId = 1;
                    handler.sendEmptyMessage(cuDrawableId);
                }
            }
        }, 0, 100); //10帧每秒的动画频率
    }

    public void start() {
        init();
    }

    /**
     * Does nothing unless a timer exists, so repeated calls are harmless. Resetting count lets the
     * next start run a full cycle. Ticks still queued are dropped so they cannot recolour the lines.
     */
    public void onDestory() {
        if (timer != null) {
            isRunning = false;
            try {
                viewTop.setBackgroundColor(drawableId);
                viewBottom.setBackgroundColor(drawableId);
                viewLeft.setBackgroundColor(drawableId);
                viewRight.setBackgroundColor(drawableId);
            } catch (Exception e) {
            }
            count = 0;
            timer.cancel();
            timer = null;
            handler.removeCallbacksAndMessages(null);
            System.gc();
        }
    }

    public boolean isRunning() {
        return isRunning;
    }
}
