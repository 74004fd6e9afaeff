/*
 * Consumes every touch itself and turns a short tap into a click. The down time is stored, and an
 * up within 200 ms of it calls performClick.
 */
package com.zenretia.emojitap.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.Calendar;

public class ClickableWebView extends WebView {

    private long lastTouchTime;

    public ClickableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {

            case MotionEvent.ACTION_DOWN:
                lastTouchTime = Calendar.getInstance().getTimeInMillis();
                break;

            case MotionEvent.ACTION_UP:
                long diff = Calendar.getInstance().getTimeInMillis() - lastTouchTime;
                // Down at 1000 ms and up at 1150 ms gives 150, which counts as a click. A 250 ms
                // press does nothing.
                if (diff < 200L) {
                    super.performClick();
                }
                break;

            default:
                break;
        }

        // Returning true without calling super.onTouchEvent means the WebView's own touch handling
        // never runs.
        return true;
    }
}
