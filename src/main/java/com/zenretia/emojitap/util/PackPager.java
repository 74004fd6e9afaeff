/*
 * Drives a one-row horizontal strip of pack thumbnails beside a favorites button, keeping one
 * shared selection in selectedIndex, where -1 means favorites. bindPacks must run before
 * setSelectedIndex, because it builds packAdapter, which updateSelection uses. Every selection
 * change, from a pack tap, a favorites tap or setSelectedIndex, goes through updateSelection,
 * which refreshes the highlight and then notifies the favorites or the pack listener. A tapped
 * view whose tag is 0 opens the store instead of selecting. When scrolling stops, the strip snaps
 * toward the nearest whole pack using the offset it accumulates.
 */
package com.zenretia.emojitap.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.store.FavoritesManager;
import com.zenretia.emojitap.store.ImageCache;
import com.zenretia.emojitap.main.service.views.DividerItemDecoration;
import com.zenretia.emojitap.model.ImagePack;
import com.zenretia.emojitap.ui.adapter.PackPreviewAdapter;

import java.util.ArrayList;
import java.util.List;

public class PackPager {

    private Context context;
    private View rootView;

    private List<ImagePack> packs;
    private PackPreviewAdapter packAdapter;

    private OnPackSelectedListener selectionListener;
    private OnPackListener favoritesListener;

    /**
     * -1 selects favorites; other values are adapter positions, handed to the pack listener.
     */
    private int selectedIndex = -1;
    /**
     * Horizontal pixels scrolled, summed from onScrolled deltas; snapping divides it by the item
     * width.
     */
    private int scrollOffset = 0;

    public interface OnPackListener {
        void onFavoritesSelected();

        void onStoreRequested();
    }

    public interface OnPackSelectedListener {
        void onPackSelected(int index);
    }

    public PackPager(Context context, View rootView, int selectedIndex) {
        this.context = context;
        this.rootView = rootView;
        this.selectedIndex = selectedIndex;
    }

    /**
     * Splits the screen width over the column count, less margin*(columns-2): with 10 packs, a
     * 1080px screen and a 2px dimen_1 that is (1080 - 2*5)/7 = 152 after integer division. Needs
     * packs to be set.
     */
    private int computeItemWidth() {
        int packWidth;
        int margin;
        int halfPack;
        int containerWidth;
        margin = context.getResources().getDimensionPixelSize(R.dimen.dimen_1);
        containerWidth = context.getResources().getDisplayMetrics().widthPixels;
        halfPack = 1;

        packWidth = (containerWidth - (margin * (computeColumnCount() - 1 - halfPack))) / computeColumnCount();

        return packWidth;
    }

    private int computeColumnCount() {
        // Up to six packs show all of them plus one more slot; seven or more cap at 7 columns.
        return packs.size() >= 7 ? 7 : packs.size() + 1;
    }

    /**
     * Notifies at most one listener, the favorites one for -1 and the pack one otherwise, and does
     * so even when the index is unchanged.
     */
    private void updateSelection() {
        ((ImageButton) rootView.findViewById(R.id.favorites_image_button)).setSelected(selectedIndex == -1);

        packAdapter.setSelectedPosition(selectedIndex);
        packAdapter.notifyDataSetChanged();

        if (selectedIndex == -1) {
            if (favoritesListener != null) {
                favoritesListener.onFavoritesSelected();
            }
        } else {
            if (selectionListener != null) {
                selectionListener.onPackSelected(selectedIndex);
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        updateSelection();
    }

    public void setSelectionListener(OnPackSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setFavoritesListener(OnPackListener favoritesListener) {
        this.favoritesListener = favoritesListener;
    }

    public void bindPacks(List<ImagePack> packs, final ImageCache imageCache) {
        String latestBoughtGroupId = Prefs.getLatestBoughtGroupId(context);

        // A pending purchase is handled once: its pack is selected, a toast is shown and the
        // preference is cleared. If the pack is found but isn't in packs, indexOf gives -1 and
        // favorites ends up selected.
        if (latestBoughtGroupId != null) {
            ImagePack imagePack = imageCache.getPack(latestBoughtGroupId);

            if (imagePack != null) {
                selectedIndex = packs.indexOf(imagePack);
            }

            DialogUtils.showToastFromResource(context, R.string.message_new_bought);
            Prefs.setLatestBoughtGroupId(context, null);
        }

        this.packs = new ArrayList<>(packs);

        // With no purchase, no favorites history and at least one pack, the default is 1, since a
        // tap on tag 0 opens the store rather than selecting.
        if (selectedIndex == -1 && new FavoritesManager(context).getHistory().size() == 0) {
            if (this.packs.size() > 0) {
                selectedIndex = 1;
            }
        }

        final int itemWidth = computeItemWidth();
        final RecyclerView packsRecyclerView = (RecyclerView) rootView.findViewById(R.id.packs_recycler_view);
        packsRecyclerView.setLayoutManager(new GridLayoutManager(context, 1, LinearLayoutManager.HORIZONTAL, false));
        packsRecyclerView.setHasFixedSize(true);
        packsRecyclerView.addItemDecoration(new DividerItemDecoration(context));

        packsRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    snapToNearestPack(recyclerView);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dx;
            }

            private void snapToNearestPack(RecyclerView packsRecyclerView) {
                // Rounds to the nearest pack: offset 250 with width 152 gives pack 2.
                scrollToPack(packsRecyclerView, Math.round(scrollOffset / (float) itemWidth));
            }

            private void scrollToPack(RecyclerView packsRecyclerView, int packIndex) {
                // Only a forward move of more than 3px is made: pack 2 at offset 250 means a 54px
                // scroll, while offset 200 rounds to pack 1, delta -48, and the list stays put.
                float delta = (packIndex * itemWidth) - scrollOffset;
                if (delta > 3) {
                    packsRecyclerView.smoothScrollBy((int) delta, 0);
                }
            }
        });

        final ImageButton favoritesImageButton = (ImageButton) rootView.findViewById(R.id.favorites_image_button);
        ViewGroup.LayoutParams layoutParams = favoritesImageButton.getLayoutParams();
        // The favorites button takes the same width as a pack cell.
        layoutParams.width = itemWidth;
        favoritesImageButton.setLayoutParams(layoutParams);
        favoritesImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favoritesListener != null) {
                    selectedIndex = -1;
                    updateSelection();
                }
            }
        });

        packAdapter = new PackPreviewAdapter(this.packs, itemWidth,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tag 0 needs favoritesListener to be set, since onStoreRequested is
                        // called on it without a null check.
                        if ((Integer) v.getTag() == 0) {
                            AnalyticsTracker.trackStoreView(context);
                            favoritesListener.onStoreRequested();
                        } else {
                            selectedIndex = (Integer) v.getTag();
                            updateSelection();
                        }
                    }
                }
        );
        packsRecyclerView.setAdapter(packAdapter);

        // Applies the chosen index right away, so listeners fire during bindPacks.
        updateSelection();
    }
}
