/*
 * Sizes itself to a width:height ratio taken from XML attributes or setters. With both ratio parts
 * positive, it derives the height from the given width. It switches to deriving the width from the
 * given height when the derived height would exceed that height or fit-to-height is set. Both
 * sides are scaled by the view's scale factors and passed on as exact specs. If either ratio part
 * is zero, it measures like a plain FrameLayout.
 */
package com.zenretia.emojitap.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenretia.emojitap.R;

public class FixedAspectRatioFrameLayout extends FrameLayout {

    /**
     * When set, the given height always wins over the width-derived height.
     */
    protected boolean fitToHeight;
    protected int aspectRatioHeight;
    protected int aspectRatioWidth;

    public FixedAspectRatioFrameLayout(Context context) {
        super(context);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout);
        // The defaults of 0 leave ratio sizing off until both parts are given.
        aspectRatioWidth = typedArray.getInt(R.styleable.FixedAspectRatioFrameLayout_aspectRatioWidth, 0);
        aspectRatioHeight = typedArray.getInt(R.styleable.FixedAspectRatioFrameLayout_aspectRatioHeight, 0);
        fitToHeight = typedArray.getBoolean(R.styleable.FixedAspectRatioFrameLayout_aspectFitToHeight, false);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (aspectRatioHeight > 0 && aspectRatioWidth > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Integer math truncates: ratio 16:9 with width 320 gives 9 × 320 / 16 = 180.
            int calcHeight = aspectRatioHeight * width / aspectRatioWidth;

            if (fitToHeight) {
                calcHeight = height;
            }

            int calcWidth = aspectRatioWidth * height / aspectRatioHeight;

            if (fitToHeight) {
                // In fit-to-height mode the given height rules. Example: ratio 16:9 and height 90
                // give width 160.
                calcWidth = aspectRatioWidth * height / aspectRatioHeight;
            }

            float fixedUpScaleX = 1;
            float fixedUpScaleY = 1;
            // Scale factors are skipped in the layout editor, so previews use 1.
            if (!isInEditMode()) {
                fixedUpScaleX = getScaleX();
                fixedUpScaleY = getScaleY();
            }

            int result_w = (int) (fixedUpScaleX * width);
            int result_h = (int) (fixedUpScaleY * calcHeight);
            // Ratio 16:9, width 320 and height 150 give a derived height of 180, which is over
            // 150, so the result is width 16 × 150 / 9 = 266 and height 150. A height of 0 keeps
            // the width-based size.
            if ((calcHeight > height && height > 0) || fitToHeight) {
                result_w = (int) (fixedUpScaleX * calcWidth);
                result_h = (int) (fixedUpScaleY * height);
            }

            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(result_w,
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            result_h,
                            MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The new value is used at the next measure pass. The setter doesn't request one itself.
     */
    public void setAspectRatioHeight(int height) {
        this.aspectRatioHeight = height;
    }

    public void setAspectRatioWidth(int width) {
        this.aspectRatioWidth = width;
    }
}
