/*
 * RecyclerView adapter listing the apps that can receive a share, one tile per ResolveInfo from
 * ShareHelper.queryShareTargets. When AppConfig.messengerFirst is set, the constructor moves the
 * com.facebook.orca entry to index 0 before any binding. Each tile shows the app's label and icon
 * and carries its package name as the view tag, so the single shared click listener can tell which
 * app was tapped by reading that tag.
 */
package com.zenretia.emojitap.ui.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretia.emojitap.AppConfig;
import com.zenretia.emojitap.R;
import com.zenretia.emojitap.util.ShareHelper;

import java.util.List;

public class AppShareAdapter extends RecyclerView.Adapter {

    private List<ResolveInfo> resolveInfos;
    private View.OnClickListener clickListener = null;

    public AppShareAdapter(Context context, View.OnClickListener clickListener) {
        // The list is fetched once here; apps installed or removed later are not seen until a new
        // adapter is built.
        this.resolveInfos = ShareHelper.queryShareTargets(context);
        // Runs inside the constructor, so the reorder is in place before the first bind and needs
        // no change notification.
        if(AppConfig.messengerFirst)
            moveFacebookToTop();

        this.clickListener = clickListener;
    }


    /**
     * Moves the first entry whose package is com.facebook.orca to position 0, shifting earlier
     * entries down by one; e.g. [A, B, orca, C] becomes [orca, A, B, C]. Does nothing when the
     * list is null, empty or has no such entry.
     */
    private void moveFacebookToTop(){
        if(this.resolveInfos != null && this.resolveInfos.size() >0)
        {
            // move Facebook Messenger to the top;
            ResolveInfo fb = null;
            int index = -1;
            for (ResolveInfo it : this.resolveInfos) {
                // Only the first match is moved; break also ends the loop before the list is
                // changed below.
                if (it.activityInfo.packageName.equals("com.facebook.orca")) {
                    index = this.resolveInfos.indexOf(it);
                    fb = it;
                    break;
                }
            }
            if (index >= 0) {
                // remove
                this.resolveInfos.remove(fb);
                //add back to the top
                this.resolveInfos.add(0, fb);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.resolveInfos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder vh = (AppViewHolder) holder;
        vh.bind(this.resolveInfos.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout root's size attributes are dropped; bind sets
        // explicit layout params instead.
        final View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app, null);
        // One listener serves every tile; it tells them apart through the package-name tag set in
        // bind.
        item.setOnClickListener(clickListener);
        return new AppViewHolder(item, parent.getContext());
    }

    private static class AppViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;
        private final View itemRoot;
        private Context context;

        public AppViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            this.itemRoot = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.app_icon_image_view);
            nameView = (TextView) itemView.findViewById(R.id.app_name_text_view);
        }

        public void bind(ResolveInfo info) {
            CharSequence loadedLabel = info.loadLabel(this.context.getPackageManager());
            // Falls back to the package name when no label loads, so the tile still gets text.
            CharSequence label = loadedLabel == null ? info.activityInfo.packageName : loadedLabel;
            nameView.setText(label);
            itemRoot.setTag(info.activityInfo.packageName);
            final Drawable icon = info.loadIcon(this.context.getPackageManager());
            iconView.setImageDrawable(icon);

            // 80 by 120 dp converted to pixels for this screen; e.g. at density 2.0 the tile is
            // 160 by 240 px. Set on each bind because the parentless inflate left no size.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, context.getResources().getDisplayMetrics());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
            itemRoot.setLayoutParams(layoutParams);
        }
    }
}
