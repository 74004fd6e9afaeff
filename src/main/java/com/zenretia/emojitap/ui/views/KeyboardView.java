/*
 * Shows a keyboard panel: a horizontal sticker grid with a pack pager, sliding up from below and
 * back down. The image index loads asynchronously. Its onReady callback stores the packs with an
 * empty pack in front and builds the pager, and both show methods and the long-press handler
 * depend on that pager. Tapping a sticker passes its file path to the KeyboardCallback and hides
 * the panel. A long press removes the sticker from the favorites store and rebinds the pager.
 * Hiding also happens on the back key or on a touch-down on the panel itself, and the callback
 * hears about showing and hiding.
 */
package com.zenretia.emojitap.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.store.FavoritesManager;
import com.zenretia.emojitap.store.ImageCache;
import com.zenretia.emojitap.main.service.views.KeyboardLayout;
import com.zenretia.emojitap.model.ImagePack;
import com.zenretia.emojitap.ui.adapter.StickerGridAdapter;
import com.zenretia.emojitap.ui.widgets.EmptyRecyclerView;
import com.zenretia.emojitap.util.PackPager;
import com.zenretia.emojitap.util.ShareUtils;
import com.zenretia.emojitap.util.TickerTapeBinder;

import java.util.ArrayList;
import java.util.List;

public class KeyboardView extends KeyboardLayout {

    private final EmptyRecyclerView recyclerView;

    private StickerGridAdapter adapter;
    private int columns;
    private KeyboardCallback callback;
    private FavoritesManager stickerStore;
    private List<ImagePack> packs;
    private PackPager packPager;
    private ImageCache loader;

    public KeyboardView(Context context) {
        super(context);

        inflate(getContext(), R.layout.view_keyboard, this);

        recyclerView = (EmptyRecyclerView) findViewById(R.id.images_recycler_view);
        View emptyView = findViewById(R.id.empty_view);
        // A horizontal GridLayoutManager uses its span count as the number of rows. setupViews
        // replaces this three-row manager with one based on orientation.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setEmptyView(emptyView);
        recyclerView.setHasFixedSize(true);

        setupViews();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.view_keyboard, this);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.images_recycler_view);
        View emptyView = findViewById(R.id.empty_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setEmptyView(emptyView);
        recyclerView.setHasFixedSize(true);

        setupViews();
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(getContext(), R.layout.view_keyboard, this);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.images_recycler_view);
        View emptyView = findViewById(R.id.empty_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setEmptyView(emptyView);
        recyclerView.setHasFixedSize(true);

        setupViews();
    }

    private void setupViews() {
        stickerStore = new FavoritesManager(getContext());

        // When the panel is visible, a back-key press hides it and consumes the event. Any other
        // key, or any key while hidden, is passed on.
        setOnDispatchedKeyEventListener(new KeyEventListener() {
            @Override
            public boolean onKeyEvent(KeyEvent event) {
                if (getVisibility() == View.VISIBLE) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            hide();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // A touch-down that reaches the panel itself hides it while visible. Touches handled by
        // child views, such as sticker taps, do not arrive here.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getVisibility() == View.VISIBLE) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        hide();
                        return true;
                    }
                }
                return false;
            }
        });

        // One row in landscape and three in portrait. The same rule is applied again in
        // onConfigurationChanged.
        columns = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 3;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns, LinearLayoutManager.HORIZONTAL, false));

        loader = new ImageCache(getContext());
        loader.setListener(new ImageCache.IndexListener() {
            @Override
            public void onReady() {
                // packs stays null until the index loads, and packPager until
                // buildPackPager runs, so the show methods must come after this callback.
                packs = loader.getAllPacks();
                // Every later index into packs is shifted by this leading empty pack.
                packs.add(0, new ImagePack(new ArrayList<String>()));

                buildPackPager();
            }
        });
        loader.prepare();
    }

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View item) {
            // Each grid item's tag holds its image file path.
            String picturePath = (String) item.getTag();
            if (getKeyboardCallback() != null) {
                getKeyboardCallback().onKeyPressed(picturePath);
            }
            hide();
        }
    };

    private final OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View item) {
            String picturePath = (String) item.getTag();
            // Only images already in the favorites store are removed. The press is consumed either
            // way, so a long press does not also count as a tap that would send the sticker.
            if (stickerStore.hasImage(picturePath)) {
                stickerStore.removeImage(picturePath);
                packPager.bindPacks(packs, loader);
                Toast.makeText(getContext(), getContext().getString(R.string.sticker_removed), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    public void buildPackPager() {
        packPager = new PackPager(getContext(), this, -1);
        packPager.setSelectionListener(new PackPager.OnPackSelectedListener() {
            @Override
            public void onPackSelected(int packIndex) {
                // A null entry leaves the current grid showing.
                ImagePack pack = packs.get(packIndex);
                if (pack != null) {
                    recyclerView.setAdapter(new StickerGridAdapter(getContext(), columns, pack.getImageFilePaths(), clickListener, longClickListener));
                }
            }
        });
        packPager.setFavoritesListener(new PackPager.OnPackListener() {

            @Override
            public void onFavoritesSelected() {
                // The favorites grid is built from the store's history and kept in adapter.
                adapter = new StickerGridAdapter(getContext(), columns, stickerStore.getHistory(), clickListener, longClickListener);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onStoreRequested() {
                hide();
                ShareUtils.openStore(getContext());
            }

        });
    }

    /**
     * Does the same as showKeyboard but with the tape visible. packPager must exist, which holds
     * only after onReady has run.
     */
    public void showAnimated(boolean animateVisibilityChange) {
        loader.prepare();
        new TickerTapeBinder().updateTapeVisibility(this, true);
        setVisibility(View.VISIBLE);
        packPager.bindPacks(packs, loader);

        KeyboardCallback callback = getKeyboardCallback();
        if (callback != null)
            callback.onKeyboardShowing();

        // Slides the panel from one grid height below up to its resting position over 250 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "y", new float[] {recyclerView.getHeight(), 0});
        anim.setDuration(250);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        anim.start();
    }

    public void hide() {
        // Visibility changes to GONE only when the slide ends, so a key or touch during the slide
        // can start another hide.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "y", new float[] {0, recyclerView.getHeight()});
        anim.setDuration(250);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);

                KeyboardCallback callback = getKeyboardCallback();
                if (callback != null)
                    callback.onKeyboardHiding();
            }
        });
        anim.start();
    }

    public void showKeyboard() {
        loader.prepare();
        // The same show sequence as showAnimated, except that the tape is hidden.
        new TickerTapeBinder().updateTapeVisibility(this, false);
        setVisibility(View.VISIBLE);
        packPager.bindPacks(packs, loader);

        KeyboardCallback callback = getKeyboardCallback();
        if (callback != null)
            callback.onKeyboardShowing();

        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "y", new float[] {recyclerView.getHeight(), 0});
        anim.setDuration(250);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        anim.start();
    }

    public KeyboardCallback getKeyboardCallback() {
        return callback;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (recyclerView != null) {
            // The span count is recomputed for the new orientation, and a fresh layout manager is
            // installed.
            columns = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 3;
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // Rebuilt so the pager and grids pick up the new column count; before the index has
            // loaded there is no pager yet, and onReady builds it.
            if (packPager != null) {
                packPager.bindPacks(packs, loader);
            }
        }
    }

    public void setKeyboardCallback(KeyboardView.KeyboardCallback callback) {
        this.callback = callback;
    }

    public interface KeyboardCallback {
        public void onKeyPressed(String picturePath);
        public void onKeyboardShowing();
        public void onKeyboardHiding();
    }
}
