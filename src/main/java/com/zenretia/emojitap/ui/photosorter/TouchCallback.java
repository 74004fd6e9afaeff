package com.zenretia.emojitap.ui.photosorter;

import android.view.MotionEvent;

/**
 * Callback for touch events
 */
public interface TouchCallback {
    void onTouchEvent(MotionEvent event);
}
