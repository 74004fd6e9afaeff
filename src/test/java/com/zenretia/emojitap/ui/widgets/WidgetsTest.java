/*
 * Measures and drives several custom widgets directly: full-width and fixed-aspect measuring, taps
 * on ClickableWebView, EmptyRecyclerView's empty view, the divider decoration's drawn rectangles
 * and KeyboardLayout's key listener. Rows supplies fixed 50-pixel items, and the test can change
 * how many there are.
 */
package com.zenretia.emojitap.ui.widgets;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.main.service.views.DividerItemDecoration;
import com.zenretia.emojitap.main.service.views.KeyboardLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit makes a new instance of the test class for each test, so each test gets its own
     * resumed activity to use as a context and content holder.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** An adapter of count fixed-size text rows. */
    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Left mutable so a test can change the size and then send the matching notify call.
         */
        int count;

        Rows(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // Every item is 50 by 50, which puts the item edges at 50 and 100 in the horizontal
            // strip below.
            view.setLayoutParams(new RecyclerView.LayoutParams(50, 50));
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    @Test
    public void fullWidthAndAspectRatioMeasures() {
        ShapeDrawable picture = new ShapeDrawable();
        picture.setIntrinsicWidth(200);
        picture.setIntrinsicHeight(100);
        FullWidthImageView image = new FullWidthImageView(activity);
        image.setImageDrawable(picture);
        // With the width fixed at 400, the height follows the picture's ratio: 400 * 100 / 200 =
        // 200. Without a picture the full width is still taken.
        image.measure(makeMeasureSpec(400, EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
        assertEquals(200, image.getMeasuredHeight());
        FullWidthImageView noPicture = new FullWidthImageView(activity);
        noPicture.measure(makeMeasureSpec(400, EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
        assertEquals(400, noPicture.getMeasuredWidth());

        FixedAspectRatioFrameLayout box = new FixedAspectRatioFrameLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.aspectRatioWidth, "16").addAttribute(R.attr.aspectRatioHeight, "9").build());
        // A 16:9 ratio at width 320 gives a height of 320 * 9 / 16 = 180.
        box.measure(makeMeasureSpec(320, EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
        assertEquals(320, box.getMeasuredWidth());
        assertEquals(180, box.getMeasuredHeight());
        // too little height: the height rules and the width follows
        box.measure(makeMeasureSpec(320, EXACTLY), makeMeasureSpec(90, AT_MOST));
        // With the height capped at 90, the width is 90 * 16 / 9 = 160.
        assertEquals(160, box.getMeasuredWidth());
        assertEquals(90, box.getMeasuredHeight());
        // fit to height: the given height rules
        FixedAspectRatioFrameLayout fitted = new FixedAspectRatioFrameLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.aspectRatioWidth, "16").addAttribute(R.attr.aspectRatioHeight, "9")
                .addAttribute(R.attr.aspectFitToHeight, "true").build());
        // aspectFitToHeight makes the width 90 * 16 / 9 = 160 even though the width spec is
        // exactly 320.
        fitted.measure(makeMeasureSpec(320, EXACTLY), makeMeasureSpec(90, EXACTLY));
        assertEquals(160, fitted.getMeasuredWidth());
    }

    @Test
    public void shortTapClicksTheWebViewAndALongOneDoesNot() throws InterruptedException {
        ClickableWebView web = new ClickableWebView(activity, null);
        final int[] clicks = {0};
        web.setOnClickListener(v -> clicks[0]++);

        // The view must consume ACTION_DOWN to receive the rest of the gesture; an up event 50 ms
        // later counts as one click.
        assertTrue(web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        web.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1, clicks[0]);

        web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The press lasts 300 ms both by event time and by the real clock, and it must not add a
        // click.
        Thread.sleep(300);
        web.onTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1, clicks[0]);
    }

    @Test
    public void emptyViewShowsOnlyWhileTheAdapterIsEmpty() {
        EmptyRecyclerView list = new EmptyRecyclerView(activity);
        View empty = new View(activity);
        Rows rows = new Rows(0);
        list.setAdapter(rows);
        // The empty view is set after the adapter and takes effect at once: with zero items the
        // empty view shows and the list is hidden.
        list.setEmptyView(empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        rows.count = 2;
        // An insert notification alone is enough to swap the two back.
        rows.notifyItemRangeInserted(0, 2);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        // Swapping in an empty adapter shows the empty view again; a notify from the old adapter
        // must then change nothing, so the list no longer follows it.
        list.setAdapter(new Rows(0));
        assertEquals(View.VISIBLE, empty.getVisibility());
        rows.notifyDataSetChanged();   // the old adapter no longer counts
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void dividerFollowsEachItemAndKeysGoToTheListener() {
        RecyclerView strip = new RecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        strip.setAdapter(new Rows(2));
        strip.addItemDecoration(new DividerItemDecoration(activity));
        // Vertical padding of 5 inside the 60-pixel strip bounds each divider to y 5 through 55.
        strip.setPadding(0, 5, 0, 5);
        FrameLayout root = new FrameLayout(activity);
        root.addView(strip, new FrameLayout.LayoutParams(300, 60));
        activity.setContentView(root);
        strip.measure(makeMeasureSpec(300, EXACTLY), makeMeasureSpec(60, EXACTLY));
        strip.layout(0, 0, 300, 60);
        final List<RectF> drawn = new ArrayList<>();
        // The canvas records each drawRect call instead of drawing, so the test can compare the
        // divider rectangles.
        strip.draw(new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                drawn.add(new RectF(rect));
            }
        });
        // Each divider is a one-pixel-wide rectangle at the right edge of its item: x 50 for the
        // first item and x 100 for the second.
        assertEquals(new RectF(50, 5, 51, 55), drawn.get(0));
        assertEquals(new RectF(100, 5, 101, 55), drawn.get(1));

        KeyboardLayout keyboard = new KeyboardLayout(activity);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Without a listener the back key is not consumed; once a listener is set, it receives the
        // same event and dispatch returns true.
        assertFalse(keyboard.dispatchKeyEvent(back));
        final List<KeyEvent> keys = new ArrayList<>();
        keyboard.setOnDispatchedKeyEventListener(event -> keys.add(event));
        assertTrue(keyboard.dispatchKeyEvent(back));
        assertEquals(back, keys.get(0));
    }
}
