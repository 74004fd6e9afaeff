/*
 * Draws a vertical divider line over a RecyclerView, to the right of each attached child. Each
 * line spans the parent's height inside its top and bottom padding, and starts at the child's
 * right edge plus its right margin.
 */
package com.zenretia.emojitap.main.service.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ItemDecoration;
import android.support.v7.widget.RecyclerView.LayoutParams;
import android.support.v7.widget.RecyclerView.State;
import android.view.View;

import com.zenretia.emojitap.R;

public class DividerItemDecoration extends ItemDecoration {
    private Drawable divider;

    public DividerItemDecoration(Context context) {
        this.divider = context.getResources().getDrawable(R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int left = child.getRight() + ((LayoutParams) child.getLayoutParams()).rightMargin;
            // The drawable's intrinsic height is used as the line's width. For example, a child
            // ending at x=100 with a 4 px right margin and a 2 px drawable gets a line from x=104
            // to x=106.
            int right = this.divider.getIntrinsicHeight() + left;
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }
    }
}
