/*
 * Decides which of two text views in a layout is visible. In settings mode only the shared tape
 * view shows. Otherwise the ticker shows the cached remote config's "keyboardText", and it is
 * hidden when no config is cached or the text is empty.
 */
package com.zenretia.emojitap.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.store.ConfigCache;
import com.parse.ParseConfig;

public class TickerTapeBinder {

    private void bindTickerText(TextView textView, ParseConfig config) {
        String tickerTapeText = config.getString("keyboardText");

        if (!TextUtils.isEmpty(tickerTapeText)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(tickerTapeText);

            // A TextView's marquee scrolling starts only while it is selected or focused, so this
            // starts the ticker moving.
            textView.setSelected(true);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void updateTapeVisibility(View view, boolean isSettings) {
        TextView tickerView = (TextView) view.findViewById(R.id.ticker_tape_text_view);
        TextView sharedView = (TextView) view.findViewById(R.id.tape_text_view);

        if (!isSettings) {
            sharedView.setVisibility(View.GONE);

            // When no config has been cached yet, the ticker stays hidden rather than showing
            // stale or empty text.
            if (ConfigCache.getInstance().getConfig() != null) {
                bindTickerText(tickerView, ConfigCache.getInstance().getConfig());
            } else {
                tickerView.setVisibility(View.GONE);
            }
        } else {
            tickerView.setVisibility(View.GONE);
            sharedView.setVisibility(View.VISIBLE);
        }
    }
}
