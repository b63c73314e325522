/*
 * A ViewPager with swiping off until setSlideable(true) is called. While the flag is false, both
 * interception and touch handling report the event as not consumed, so gestures go to the child
 * views and pages change only in code.
 */
package com.beltevan.jiuze.tools;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    private boolean slideable = false;//滑动默认不允许

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        // Any exception from the base interception is swallowed and treated as not intercepting.
        try {
            if (slideable)
                result = super.onInterceptTouchEvent(event);
        } catch (Exception ignored) {
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !slideable ? false : super.onTouchEvent(event);
    }
}
