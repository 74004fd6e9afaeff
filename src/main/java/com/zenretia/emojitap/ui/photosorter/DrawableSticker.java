/*
 * Places one drawable on screen as a sticker that can be moved, scaled and rotated, keeping its
 * pose in the fields it inherits from Sticker. update() reads the screen and drawable sizes, picks
 * a starting or restored center and scale from the DrawableTransform, and hands them to moveTo.
 * applyGesture feeds gesture values to the same moveTo. moveTo is the one place that commits pose
 * and edges, which draw() and contains() then read.
 */
package com.zenretia.emojitap.ui.photosorter;

import android.graphics.Canvas;

import com.zenretia.emojitap.util.AppLogger;

public class DrawableSticker extends Sticker {

    private DrawableTransform transform;

    public DrawableSticker(DrawableTransform transform) {
        super();

        this.transform = transform;
    }

    /**
     * @param x new X position of the sticker
     * @param y new Y Position of the sticker
     * @param scaleX new horizontal scale factor
     * @param scaleY new vertical scale factor
     * @param rotation new rotation
     * @return false if the sticker would leave the screen, in which case nothing changes
     */
    private boolean moveTo(float x, float y, float scaleX, float scaleY, float rotation) {
        // intrinsicWidth is an int, so the halving truncates before scaling: a 101-pixel-wide
        // drawable at scaleX 2 gets a half-width of 50 * 2 = 100.
        float halfIntrinsicWidthScaled = intrinsicWidth / 2 * scaleX;
        float halfIntrinsicHeightScaled = intrinsicHeight / 2 * scaleY;
        float left = x - halfIntrinsicWidthScaled;
        float top = y - halfIntrinsicHeightScaled;
        float right = x + halfIntrinsicWidthScaled;
        float bottom = y + halfIntrinsicHeightScaled;

        // Rejects the pose when less than 100 pixels of the box would stay inside any screen edge:
        // on a 1080-wide screen, left 990 exceeds 980 and fails, while left 970 passes. Nothing is
        // assigned on rejection.
        if (left > screenWidth-100 || right < 100 || top > screenHeight-100 || bottom < 100) {
            return false;
        } else {
            this.x = x;
            this.y = y;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.rotation = rotation;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;

            // The center is stored as a fraction of the screen: x 540 on a 1080-wide screen gives
            // 0.5, which update() turns into 960 on a 1920-wide one.
            this.relativeX = x/screenWidth;
            this.relativeY = y/screenHeight;

            return true;
        }
    }

    @Override
    public void update() {
        updateScreenSize(getContext().getResources());
        intrinsicWidth = getTransform().getDrawable().getIntrinsicWidth();
        intrinsicHeight = getTransform().getDrawable().getIntrinsicHeight();
        AppLogger.logMessage(getClass(), "getIntrinsicWidth: " + intrinsicWidth + " IntrinsicHeight: " + intrinsicHeight);

        // On the first call the transform's values are used as they are, unless its center is
        // exactly the origin; then the sticker is centered at scale 1 with no rotation.
        if (this.firstFrame) {
            if (getTransform().getCenterY() == 0 && getTransform().getCenterX() == 0) {
                getTransform().setCenterX(screenWidth/2);
                getTransform().setCenterY(screenHeight/2);
                getTransform().setScaleX(1);
                getTransform().setScaleY(1);
                rotation = 0;
            }
            this.firstFrame = false;
        } else {
            // restore the position from the relative coordinates and keep the sticker on screen
            getTransform().setCenterX(this.relativeX * screenWidth);
            getTransform().setCenterY(this.relativeY * screenHeight);
            getTransform().setScaleX(this.scaleX);
            getTransform().setScaleY(this.scaleY);

            // These read the edges stored by the last accepted moveTo, compare them with the
            // current screen size, and move the center 100 pixels in from whichever edge the old
            // box lies beyond.
            if (this.right < 100)  getTransform().setCenterX(100);
            else if (this.left > screenWidth-100) getTransform().setCenterX(screenWidth-100);
            if (this.bottom < 100)  getTransform().setCenterY(100);
            else if (this.top > screenHeight-100) getTransform().setCenterY(screenHeight-100);
        }
        // The result is ignored, so a rejected pose leaves the previous pose and edges in place.
        moveTo(getTransform().getCenterX(), getTransform().getCenterY(), getTransform().getScaleX(), getTransform().getScaleY(), this.rotation);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        float centerX = (this.right + this.left) / 2.0f;
        float centerY = (this.bottom + this.top) / 2.0f;

        getTransform().getDrawable().setBounds((int) this.left, (int) this.top, (int) this.right, (int) this.bottom);
        canvas.translate(centerX, centerY);
        // rotation is held in radians and Canvas.rotate takes degrees: a rotation of PI/2 turns
        // the canvas by 90.
        canvas.rotate(this.rotation * 180.0f / (float) Math.PI);
        canvas.translate(-centerX, -centerY);
        getTransform().getDrawable().draw(canvas);
        drawBorder(canvas);
        canvas.restore();
    }

    @Override
    public boolean applyGesture(Processor.Gesture gesture) {
        float scaleX;
        // Flag bit 2 lets each axis take the gesture's own per-axis scale. Without it, both axes
        // use the single uniform scale. The default flags value of 1 leaves this bit clear.
        if ((this.flags & 2) != 0) {
            scaleX = gesture.getScaleX();
        } else {
            scaleX = gesture.getScale();
        }

        float scaleY;
        if ((this.flags & 2) == 0) {
            scaleY = gesture.getScale();
        } else {
            scaleY = gesture.getScaleY();
        }

        // prevent getting bigger than x3
        if ((scaleX > 3) || (scaleY > 3)) {
            // If either axis goes over 3, both become 3, so 3.5 by 1.2 ends up as 3 by 3.
            scaleX = 3;
            scaleY = 3;
        }

        // A gesture that would push the sticker off screen is reported as not applied and changes
        // nothing.
        return moveTo(gesture.getX(), gesture.getY(), scaleX, scaleY, gesture.getRotation());
    }

    @Override
    public void reset() {

    }

    public DrawableTransform getTransform() {
        return transform;
    }
}
