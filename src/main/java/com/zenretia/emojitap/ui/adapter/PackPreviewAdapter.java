/*
 * RecyclerView adapter for a strip of pack tabs made of NetworkImageView tiles of fixed width.
 * Position 0 shows the store icon instead of a preview; every other position shows its pack's
 * preview image, using the selected preview and background for the one position stored by
 * setSelectedPosition. Each tile's tag is its adapter position, and one click listener is shared
 * by all tiles.
 */
package com.zenretia.emojitap.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.util.DeviceUtils;
import com.zenretia.emojitap.model.ImagePack;
import com.zenretia.emojitap.ui.widgets.NetworkImageView;

import java.util.List;

public class PackPreviewAdapter extends RecyclerView.Adapter {
    private View.OnClickListener clickListener;
    private List<ImagePack> packs;
    private int itemWidth;
    /**
     * NO_POSITION means no tab is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public PackPreviewAdapter(List<ImagePack> packs, int itemWidth, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.packs = packs;
        this.itemWidth = itemWidth;
    }
    /**
     * Set the Selected position
     */
    public void setSelectedPosition(int selectedPosition) {
        // Only stores the index; no tab rebinds with its new background until the adapter is
        // notified of a change.
        this.selectedPosition = selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final NetworkImageView imageView = new NetworkImageView(parent.getContext());
        imageView.setOnClickListener(clickListener);

        // Raw pixel values, not dp, so the padding looks smaller on denser screens.
        final int horizontalPadding = 20;
        final int topPadding = 5;
        imageView.setPadding(horizontalPadding,topPadding,horizontalPadding,topPadding);

        // On tablets the top and bottom padding grow from 5 to 20 px, giving 20 on all sides.
        if(DeviceUtils.isTablet(parent.getContext())) {
            imageView.setPadding(horizontalPadding, horizontalPadding * 1, horizontalPadding, horizontalPadding);
        }

        // Height comes from the dimen_40 resource and width from the constructor, so every tile is
        // the same size.
        final int itemHeight = parent.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_40);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
        return new PackViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        PackViewHolder vh = (PackViewHolder) viewHolder;
        ImagePack pack = packs.get(pos);
        if (pack != null) {
            if(pos!=0) {
                // E.g. with selectedPosition 2, position 2 gets its selected preview and
                // highlighted background while position 3 gets its normal preview and normal
                // background.
                vh.showPreview((selectedPosition == pos)? pack.getSelectedPreviewImagePath() : pack.getPreviewImagePath(), selectedPosition == pos);
            }
            else{
                vh.showStoreIcon();
            }
            // The tag is the position boxed as an Integer, so a click handler can read which tab
            // was tapped.
            vh.itemView.setTag(pos);
        }
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

    private static class PackViewHolder extends RecyclerView.ViewHolder {


        public PackViewHolder(View itemView) {
            super(itemView);
        }

        public void showStoreIcon(){
            ((NetworkImageView)itemView).setImageResource(R.drawable.store_icon);
            // A recycled selected tab must not keep its highlight.
            itemView.setBackgroundResource(R.color.tab_bg_normal);
        }

        /**
         * The background is reset on every bind, so a recycled tab loses an earlier highlight when
         * it is not the selected one.
         */
        public void showPreview(String filePath, boolean isSelected) {
            ((NetworkImageView)itemView).setImagePath(filePath);
            itemView.setBackgroundResource(isSelected? R.color.tab_bg_selected : R.color.tab_bg_normal);
        }

    }
}
