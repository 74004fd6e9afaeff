package com.zenretia.emojitap.ui.photosorter;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.zenretia.emojitap.main.EmojiTapApplication;

/**
 * Holds a drawable with a center point and per-axis scale; the center starts at the middle of the
 * current screen, not at 0,0.
 */
public class DrawableTransform {

    private Drawable drawable;
    private float centerX = 0;
    private float centerY = 0;
    private float scaleX = 1;
    private float scaleY = 1;

    public DrawableTransform(Drawable drawable) {
        Resources res = EmojiTapApplication.getInstance().getResources();
        // Integer division before widening: a 1080-pixel width gives a center of 540, and an
        // odd side drops the half pixel.
        centerX = getScreenWidth(res)/2;
        centerY = getScreenHeight(res)/2;

        setDrawable(drawable);
    }

    /**
     * In landscape this returns the larger display dimension, in portrait the smaller one, so it
     * is the current width rather than the physical long edge.
     */
    private int getScreenWidth(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();

        int screenWidth;
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        } else {
            screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        return screenWidth;
    }

    public float getCenterX() {
        return centerX;
    }

    /**
     * Mirror of getScreenWidth: the current height, which is the larger dimension in portrait.
     */
    protected int getScreenHeight(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();

        int screenHeight;
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        } else {
            screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        }
        return screenHeight;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Set the scale of the drawable along the x-axis
     */
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleX() {
        return scaleX;
    }

    /**
     * Set the scale of the drawable along the y-axis
     */
    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getScaleY() {
        return scaleY;
    }
}
