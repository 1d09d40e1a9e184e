package com.altatro.ting.ui;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Hosts a ViewPager as its first child and forwards touch events to it,
 * shifting them to the pager's center when remapping is enabled.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {
    boolean pageScrolling = false;
    boolean remapTouch = false;
    public static final int pageGap = 15;
    private ViewPager viewPager;

    private Point center = new Point();
    private Point downPoint = new Point();

    public PagerContainer(Context context) {
        super(context);

    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setClipEnabled(boolean enable) {
        if (enable == true) {
            this.setClipChildren(false);
        } else {
            this.setClipChildren(true);
            invalidate();
        }

    }

    @Override
    protected void onFinishInflate() {
        try {

            viewPager = (ViewPager) getChildAt(0);
            viewPager.setOnPageChangeListener(this);
        } catch (Exception e) {
            throw new IllegalStateException(
                    "The root child of PagerContainer must be a ViewPager");
        }

    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        center.x = w / 2;
        center.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (remapTouch) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downPoint.x = (int) ev.getX();
                    downPoint.y = (int) ev.getY();
                    //Shift the touch to the center of the pager
                    ev.offsetLocation(center.x - downPoint.x, center.y
                            - downPoint.y);
                    break;
                case MotionEvent.ACTION_UP:
                    int switchPage = shouldSwitchPage(downPoint.x, ev.getX());
                    if (switchPage != 0) {
                        //Cancel the scroll of the current page before moving to another page.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        viewPager.setCurrentItem(switchPage
                                + viewPager.getCurrentItem());
                    }
                    //Shift the touch to the center of the pager
                    ev.offsetLocation(center.x - downPoint.x, center.y
                            - downPoint.y);
                    break;
                default:
                    //Shift the touch to the center of the pager
                    ev.offsetLocation(center.x - downPoint.x, center.y
                            - downPoint.y);
                    break;
            }
        }
        return viewPager.dispatchTouchEvent(ev);
    }

    /**
     * Calculate the action type for passing to viewpager
     * 0 for no action
     * 1 for next page
     */
    private int shouldSwitchPage(float oldx, float newx) {
        int pageWidth = viewPager.getWidth() + pageGap;
        int containerWidth = getWidth();
        int viewpagerWidth = containerWidth - containerWidth % pageWidth;
        int sideSpace = (containerWidth - viewpagerWidth) / 2;
        //left slide for next page
        if (oldx > viewpagerWidth && newx > sideSpace) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (remapTouch && pageScrolling) {
            invalidate();
        }

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        pageScrolling = (state != 0);

    }

}
