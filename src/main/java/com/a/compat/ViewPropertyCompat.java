/*
 * Sets alpha, pivot, rotation, scale and translation on a View through one static method per
 * property, each choosing a path from ViewPropertyAnimation.USE_LEGACY. When that flag is true,
 * the value goes to the ViewPropertyAnimation that getForView returns for the view, which stores
 * it and applies it while the view is drawn; otherwise ViewPropertyBase passes it straight to the
 * View's own setter. The flag is static final and computed once from the API level, so every call
 * in a process takes the same path, and this class keeps no state.
 */
package com.a.compat;

import android.view.View;

import com.a.compat.anim.ViewPropertyAnimation;

/**
 * 
 * An optimized mechanism for setting view properties on platforms that support them.
 * Substitutes for platforms that do not.
 *
 */
public final class ViewPropertyCompat
{
    /**
     * Direct calls to the View property setters added in API level 11; every call site sits in an
     * else branch, so these run only when USE_LEGACY is false.
     */
    private static final class ViewPropertyBase
    {
        static void setAlpha(final View view, final float alpha)
        {
            view.setAlpha(alpha);
        }

        static void setPivotX(final View view, final float pivotX)
        {
            view.setPivotX(pivotX);
        }

        static void setPivotY(final View view, final float pivotY)
        {
            view.setPivotY(pivotY);
        }

        static void setRotation(final View view, final float rotation)
        {
            view.setRotation(rotation);
        }

        static void setRotationX(final View view, final float rotationX)
        {
            view.setRotationX(rotationX);
        }

        static void setRotationY(final View view, final float rotationY)
        {
            view.setRotationY(rotationY);
        }

        static void setScaleX(final View view, final float scaleX)
        {
            view.setScaleX(scaleX);
        }

        static void setScaleY(final View view, final float scaleY)
        {
            view.setScaleY(scaleY);
        }

        static void setTranslationX(final View view, final float translationX)
        {
            view.setTranslationX(translationX);
        }

        static void setTranslationY(final View view, final float translationY)
        {
            view.setTranslationY(translationY);
        }
    }

    public static void setAlpha(final View view, final float alpha)
    {
        // On the legacy path getForView may hand back a new instance whose other properties are at
        // their defaults, so values set earlier last only while the view still holds the same
        // animation object.
        if (ViewPropertyAnimation.USE_LEGACY) ViewPropertyAnimation.getForView(view).setAlpha(alpha);
        else ViewPropertyBase.setAlpha(view, alpha);
    }

    public static void setPivotX(final View view, final float pivotX)
    {
        // On the legacy path this also switches the pivot from the view's centre to explicit
        // values, so the pivot Y in use becomes the stored one, which is zero until setPivotY is
        // called.
        if (ViewPropertyAnimation.USE_LEGACY) ViewPropertyAnimation.getForView(view).setPivotX(pivotX);
        else ViewPropertyBase.setPivotX(view, pivotX);
    }

    public static void setPivotY(final View view, final float pivotY)
    {
        if (ViewPropertyAnimation.USE_LEGACY) ViewPropertyAnimation.getForView(view).setPivotY(pivotY);
        else ViewPropertyBase.setPivotY(view, pivotY);
    }

    public static void setRotation(final View view, final float rotation)
    {
        if (ViewPropertyAnimation.USE_LEGACY) ViewPropertyAnimation.getForView(view).setRotation(rotation);
        else ViewPropertyBase.setRotation(view, rotation);
    }

    public static void setRotationX(final View view, final float rotationX)
    {
        if (ViewPropertyAnimation.USE_LEGACY) ViewPropertyAnimation.getForView(view).setRotationX(rotationX);
        else ViewPropertyBase.setRotationX(view, rotationX);
    }

    public static void setRotationY(final View view, final float rotationY)
    {
        if (ViewPropertyAnimation.USE_LEGACY) ViewPropertyAnimation.getForView(view).setRotationY(rotationY);
        else ViewPropertyBase.setRotationY(view, rotationY);
    }

    public static void setScaleX(final View view, final float scaleX)
    {
        if (ViewPropertyAnimation.USE_LEGACY) ViewPropertyAnimation.getForView(view).setScaleX(scaleX);
        else ViewPropertyBase.setScaleX(view, scaleX);
    }

    public static void setScaleY(final View view, final float scaleY)
    {
        if (ViewPropertyAnimation.USE_LEGACY) ViewPropertyAnimation.getForView(view).setScaleY(scaleY);
        else ViewPropertyBase.setScaleY(view, scaleY);
    }

    public static void setTranslationX(final View view, final float translationX)
    {
        if (ViewPropertyAnimation.USE_LEGACY) ViewPropertyAnimation.getForView(view).setTranslationX(translationX);
        else ViewPropertyBase.setTranslationX(view, translationX);
    }

    public static void setTranslationY(final View view, final float translationY)
    {
        if (ViewPropertyAnimation.USE_LEGACY) ViewPropertyAnimation.getForView(view).setTranslationY(translationY);
        else ViewPropertyBase.setTranslationY(view, translationY);
    }
}
