/*
 * Builds one slider page: it inflates a fresh layout with no parent, puts the slide description
 * and the class-wide typeface into its text view, and hides the description block so only the
 * image shows. It then hands the view and its image target to the base class's bindEventAndShow
 * and returns the view.
 */
package com.zenretia.emojitap.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenretia.emojitap.R;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

public class BannerSlide extends BaseSliderView
{
    private Context context;
    private static Typeface typeface;

    public BannerSlide(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {
        // A new view is inflated on every call, so no state carries over between pages.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_text, null);
        ImageView target = (ImageView)v.findViewById(R.id.daimajia_slider_image);
        TextView description = (TextView)v.findViewById(R.id.description);
        LinearLayout descriptionLayout = (LinearLayout) v.findViewById(R.id.description_layout);
        description.setText(this.getDescription());
        description.setTypeface(typeface);
        // The text is still filled in before hiding, so making the block visible again is the only
        // change needed to show it.
        descriptionLayout.setVisibility(View.GONE);
        this.bindEventAndShow(v, target);
        return v;
    }
}
