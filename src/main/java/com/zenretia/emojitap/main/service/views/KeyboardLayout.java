/*
 * A vertical LinearLayout that gives every key event to one listener instead of the usual
 * dispatch. Each constructor sets the vertical orientation, so layout attributes cannot change it.
 */
package com.zenretia.emojitap.main.service.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class KeyboardLayout extends LinearLayout {
    private KeyEventListener keyEventListener;

    public interface KeyEventListener {
        boolean onKeyEvent(KeyEvent keyEvent);
    }

    public KeyboardLayout(Context context) {
        super(context);
        setVerticalOrientation();
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalOrientation();
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalOrientation();
    }

    private void setVerticalOrientation() {
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (this.keyEventListener != null) {
            return this.keyEventListener.onKeyEvent(event);
        }
        return false;
    }

    /**
     * Passing null removes the listener, and all key events then go unhandled.
     */
    public void setOnDispatchedKeyEventListener(KeyEventListener listener) {
        this.keyEventListener = listener;
    }
}
