/*
 * Shows one web page in a WebView. The URL comes from the MORE_INFO_URL_EXTRA string extra, and
 * the action bar stays hidden unless the MORE_INFO_ACTIONBAR_EXTRA boolean is true, which defaults
 * to false.
 */
package com.zenretia.emojitap.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.zenretia.emojitap.R;

/**
 * A web page; the action bar shows only when the opener asks for it.
 */
public class MoreInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info);

        if (!getIntent().getBooleanExtra("MORE_INFO_ACTIONBAR_EXTRA", false)) {
            getSupportActionBar().hide();
        }

        WebView webView = (WebView) findViewById(R.id.more_info_web_view);
        webView.loadUrl(getIntent().getStringExtra("MORE_INFO_URL_EXTRA"));
    }
}
