/*
 * Resizes and moves a crop frame by setting the sizes of the four margin views found in the group
 * view. A drag begins with buildSize, which snapshots the current margin sizes. moveLine then
 * changes one margin, and movePanel shifts opposite pairs; both take the snapshot plus the total
 * drag offset. Every size change goes through initLR or initTB, which apply new LinearLayout
 * parameters and then call the optional KuangLocationChange listener.
 */
package com.example.camerajp.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.elnolin.zhenbao.R;

import com.example.camerajp.util.CommonUtils;

/**
 * 描述：帮助类
 */

public class XJGroupHelp {

    //拖动框最小值
    private int limiteSize = 0;
    //默认左右边距
    private int defaultMarginLR = 0;
    //默认上下边距
    private int defaultMarginTB = 0;
    //按下时左边宽度
    private int widthLeft = 0;
    //按下时右边宽度
    private int widthRight = 0;
    //按下时上边高度
    private int heightTop = 0;
    //按下时下边高度
    private int heightBottom = 0;


    private XJGroupView view;
    private View viewTop, viewBottom, viewLeft, viewRight,viewKuang;

    /**
     * Does nothing when xjGroupView is null, leaving every view field null. Defaults are applied
     * before any listener can be set, so that first layout is never reported.
     */
    public XJGroupHelp(XJGroupView xjGroupView,View viewKuang, int defaultMarginLR, int defaultMarginTB) {
        if (xjGroupView != null) {
            view = xjGroupView;
            this.viewKuang = viewKuang;
            viewTop = xjGroupView.findViewById(R.id.viewtop);
            viewBottom = xjGroupView.findViewById(R.id.viewbottom);
            viewLeft = xjGroupView.findViewById(R.id.viewleft);
            viewRight = xjGroupView.findViewById(R.id.viewright);
            this.defaultMarginLR = defaultMarginLR;
            this.defaultMarginTB = defaultMarginTB;
            // 100 dp in pixels. moveLine lets viewKuang shrink only while both its width and
            // height are at least this size.
            limiteSize = CommonUtils.dip2px(xjGroupView.getContext(),100);
            initDefault();
        }
    }

    public void initDefault() {
        initLR(viewLeft, defaultMarginLR);
        initLR(viewRight, defaultMarginLR);
        initTB(viewBottom, defaultMarginTB);
        initTB(viewTop, defaultMarginTB);
    }

    //动态编辑ui左右
    private void initLR(View viewLR, int margin) {
        // The margin becomes the view's width and the height fills the parent. The listener is
        // called once per view, so initDefault reports four times.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(margin, LinearLayout.LayoutParams.MATCH_PARENT);
        viewLR.setLayoutParams(params);
        if (mKuangLocationChange != null) {
            mKuangLocationChange.changeLocation();
        }
    }

    //动态编辑ui上下
    private void initTB(View viewTB, int margin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, margin);
        viewTB.setLayoutParams(params);
        if (mKuangLocationChange != null) {
            mKuangLocationChange.changeLocation();
        }
    }

    //build大小
    public void buildSize() {
        // Must run on touch-down: moveLine and movePanel add the whole offset since the down point
        // to these values, not to the current sizes.
        widthLeft = viewLeft.getWidth();
        widthRight = viewRight.getWidth();
        heightBottom = viewBottom.getHeight();
        heightTop = viewTop.getHeight();
    }

    /**
     * 移动四条线
     * @param mode
     * @param mXDiscance
     * @param mYDiscance
     */
    public void moveLine(TouchLocationMode mode,int mXDiscance,int mYDiscance) {
        switch (mode) {
            case TOP:
                // A positive offset (dragging down) grows the top margin, which is allowed only
                // while viewKuang meets limiteSize in both directions; dragging up always passes.
                // Example: heightTop 300 and an offset of -400 clamp to 0.
                if ((viewKuang.getWidth() >= limiteSize && viewKuang.getHeight() >= limiteSize) || mYDiscance <= 0) {
                    initTB(viewTop, Math.max(0, heightTop + mYDiscance));
                }
                break;
            case BOTTOM:
                // The bottom margin shrinks as the finger moves down, so the offset is subtracted,
                // and a downward drag always passes.
                if ((viewKuang.getWidth() >= limiteSize && viewKuang.getHeight() >= limiteSize) || mYDiscance >= 0) {
                    initTB(viewBottom, Math.max(0, heightBottom - mYDiscance));
                }
                break;
            case RIGHT:
                if ((viewKuang.getWidth() >= limiteSize&& viewKuang.getHeight() >= limiteSize) || mXDiscance >= 0) {
                    initLR(viewRight, Math.max(0, widthRight - mXDiscance));
                }
                break;
            case LEFT:
                if ((viewKuang.getWidth() >= limiteSize && viewKuang.getHeight() >= limiteSize) || mXDiscance <= 0) {
                    initLR(viewLeft, Math.max(0, widthLeft + mXDiscance));
                }
                break;
        }
    }
    public void movePanel(Context context,int mXDiscance,int mYDiscance) {
        // Both margins on an axis move by the same offset, so their sum stays constant. An axis is
        // skipped if either margin would reach zero or below. Example: left 50, right 50 and
        // offset 60 give 110 and -10, so only the vertical move applies.
        if (widthLeft + mXDiscance > 0 && widthRight - mXDiscance > 0) {
            initLR(viewLeft, widthLeft + mXDiscance);
            initLR(viewRight, widthRight - mXDiscance);
        }
        if (heightTop + mYDiscance > 0 && heightBottom - mYDiscance > 0) {
            initTB(viewTop, heightTop + mYDiscance);
            initTB(viewBottom, heightBottom - mYDiscance);
        }
    }
    public TouchLocationMode getTouchLocationMode(View v) {
        // Any other id, including the frame itself, yields TOP, so the result is never null.
        TouchLocationMode mLocationMode = TouchLocationMode.TOP;
        switch (v.getId()) {
            case R.id.fra_top:
                mLocationMode = TouchLocationMode.TOP;
                break;
            case R.id.fra_bottom:
                mLocationMode = TouchLocationMode.BOTTOM;
                break;
            case R.id.fra_left:
                mLocationMode = TouchLocationMode.LEFT;
                break;
            case R.id.fra_right:
                mLocationMode = TouchLocationMode.RIGHT;
                break;
        }
        return mLocationMode;
    }


    public interface KuangLocationChange{
        void changeLocation();
    }

    private KuangLocationChange mKuangLocationChange;

    public void setKuangLocationChange(KuangLocationChange mKuangLocationChange) {
        this.mKuangLocationChange = mKuangLocationChange;
    }
}
