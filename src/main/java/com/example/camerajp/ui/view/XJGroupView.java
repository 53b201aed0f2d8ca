/*
 * Builds a composite crop-frame layout: it inflates a frame with four edge handles and four
 * coloured divider lines, and routes all their touches through onTouchKuang. A tap toggles edit
 * mode, which thickens the lines. Only in edit mode does dragging a handle resize the frame or
 * dragging the frame move it, both handed to XJGroupHelp. XJAmin flashes the divider lines, and a
 * listener can be registered to hear each frame change.
 */
package com.example.camerajp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.elnolin.zhenbao.R;

import com.example.camerajp.util.CommonUtils;

/**
 * 描述： 裁剪布局类
 * 功能：移动线，移动面板，动态改变（其实就改变了四条线）
 * <p>
 * 使用起来：直接添加到XML中就行
 * 此类中已经实现OnTouch事件
 * <p>
 * 使用xml
 * 这个类是个组合控件
 * 引用了布局类：R.layout.layout_move_kuang
 * <com.example.camerajp.ui.view.XJGroupView
 * android:id="@+id/view_group"
 * android:layout_width="match_parent"
 * android:layout_height="match_parent"/>
 */

public class XJGroupView extends RelativeLayout implements View.OnTouchListener {

    //移动面板
    private RelativeLayout viewKuang;
    //移动画布的容器
    private FrameLayout viewContent;
    //左移动线
    private View viewdevideLeft;
    //右移动线
    private View viewdevideRight;
    //上移动线
    private View viewdevideTop;
    //下移动线
    private View viewdevideBottom;

    /**
     * Created in initView by every constructor, so it is non-null afterwards.
     */
    private XJGroupHelp mXJGroupHelp;

    private XJAmin mXJAmin;

    //按下时的坐标
    private int mX, mY;
    //手势识别点击  快速点击也是拖动
    private boolean isClick = true;

    /**
     * Starts false, so drags change nothing until the first tap turns edit mode on.
     */
    private boolean isEditMode = false;

    public XJGroupView(Context context) {
        super(context);
        initView();
    }

    public XJGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public XJGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated without a parent and then added to this view. The four handles and the frame
        // all use this view as their touch listener.
        View view = View.inflate(getContext(), R.layout.layout_move_kuang, null);
        addView(view);
        viewKuang = (RelativeLayout) view.findViewById(R.id.view_kuang);
        viewContent = (FrameLayout) view.findViewById(R.id.view_content);
        viewdevideTop = view.findViewById(R.id.viewdevide_top);
        viewdevideBottom = view.findViewById(R.id.viewdevide_bottom);
        viewdevideLeft = view.findViewById(R.id.viewdevide_left);
        viewdevideRight = view.findViewById(R.id.viewdevide_right);
        view.findViewById(R.id.fra_top).setOnTouchListener(this);
        view.findViewById(R.id.fra_bottom).setOnTouchListener(this);
        view.findViewById(R.id.fra_left).setOnTouchListener(this);
        view.findViewById(R.id.fra_right).setOnTouchListener(this);
        viewKuang.setOnTouchListener(this);
        //默认左右50   上下100
        mXJGroupHelp = new XJGroupHelp(this,viewKuang, dip2px(getContext(), 50), dip2px(getContext(), 100));
        //边框闪烁动画类
        mXJAmin = new XJAmin(getContext(), viewdevideTop, viewdevideBottom, viewdevideLeft, viewdevideRight);
    }

    /**
     * 开启动画
     *
     * @param colorId
     */
    public void startAnim(int colorId) {
        // Any current flash is stopped and reset first, so a repeated call restarts the flash with
        // the new colour instead of being skipped.
        mXJAmin.onDestory();
        if (!mXJAmin.isRunning()) {
            mXJAmin.setDrawable(colorId);
            mXJAmin.start();
        }
    }

    /**
     * 设置四条线的颜色
     *
     * @param colorId
     */
    public void setKuangColor(int colorId) {
        viewdevideTop.setBackgroundColor(colorId);
        viewdevideBottom.setBackgroundColor(colorId);
        viewdevideLeft.setBackgroundColor(colorId);
        viewdevideRight.setBackgroundColor(colorId);
    }

    //dip转to Px
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: at density 1.5, 50 dp gives 75.5 and then 75.
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch, so the handles and the frame never pass events on.
        if (v.getId() != R.id.view_content) {
            onTouchKuang(v, event);
        }
        return true;
    }

    //Touch重新部分事件类
    private void onTouchKuang(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the touched views move as the layout
                // changes. Offsets are always measured from this down point.
                mX = (int) event.getRawX();
                mY = (int) event.getRawY();
                // Snapshot the margins now, since later move events add the whole offset to them.
                mXJGroupHelp.buildSize();
                isClick = true;
                break;
            case MotionEvent.ACTION_MOVE:
                int nX = (int) event.getRawX();
                int nY = (int) event.getRawY();
                TouchLocationMode touchLocationMode = mXJGroupHelp.getTouchLocationMode(v);
                // getTouchLocationMode never returns null, so this check depends only on edit
                // mode. The touched view then decides between resizing and moving.
                if (touchLocationMode != null && isEditMode) {
                    if (v.getId() != R.id.view_kuang) {
                        mXJGroupHelp.moveLine(touchLocationMode,nX - mX,nY - mY);
                    } else {
                        if (isEditMode && v.getId() == R.id.view_kuang) {//移动面板
                            mXJGroupHelp.movePanel(getContext(),nX - mX,nY - mY);
                        }
                    }
                } else {
                    // Outside edit mode this condition is false, so the drag changes nothing.
                    if (isEditMode && v.getId() == R.id.view_kuang) {//移动面板
                        mXJGroupHelp.movePanel(getContext(),nX - mX,nY - mY);
                    }
                }
                // Once either axis has moved more than 50 px, the gesture stops being a tap, even
                // if the finger comes back. Example: down at (100,100) and a move to (160,100)
                // differ by 60.
                if (Math.abs(nX - mX) > 50 || Math.abs(nY - mY) > 50) {
                    isClick = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int nX1 = (int) event.getRawX();
                int nY1 = (int) event.getRawY();
                // The final position is checked too, in case no move event crossed the threshold.
                if (Math.abs(nX1 - mX) > 50 || Math.abs(nY1 - mY) > 50) {
                    isClick = false;
                }
                if (isClick) { //点击事件
                    clickLine();
                }
                break;
        }

    }

    //点击切换状态
    private void clickLine() {
        // Leaving edit mode thins the lines to 2 dp; entering it thickens them to 5 dp.
        if (isEditMode) {
            setLayoutParamsLR(viewdevideLeft, Gravity.LEFT, 2);
            setLayoutParamsLR(viewdevideRight, Gravity.RIGHT, 2);
            setLayoutParamsTB(viewdevideTop, Gravity.TOP, 2);
            setLayoutParamsTB(viewdevideBottom, Gravity.BOTTOM, 2);
            isEditMode = false;
        } else {
            setLayoutParamsLR(viewdevideLeft, Gravity.LEFT, 5);
            setLayoutParamsLR(viewdevideRight, Gravity.RIGHT, 5);
            setLayoutParamsTB(viewdevideTop, Gravity.TOP, 5);
            setLayoutParamsTB(viewdevideBottom, Gravity.BOTTOM, 5);
            isEditMode = true;
        }
    }

    //update lr
    private void setLayoutParamsLR(View viewLR, int gravity, int margin) {
        // Here margin is a line thickness in dp, converted to pixels. The gravity keeps the line
        // on its own edge of the FrameLayout.
        margin = CommonUtils.dip2px(getContext(),margin);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(margin, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = gravity;
        viewLR.setLayoutParams(params);
    }

    //update tb
    private void setLayoutParamsTB(View viewTB, int gravity, int margin) {
        margin = CommonUtils.dip2px(getContext(),margin);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, margin);
        params.gravity = gravity;
        viewTB.setLayoutParams(params);
    }

    /**
     * 设置更改矩形框监听器
     *
     * @param kuangLocationChange
     */
    public void setKuangLocationChange(XJGroupHelp.KuangLocationChange kuangLocationChange) {
        // Forwarded to the helper. Its defaults were applied during construction, so the listener
        // only hears later changes.
        if (mXJGroupHelp != null) {
            mXJGroupHelp.setKuangLocationChange(kuangLocationChange);
        }
    }
}
