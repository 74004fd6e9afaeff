package com.zenretia.emojitap.ui.photosorter;

import android.view.MotionEvent;

/**
 * Turns the touch events of one or two fingers into Gestures for the touched sticker: its center
 * follows the fingers (their midpoint when there are two), its scale the change of the fingers'
 * distance and its rotation the change of their angle, in radians.
 */
public class Processor {

    // the fingers and the sticker when the current set of fingers went down
    private Fingers start;
    private float startX;
    private float startY;
    private float startScaleX;
    private float startScaleY;
    private float startRotation;

    /**
     * @return the gesture a move asks of the sticker; null for an event that only puts a finger
     * down or lifts one
     */
    public Gesture onTouchEvent(MotionEvent event, Sticker sticker) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Each new finger restarts the gesture from the sticker's current state. Later
                // moves are measured from here, so the sticker does not jump.
                begin(new Fingers(event, -1), sticker);
                return null;
            case MotionEvent.ACTION_POINTER_UP:
                // the lifted finger is still in this event; go on with the others
                begin(new Fingers(event, event.getActionIndex()), sticker);
                return null;
            case MotionEvent.ACTION_MOVE:
                return track(new Fingers(event, -1));
            default:
                return null;
        }
    }

    private void begin(Fingers fingers, Sticker sticker) {
        start = fingers;
        startX = sticker.getX();
        startY = sticker.getY();
        startScaleX = sticker.getScaleX();
        startScaleY = sticker.getScaleY();
        startRotation = sticker.getRotation();
    }

    private Gesture track(Fingers now) {
        // A move before any down event is ignored.
        if (start == null) {
            return null;
        }
        // The center moves by the fingers' shift: a sticker at x 100 with fingers going from 50 to
        // 80 ends at 130.
        float x = startX + now.x - start.x;
        float y = startY + now.y - start.y;
        // With fewer than two fingers there is no distance or angle, so only the position changes.
        if (start.count < 2 || now.count < 2) {
            return new Gesture(x, y, startScaleX, startScaleX, startScaleY, startRotation);
        }
        // A zero start span on an axis leaves that axis's scale as it was rather than dividing by
        // zero.
        float scaleX = start.spanX > 0 ? startScaleX * now.spanX / start.spanX : startScaleX;
        float scaleY = start.spanY > 0 ? startScaleY * now.spanY / start.spanY : startScaleY;
        // Scale follows the distance ratio: fingers 100 apart moving to 150 apart turn scale 1
        // into 1.5. Rotation adds the change of angle.
        return new Gesture(x, y, startScaleX * now.distance / start.distance, scaleX, scaleY,
                startRotation + now.angle - start.angle);
    }

    /**
     * The first two fingers of an event, leaving out the one at index skip.
     */
    private static class Fingers {
        int count;
        float x;
        float y;
        float spanX;
        float spanY;
        float distance;
        float angle;

        Fingers(MotionEvent event, int skip) {
            int[] index = new int[2];
            // At most two fingers are taken; skip -1 leaves none out.
            for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
                if (i != skip) {
                    index[count++] = i;
                }
            }
            x = event.getX(index[0]);
            y = event.getY(index[0]);
            // Two fingers give their midpoint as x and y. One finger leaves span, distance and
            // angle at zero.
            if (count == 2) {
                float dx = event.getX(index[1]) - x;
                float dy = event.getY(index[1]) - y;
                x += dx / 2;
                y += dy / 2;
                spanX = Math.abs(dx);
                spanY = Math.abs(dy);
                distance = (float) Math.hypot(dx, dy);
                angle = (float) Math.atan2(dy, dx);
            }
        }
    }

    /**
     * Where a sticker should be: its center, its uniform and per-axis scale and its rotation in
     * radians.
     */
    public static class Gesture {
        private final float x;
        private final float y;
        private final float scale;
        private final float scaleX;
        private final float scaleY;
        private final float rotation;

        public Gesture(float x, float y, float scale, float scaleX, float scaleY, float rotation) {
            this.x = x;
            this.y = y;
            this.scale = scale;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.rotation = rotation;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getRotation() {
            return rotation;
        }
    }
}
