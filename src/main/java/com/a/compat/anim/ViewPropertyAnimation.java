/*
 * Emulates View transform properties by attaching a zero-duration, fill-after Animation to a view
 * and rebuilding its transformation from stored fields each time it is drawn. getForView keeps one
 * instance per view in a weak map. Each transform setter first snapshots the current on-screen
 * bounds, then stores the new value, then invalidates the union of old and new bounds in the
 * parent. Drawing and invalidation both get their matrix from buildMatrix, so they agree on where
 * the view is.
 */
package com.a.compat.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewPropertyAnimation extends Animation
{
    /**
     * Build.VERSION.SDK is the API level as a string; Integer.valueOf throws if it is not numeric,
     * which fails class initialization.
     */
    public static final boolean USE_LEGACY = Integer.valueOf(Build.VERSION.SDK).intValue() < 11;

    private static final WeakHashMap<View, ViewPropertyAnimation> animators = new WeakHashMap<View, ViewPropertyAnimation>();

    public static ViewPropertyAnimation getForView(final View view)
    {
        ViewPropertyAnimation result = animators.get(view);
        // An instance is reused only while it is still the view's current animation; if the
        // animation was replaced or cleared, a new one starts from defaults (alpha 1, scale 1,
        // every other property 0).
        if (result == null || result != view.getAnimation())
        {
            result = new ViewPropertyAnimation(view);
            animators.put(view, result);
        }
        return result;
    }

    private final Camera camera = new Camera();
    private float alpha = 1.0f;

    private boolean pivotSet;
    private float pivotX;
    private float pivotY;
    private float rotation;
    private float rotationX;
    private float rotationY;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float translationX;
    private float translationY;

    private final RectF bounds = new RectF();
    private final RectF unionBounds = new RectF();
    private final Matrix matrix = new Matrix();

    private final WeakReference<View> viewRef;

    private ViewPropertyAnimation(final View view)
    {
        // Zero duration with fill-after applies the transformation at once and keeps it applied
        // after the animation ends.
        setDuration(0);
        setFillAfter(true);
        // Installing itself here is what lets getForView recognise this instance later through
        // getAnimation.
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    private void updateBounds()
    {
        final View view = viewRef.get();
        if (view != null) mapBounds(bounds, view);
    }

    /**
     * Rotates about the pivot, then scales about the pivot, then translates. Without rotation the
     * matrix is only post-multiplied, so its earlier contents carry through; mapBounds resets it
     * first. Example: width 100, no pivot set, scaleX 2 gives pivot 50; postScale takes x 0..100
     * to 0..200, and the shift -(50/100)*(200-100) = -50 moves it to -50..150, still centred on
     * 50.
     */
    private void buildMatrix(final Matrix matrix, final View view)
    {
        final float width = view.getWidth();
        final float height = view.getHeight();
        final boolean pivotSet = this.pivotSet;
        // Without an explicit pivot the centre is taken from the current size on every build, so
        // it follows layout changes.
        final float tempPivotX = pivotSet ? this.pivotX : (width / 2f);
        final float tempPivotY = pivotSet ? this.pivotY : (height / 2f);
        final float tempRotateX = rotationX;
        final float tempRotateY = rotationY;
        final float tempRotateZ = rotation;
        final boolean needsCameraMatrix = tempRotateX != 0 || tempRotateY != 0 || tempRotateZ != 0;
        if (needsCameraMatrix)
        {
            // rotate: r=ry*rx*rz
            final Camera camera = this.camera;
            camera.save();
            camera.rotateX(tempRotateX);
            camera.rotateY(tempRotateY);
            camera.rotateZ(-tempRotateZ);
            // Camera.getMatrix overwrites the matrix, so rotation has to come before scale and
            // translation are added.
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-tempPivotX, -tempPivotY);
            matrix.postTranslate(tempPivotX, tempPivotY);
        }
        final float tempScaleX = scaleX;
        final float tempScaleY = scaleY;
        final boolean needsScale = tempScaleX != 1 || tempScaleY != 1;
        if (needsScale)
        {
            // scale: s=Mpx*S*Mpx'
            matrix.postScale(tempScaleX, tempScaleY);
            matrix.postTranslate(-(tempPivotX / width) * ((tempScaleX * width) - width), -(tempPivotY / height) * ((tempScaleY * height) - height));
        }
        // translate: t=Txy
        matrix.postTranslate(translationX, translationY);
    }

    private void mapBounds(final RectF boundF, final View view)
    {
        boundF.set(0, 0, view.getWidth(), view.getHeight());
        final Matrix matrix = this.matrix;
        matrix.reset();
        buildMatrix(matrix, view);
        matrix.mapRect(boundF);
        boundF.offset(view.getLeft(), view.getTop());
        if (boundF.right < boundF.left)
        {
            final float tempRight = boundF.right;
            boundF.right = boundF.left;
            boundF.left = tempRight;
        }
        if (boundF.bottom < boundF.top)
        {
            final float tempTop = boundF.top;
            boundF.top = boundF.bottom;
            boundF.bottom = tempTop;
        }
    }

    private void invalidateParent()
    {
        final View view = viewRef.get();
        if (view != null && view.getParent() != null)
        {
            final RectF unionBounds = this.unionBounds;
            mapBounds(unionBounds, view);
            // bounds still holds the area from before the change, taken by updateBounds, so the
            // union covers both the old and the new drawing; floor and ceil then widen it to whole
            // pixels.
            unionBounds.union(bounds);
            ((View) view.getParent()).invalidate((int) Math.floor(unionBounds.left), (int) Math.floor(unionBounds.top), (int) Math.ceil(unionBounds.right), (int) Math.ceil(unionBounds.bottom));
        }
    }

    /**
     * Alpha does not move the bounds, so only the view itself is invalidated instead of the parent
     * region.
     */
    public void setAlpha(final float alpha)
    {
        if (this.alpha != alpha)
        {
            this.alpha = alpha;
            final View view = viewRef.get();
            if (view != null) view.invalidate();
        }
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation transformation)
    {
        final View view = viewRef.get();
        if (view != null)
        {
            transformation.setAlpha(alpha);
            buildMatrix(transformation.getMatrix(), view);
        }
    }

    public void setPivotX(final float pivotX)
    {
        // The first call proceeds even with an equal value, since turning on the explicit pivot
        // can move the transform; it also makes pivotY explicit, zero until set.
        if (!pivotSet || this.pivotX != pivotX)
        {
            updateBounds();
            pivotSet = true;
            this.pivotX = pivotX;
            invalidateParent();
        }
    }

    public void setPivotY(final float pivotY)
    {
        if (!pivotSet || this.pivotY != pivotY)
        {
            updateBounds();
            pivotSet = true;
            this.pivotY = pivotY;
            invalidateParent();
        }
    }

    public void setRotation(final float rotation)
    {
        if (this.rotation != rotation)
        {
            updateBounds();
            this.rotation = rotation;
            invalidateParent();
        }
    }

    public void setRotationX(final float rotationX)
    {
        if (this.rotationX != rotationX)
        {
            updateBounds();
            this.rotationX = rotationX;
            invalidateParent();
        }
    }

    public void setRotationY(final float rotationY)
    {
        if (this.rotationY != rotationY)
        {
            updateBounds();
            this.rotationY = rotationY;
            invalidateParent();
        }
    }

    public void setScaleX(final float scaleX)
    {
        if (this.scaleX != scaleX)
        {
            updateBounds();
            this.scaleX = scaleX;
            invalidateParent();
        }
    }

    public void setScaleY(final float scaleY)
    {
        if (this.scaleY != scaleY)
        {
            updateBounds();
            this.scaleY = scaleY;
            invalidateParent();
        }
    }

    public void setTranslationX(final float translationX)
    {
        if (this.translationX != translationX)
        {
            updateBounds();
            this.translationX = translationX;
            invalidateParent();
        }
    }

    public void setTranslationY(final float translationY)
    {
        if (this.translationY != translationY)
        {
            updateBounds();
            this.translationY = translationY;
            invalidateParent();
        }
    }
}
