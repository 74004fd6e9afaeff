/*
 * Base for an on-screen item that keeps a pose: a center, per-axis scale, rotation and
 * axis-aligned edges. It also tracks the screen size and whether the first frame has run.
 * Subclasses fill these fields in update() and applyGesture(). contains() and drawBorder() read
 * the edges directly, so both reflect the last pose a subclass stored.
 */
package com.zenretia.emojitap.ui.photosorter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.zenretia.emojitap.main.EmojiTapApplication;

/**
 * An object that can be applied sequentially a set of Gestures
 */
public abstract class Sticker {

    protected int intrinsicWidth;
    protected int intrinsicHeight;
    /**
     * Center as a fraction of screen width and height, used to re-place the item after the screen
     * size changes.
     */
    protected float relativeX;
    protected float relativeY;

    protected int screenWidth;
    protected int screenHeight;
    private final int borderColor = Color.GREEN;
    protected final Context context = EmojiTapApplication.getInstance();
    protected float x;
    protected float y;
    protected float scaleX;
    protected float scaleY;
    protected float rotation;
    /**
     * Bit flags for subclasses; DrawableSticker treats bit 2 as scaling each axis separately.
     */
    protected int flags = 1;
    protected float left;
    protected float right;
    protected float top;
    protected float bottom;
    protected boolean borderVisible = true;

    /**
     * Stays true until the first update() has chosen a starting pose.
     */
    protected boolean firstFrame = true;

    public Sticker() {
        // Fills in the screen size now, so it is set before the first update().
        updateScreenSize(getContext().getResources());
    }

    protected void updateScreenSize(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();

        // Width is the larger display side in landscape and the smaller one otherwise: metrics of
        // 1080 by 1920 give width 1920 and height 1080 in landscape, and the reverse in portrait.
        screenWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public abstract void update();

    /**
     * Draw the sticker on the given canvas
     */
    public abstract void draw(Canvas canvas);

    public void setBorderVisible(boolean borderVisible) {
        this.borderVisible = borderVisible;
    }

    /**
     * Test whether the given point is inside the bounds of this sticker in current state
     */
    public boolean contains(float x, float y) {
       // Inclusive on every edge and based on the unrotated edges, so a point on the border counts
       // as inside.
       return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * Apply the given gesture to this sticker.
     *
     * This method should take in mind current sticker's flags.
     *
     * @return whether the gesture was applied
     */
    public abstract boolean applyGesture(Processor.Gesture gesture);

    public abstract void reset();

    protected void drawBorder(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(borderColor);
        paint.setStrokeWidth(3f);

        // The Paint is built on every call, but lines are drawn only while the border is visible.
        // They are drawn in whatever transform the canvas holds, so DrawableSticker's border turns
        // with its rotation.
        if (this.borderVisible) {
            int width = (int) (this.right - this.left);
            int height = (int) (this.bottom - this.top);

            // The eight lines draw each side twice, once from each of its corners, and each one
            // spans the full edge.
            canvas.drawLine((int) this.left, (int) this.top, (int) this.left, (int) this.top + height, paint);
            canvas.drawLine((int) this.left, (int) this.top, (int) this.left + width, (int) this.top, paint);
            canvas.drawLine((int) this.right, (int) this.top, (int) this.right, (int) this.top + height, paint);
            canvas.drawLine((int) this.right, (int) this.top, (int) this.right - width, (int) this.top, paint);
            canvas.drawLine((int) this.left, (int) this.bottom, (int) this.left, (int) this.bottom - height, paint);
            canvas.drawLine((int) this.left, (int) this.bottom, (int) this.left + width, (int) this.bottom, paint);
            canvas.drawLine((int) this.right, (int) this.bottom, (int) this.right, (int) this.bottom - height, paint);
            canvas.drawLine((int) this.right, (int) this.bottom, (int) this.right - width, (int) this.bottom, paint);
        }
    }

    public float getX() { return this.x;}

    public float getY() { return y;}

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getRotation() {
        return rotation;
    }

    public Context getContext() {
        return context;
    }
}
