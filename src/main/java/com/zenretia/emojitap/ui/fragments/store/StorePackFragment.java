/*
 * Shows one store pack's details and drives its purchase. onCreate picks the pack's ParseObject
 * from getInAppProducts() by the index argument that newInstance stores. onViewCreated binds the
 * views and loads the preview image with ImageLoader; when the image is loaded and the pack has a
 * preview video, the video plays over the image. It then fades the image out, and restores it when
 * playback completes. A purchase tap may first show an ad or a promo-code dialog before
 * storeProduct. The flags adClicked, previewReady and promoApplied carry that flow across clicks,
 * dialogs and onResume.
 */
package com.zenretia.emojitap.ui.fragments.store;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenretia.emojitap.AppConfig;
import com.zenretia.emojitap.R;
import com.zenretia.emojitap.main.EmojiTapApplication;
import com.zenretia.emojitap.ui.base.BaseFragment;
import com.zenretia.emojitap.util.AnalyticsTracker;
import com.zenretia.emojitap.util.DeviceUtils;
import com.zenretia.emojitap.util.DialogUtils;
import com.zenretia.emojitap.util.ShareUtils;
import com.zenretia.emojitap.util.Prefs;
import com.heyzap.sdk.ads.VideoAd;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows Store Pack Product Details
 */
public class StorePackFragment extends BaseStoreFragment implements View.OnClickListener {

    /**
     * URL of the pack's "adsVideo" file, or "" when it has none; set in onViewCreated. A non-empty
     * value makes the first purchase tap open that ad video instead of buying.
     */
    private String videoUrl;
    private ProgressBar spinner;
    /**
     * Set in onCreate and read by nearly every other method, so onCreate must run before any view
     * callback.
     */
    private ParseObject pack;
    private Button purchaseButton;
    private ImageView previewImage;
    private ImageView previewBackground;
    /**
     * True only after the preview image loaded and the pack has a preview video; a tap on the
     * preview image replays the video only while this is set.
     */
    private boolean previewReady;
    private TextView descriptionText;
    /**
     * Set when a purchase tap shows an ad, so later taps skip the ad. onResume uses it with
     * "showAds" to call storeProduct after returning from the ad. Only onCreate resets it.
     */
    private boolean adClicked;
    private TextView readMoreText;
    /**
     * Set when an entered code matches an entry of AppConfig.promoCodes; nothing clears it
     * afterwards.
     */
    private boolean promoApplied;
    /**
     * Toggles the description between collapsed (3 lines, "read more" shown) and expanded (100
     * lines, "read more" hidden), using readMoreText's visibility as the state. It is attached
     * only to descriptions over 200 characters and replaces the fragment's own listener on
     * descriptionText.
     */
    View.OnClickListener readMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (readMoreText.getVisibility() == View.VISIBLE) {
                descriptionText.setMaxLines(100);
                readMoreText.setVisibility(View.GONE);
            } else {
                readMoreText.setVisibility(View.VISIBLE);
                descriptionText.setMaxLines(3);
            }
        }
    };

    private VideoView videoView;

    /**
     * Hiding also paints the view white; fadeOutPreview later sets it back to transparent once the
     * preview image has faded.
     */
    private void showVideo(boolean show) {
        if (show) {
            videoView.setVisibility(View.VISIBLE);
            videoView.setZOrderOnTop(false);
        } else {
            videoView.setVisibility(View.INVISIBLE);
            videoView.setZOrderOnTop(true);
            videoView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * onCreate reads this index back from the "extra_index" argument, so it must be a valid
     * position in getInAppProducts().
     */
    public static BaseFragment newInstance(int index) {
        StorePackFragment fragment = new StorePackFragment();
        setIndexArgument(index, fragment);
        return fragment;
    }

    /**
     * The listeners are attached before the URI is set, so the prepared, completion and error
     * callbacks of this playback are caught.
     */
    private void playVideo(String videoUrl) {
        setupVideoListeners();
        Uri videoUri = Uri.parse(videoUrl);
        videoView.setVideoURI(videoUri);
        startPreview();
    }

    /**
     * The preview image stays unclickable while the video plays. Completion puts the image and
     * background back and makes the image tappable again. Error only hides the spinner and returns
     * true, so MediaPlayer treats the error as handled and does not call the completion listener.
     */
    private void setupVideoListeners() {
        previewImage.setClickable(false);

        videoView.setMediaController(null);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showVideo(false);
                previewBackground.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.VISIBLE);
                previewImage.setClickable(true);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                spinner.setVisibility(View.GONE);
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Phones fade the image as soon as the video is prepared. Tablets wait for
                // MEDIA_INFO_VIDEO_RENDERING_START, the first drawn frame, so the image covers the
                // view until then.
                if (!DeviceUtils.isTablet()) {
                    fadeOutPreview();
                    hidePreviewLater();
                } else {
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                fadeOutPreview();
                                hidePreviewLater();
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts two tasks on a Handler for the calling thread. The duration is read when this runs,
     * after prepare; with a 4000 ms video the background comes back at 3900 ms. The second task
     * runs after 50 ms and hides the background and spinner.
     */
    private void hidePreviewLater() {
        // show background for last 100ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                previewBackground.setVisibility(View.VISIBLE);
            }
        }, videoView.getDuration() - 100);

        // kills spinner
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                previewBackground.setVisibility(View.GONE);
                spinner.setIndeterminate(true);
                spinner.setVisibility(View.GONE);
            }
        }, 50);
    }

    /**
     * Background and spinner stay visible while the video buffers; hidePreviewLater removes them
     * once playback is under way.
     */
    private void startPreview() {
        previewBackground.setClickable(false);
        previewBackground.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
        showVideo(true);
        videoView.start();
    }

    /**
     * The button stays enabled unless the pack is bought, downloaded and has no update. Bought,
     * downloaded and no update gives false || false || false, so the button is disabled. Bought
     * but not downloaded gives true, so it is enabled.
     */
    private void updatePurchaseButton() {
        String productId = pack.getString("productIDGoogle");
        purchaseButton.setText(getButtonLabel(productId));
        purchaseButton.setEnabled(!isBought(productId) || !isDownloaded(productId) || hasUpdate(productId)); // disable if bought & downloaded
    }

    /**
     * Fades the image over 250 ms. At the end it removes the image, makes it tappable again and
     * makes the video background transparent so the frames show through.
     */
    private void fadeOutPreview() {
        previewImage.setClickable(false);
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                previewImage.setVisibility(View.GONE);
                previewImage.setClickable(true);
                videoView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        previewImage.startAnimation(animation);
    }

    /**
     * Input is capped at 15 characters and upper-cased by the filter. The keyboard is hidden for
     * any button. On the positive button an empty entry shows code_empty. A case-insensitive match
     * with any AppConfig.promoCodes entry records the code as used in Prefs and calls
     * storeProduct. Any other entry shows code_invalid.
     */
    private void showPromoDialog() {
        final EditText promoCodeInput = new EditText(getBaseActivity());
        promoCodeInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        promoCodeInput.setGravity(Gravity.CENTER_HORIZONTAL);
        promoCodeInput.setAllCaps(true);
        InputFilter[] FilterArray = new InputFilter[2];
        FilterArray[0] = new InputFilter.LengthFilter(15);
        FilterArray[1] = new InputFilter.AllCaps();
        promoCodeInput.setFilters(FilterArray);

        DialogUtils.showInputDialog(getBaseActivity(), getString(R.string.enter_promo_code), promoCodeInput, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                promoCodeInput.clearFocus();
                DeviceUtils.hideKeyboard(getBaseActivity(), promoCodeInput);
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (!TextUtils.isEmpty(promoCodeInput.getText().toString())) {
                        String promoCode = promoCodeInput.getText().toString();
                        for (String code : AppConfig.promoCodes) {
                            if (promoCode.equalsIgnoreCase(code)) {
                                promoApplied = true;
                                Prefs.setPromoCodeUsed(getContext());
                                break;
                            }
                        }
                        if (promoApplied) {
                            storeProduct(pack);
                        } else {
                            Toast.makeText(getContext(), getString(R.string.code_invalid), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), getString(R.string.code_empty), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        DeviceUtils.showKeyboard(getBaseActivity());
    }

    @Override
    public void showBillingError(int responseCode) {
        // Refreshes the button before the base class reports the error.
        updatePurchaseButton();
        super.showBillingError(responseCode);
    }

    @Override
    public void onPurchaseComplete() {
        super.onPurchaseComplete();
        // Runs after the base handler so the button reflects the completed purchase.
        updatePurchaseButton();
    }

    /**
     * A purchase tap takes the first case that applies. (1) An ads video URL exists, no ad has
     * been shown and there is no update: open it via ShareUtils. (2) "showAds" is set, no ad has
     * been shown, a VideoAd is available and there is no update: show it. (3) A promo product
     * whose code is unused: open the promo dialog. (4) Otherwise call storeProduct.
     */
    @Override
    public void onClick(View v) {
        if (v == purchaseButton) {
            String productId = pack.getString("productIDGoogle");

            if (!TextUtils.isEmpty(videoUrl) && !adClicked) {
                if (!hasUpdate(productId)) { //don't show ad if update
                    adClicked = true;
                    ShareUtils.openVideoAds(getBaseActivity(), pack.getString("packName"), videoUrl, pack.getString("adsClickURL"));
                    // onResume only buys when "showAds" is set. Otherwise this path waits for a
                    // second tap, which skips both ad cases because adClicked is now set.
                    return;
                }
            }

            if (pack.getBoolean("showAds") && !adClicked
                    && VideoAd.isAvailable() && !hasUpdate(productId)) { // show video ad
                adClicked = true;
                VideoAd.display(getBaseActivity());
                VideoAd.fetch(); // preload next ad
                return; // return because storeProduct wil be called in onResume
            } else if (productId.equalsIgnoreCase("free.cricketwireless")
                    && ! Prefs.isPromoCodeUsed(getContext())) {
                showPromoDialog();
            } else {
                storeProduct(pack);
            }
        } else if (v == previewImage) {
            // Replays the preview only when a preview video exists.
            if (previewReady) {
                fadeOutPreview();
                startPreview();
            }
        } else if (v == descriptionText) {
            // Opens the first link found in "packDescHref": for <a href = "U">Go</a>, group 1 is
            // U. The tap is logged to analytics first. Taps reach here only when readMoreListener
            // has not replaced this listener.
            if (!TextUtils.isEmpty(pack.getString("packDescHref"))) {
                Pattern pattern = Pattern.compile("<a href\\s*=\\s*\"(.+?)\"\\s*>(.+?)</a>");
                Matcher matcher = pattern.matcher(pack.getString("packDescHref"));
                if (matcher.find()) {
                    final String url = matcher.group(1);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    AnalyticsTracker.trackPackDescriptionLinkTap(getBaseActivity(), pack.getString("packName"), url);
                    getBaseActivity().startActivity(browserIntent);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must hold "extra_index", as set by newInstance.
        int index = getArguments().getInt("extra_index");
        pack = getInAppProducts().get(index);
        // A fresh fragment always offers the ad again.
        adClicked = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_pack, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        purchaseButton = (Button) v.findViewById(R.id.purchase_button);
        previewImage = (ImageView) v.findViewById(R.id.preview_image_view);
        spinner = (ProgressBar) v.findViewById(R.id.spinner);
        videoView = (VideoView) v.findViewById(R.id.video_gif_view);
        previewBackground = (ImageView) v.findViewById(R.id.preview_image_bg);
        TextView touchToPreviewText = (TextView) v.findViewById(R.id.tap_to_preview_text);
        ImageLoader imageLoader = ImageLoader.getInstance();
        descriptionText = (TextView) v.findViewById(R.id.description_text_view);
        readMoreText = (TextView) v.findViewById(R.id.description_text_view_read_more);
        TextView adAlertTextView = (TextView) v.findViewById(R.id.ad_alert_text_view);
        TextView copyrightTextView = (TextView) v.findViewById(R.id.copyright_text_view);

        descriptionText.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);

        videoView.setBackgroundColor(Color.WHITE);
        spinner.setVisibility(View.VISIBLE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        previewReady = false;

        ParseFile previewVideo;
        ParseFile previewImageFile;

        // "adsVideo" counts only when it is a ParseFile; any other value leaves videoUrl empty.
        if (pack.get("adsVideo") instanceof ParseFile) {
            previewVideo = (ParseFile) pack.get("adsVideo");
        } else {
            previewVideo = null;
        }
        videoUrl = previewVideo != null ? previewVideo.getUrl() : "";

        // Picks the landscape preview when the screen is wider than tall; a square screen uses the
        // portrait one.
        if (metrics.widthPixels > metrics.heightPixels) {
            previewImageFile = (ParseFile) pack.get("previewLandscape");
        } else {
            previewImageFile = (ParseFile) pack.get("previewPortrait");
        }

        // previewVideo is reused here for the "previewVideo" field; the adsVideo URL was already
        // copied into videoUrl. The "tap to preview" hint appears only when a preview video
        // exists.
        if (pack.get("previewVideo") instanceof ParseFile) {
            previewVideo = (ParseFile) pack.get("previewVideo");
            touchToPreviewText.setVisibility(View.VISIBLE);
        } else {
            previewVideo = null;
            touchToPreviewText.setVisibility(View.GONE);
        }

        if (previewImageFile != null) { // show image preview
            // Copied to a final local so the anonymous listener can use it.
            final ParseFile finalPreviewVideo = previewVideo;
            DisplayImageOptions previewImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE_SAFE)
                    .build();
            imageLoader.displayImage(previewImageFile.getUrl(), previewImage, previewImageOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                    spinner.setIndeterminate(false);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    spinner.setIndeterminate(true);
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    int width;
                    if (!DeviceUtils.isTablet()) {
                        width = DeviceUtils.getPhoneWidth(EmojiTapApplication.getInstance());
                    } else {
                        width = DeviceUtils.getTabletWidth(EmojiTapApplication.getInstance());
                    }
                    videoView.setMinimumWidth(width);
                    videoView.setMinimumHeight(loadedImage.getHeight());

                    if (finalPreviewVideo != null) { // show video preview
                        previewReady = true;
                        playVideo(finalPreviewVideo.getUrl());
                    } else {
                        spinner.setIndeterminate(true);
                        spinner.setVisibility(View.GONE);
                        previewImage.setVisibility(View.VISIBLE);
                        previewImage.setClickable(true);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    spinner.setVisibility(View.GONE);
                }
            });
        }

        descriptionText.setLinkTextColor(getResources().getColor(R.color.link_color));
        // With an href, the description and href are joined and parsed as HTML so the link is
        // rendered; otherwise the plain description is shown.
        if (!TextUtils.isEmpty(pack.getString("packDescHref"))) {
            descriptionText.setText(Html.fromHtml(pack.getString("packDesc") + pack.getString("packDescHref")));
        } else {
            descriptionText.setText(pack.getString("packDesc"));
        }
        // Counts the displayed text, after HTML tags are stripped.
        if (descriptionText.getText().length() > 200) {
            descriptionText.setOnClickListener(readMoreListener);
            readMoreText.setOnClickListener(readMoreListener);
            readMoreText.setVisibility(View.VISIBLE);
        }
        copyrightTextView.setText(pack.getString("copyright"));

        // The ad notice is shown only for ad-supported packs that are not yet bought.
        if (pack.getBoolean("showAds")
                && ! isBought(pack.getString("productIDGoogle"))) {
            adAlertTextView.setText(getString(R.string.ad_alert));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (storeActivity != null) {
            storeActivity.onFragmentResumed();
        }
        updatePurchaseButton();
        if (pack.getBoolean("showAds") && adClicked) {
            storeProduct(pack);
        }
        previewImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
        super.onPause();
        if (storeActivity != null) {
            storeActivity.onFragmentPaused();
        }
    }
}
