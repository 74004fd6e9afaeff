/*
 * RecyclerView adapter for a grid of stickers given as file paths. getItemViewType sends paths
 * ending in .gif to view type 0, which inflates a GifEmojiImageView layout, and all others to type
 * 1, which inflates a NetworkImageView layout; both are sized to the screen width divided by the
 * column count. On bind the holder passes the path to the view through IImageView and tags the
 * item with the path, so the shared click and long-click listeners can tell which sticker was
 * used.
 */
package com.zenretia.emojitap.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.model.IImageView;
import com.zenretia.emojitap.ui.widgets.NetworkImageView;
import com.zenretia.emojitap.ui.widgets.gif.GifEmojiImageView;

import java.util.List;

public class StickerGridAdapter extends RecyclerView.Adapter {

    /**
     * Must not be zero: inflateHolder divides the screen width by it, and zero throws
     * ArithmeticException.
     */
    private final int columnCount;
    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;

    private Context context;
    private List<String> stickerPaths;

    /**
     * Initialize the sticker grid adapter
     */
    public StickerGridAdapter(Context context, int columnCount, List<String> stickerPaths, View.OnClickListener itemClickListener, View.OnLongClickListener itemLongClickListener) {
        this.itemClickListener = itemClickListener;
        this.itemLongClickListener = itemLongClickListener;
        this.stickerPaths = stickerPaths;
        this.context = context;
        this.columnCount = columnCount;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((StickerViewHolder) holder, position);
    }

    /**
     * This will inflate the sticker view holder and set any generic sticker properties on it
     */
    public StickerViewHolder inflateHolder(ViewGroup parent, int viewType) {

        // Uses the full display width, not the RecyclerView's, so e.g. 1080 px across 4 columns
        // gives 270 px cells whatever the parent's padding.
        final int itemWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels / columnCount;

        // Cases match the values getItemViewType returns; any other type skips the switch and
        // reaches the null return.
        switch (viewType) {
            case 1: {
                // regular image
                View itemView = LayoutInflater.from(context).inflate(R.layout.recycler_item, parent, false);
                // set dimension
                NetworkImageView imageView = (NetworkImageView) itemView.findViewById(R.id.imgItem);
                imageView.setSize(itemWidth);

                return new StickerViewHolder(itemView);
            }
            case 0: {
                // recycler_gif_item -- gif image
                View itemView = LayoutInflater.from(context).inflate(R.layout.recycler_gif_item, parent, false);
                GifEmojiImageView imageView = (GifEmojiImageView) itemView.findViewById(R.id.imgItem);
                // set dimension
                imageView.setSize(itemWidth);
                return new StickerViewHolder(itemView);

            }

        }

        return null;
    }

    @Override
    public int getItemCount() {
        return stickerPaths.size();
    }


    /**
     * The ViewHolder for our sticker..
     */
    class StickerViewHolder extends RecyclerView.ViewHolder {

        /**
         * 2 dp converted to pixels, e.g. 4 px at density 2.0; it reads the adapter's context,
         * which is why this holder is an inner class tied to its adapter.
         */
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        final IImageView imageView;

        StickerViewHolder(View itemView) {
            super(itemView);

            // Padding goes on the item root, around the image view.
            itemView.setPadding(padding, padding, padding, padding);

            // Listeners are attached once per holder rather than per bind, since they do not
            // depend on position; the path tag set in bindHolder tells them which sticker was
            // tapped.
            itemView.setOnClickListener(itemClickListener);
            itemView.setOnLongClickListener(itemLongClickListener);
            // Both layouts must give their image view the id imgItem and a class implementing
            // IImageView, or this cast throws ClassCastException.
            imageView = (IImageView) itemView.findViewById(R.id.imgItem);
        }

        public void showSticker(String stickerPath) {
            imageView.setImagePath(stickerPath);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // endsWith is case-sensitive, so a path ending in .GIF is given type 1 and the
        // NetworkImageView layout.
        return stickerPaths.get(position).endsWith(".gif") ? 0 : 1;
    }

    public void bindHolder(StickerViewHolder holder, int position) {

        // show sticker
        String stickerPath = stickerPaths.get(position);
        holder.showSticker(stickerPath);
        // The listeners receive the item view, and this tag is how they learn which sticker path
        // it shows.
        holder.itemView.setTag(stickerPath);

    }

}
