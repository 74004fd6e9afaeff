package com.zenretia.emojitap.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.cache.DownloadState;
import com.zenretia.emojitap.store.ImageCache;
import com.zenretia.emojitap.main.EmojiTapApplication;
import com.zenretia.emojitap.model.ImageFile;
import com.zenretia.emojitap.model.StickerMetaInfo;
import com.zenretia.emojitap.ui.activities.ImageEditActivity;
import com.zenretia.emojitap.ui.activities.MainActivity;
import com.zenretia.emojitap.ui.activities.MoreInfoActivity;
import com.zenretia.emojitap.ui.activities.SettingsActivity;
import com.zenretia.emojitap.ui.activities.StoreActivity;
import com.zenretia.emojitap.ui.activities.TakePhotoActivity;
import com.zenretia.emojitap.ui.activities.TutorialActivity;
import com.zenretia.emojitap.ui.activities.VideoAdsActivity;
import com.commonsware.cwac.provider.StreamProvider;

import java.io.File;

public class ShareUtils {
    /**
     * Read once when the class loads, through EmojiTapApplication.getInstance(), so ShareUtils can
     * only be used after that instance is available.
     */
    private static final String facebookAppId = EmojiTapApplication.getInstance().getString(R.string.facebook_app_id);

    /**
     * The caller starts this with startActivityForResult; the chooser lets the user pick any app
     * that returns image content.
     */
    public static Intent createImageChooserIntent() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        return Intent.createChooser(galleryIntent, "Choose Application");
    }

    public static Intent createCameraIntent(File outputFile) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri uri = StreamProvider.getUriForFile("com.zenretia.emojitap.fileprovider", outputFile);
        // When no URI can be built, the intent goes out without an output location.
        if (uri != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        // The camera app writes the photo through the URI, so it needs write access as well.
        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return takePictureIntent;
    }

    /**
     * Only gif files are swapped for a FileProvider URI to the same name in the sticker directory;
     * other extensions keep the uri passed in. For pack "p1" of brand "b", "smile.gif" becomes
     * imagePacks/b/p1/images/smile.gif under the images root. FileProvider.getUriForFile throws
     * IllegalArgumentException if that path lies outside the provider's configured roots.
     */
    private static Uri resolveShareUri(Uri uri, String extension, Context context, ImageFile imageFile, String packId) {
        if (extension.equalsIgnoreCase("gif")) {
            String stickerDirectory = getStickerDirectory(context, imageFile, packId);
            uri = FileProvider.getUriForFile(context,
                    "com.zenretia.emojitap.fileprovider",
                    new File(stickerDirectory, imageFile.getFile().getName()));
        }
        return uri;
    }

    public static void openCamera(Activity activity) {
        // Without the permission it only asks for it and returns, so the caller has to call
        // openCamera again once it is granted; TakePhotoActivity's result comes back under request
        // code 103.
        if (!PermissionUtils.hasStoragePermission(activity)) {
            PermissionUtils.requestStoragePermission(activity);
            return;
        }

        AnalyticsTracker.trackPhotoExtensionOpened(activity);

        Intent intent = new Intent(activity, TakePhotoActivity.class);
        activity.startActivityForResult(intent, 103);
    }

    public static void shareToMessenger(Activity activity, ImageFile imageFile, String threadToken) {
        AnalyticsTracker.trackStickerSentToApp(activity, imageFile, "com.facebook.orca");

        Uri imageFileUri = Uri.fromFile(imageFile.getFile());

        String packId = imageFile.getPackId();
        String extension = FileUtils.getExtension(imageFile.getFile().getName());
        // Resolved before the install check, so the event is tracked and the URI built even when
        // Messenger is missing and the user is sent to install it.
        imageFileUri = resolveShareUri(imageFileUri, extension, activity, imageFile, packId);
        AppLogger.logIgnored(ShareUtils.class, "uri: " + imageFileUri);

        MessengerSupport messengerSupport = new MessengerSupport();
        if (!messengerSupport.isInstalled(activity)) {
            messengerSupport.promptInstall(activity);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setDataAndType(imageFileUri, extension.equalsIgnoreCase("png") ? "image/png" : extension.equalsIgnoreCase("gif") ? "image/gif" : "image/*");
        intent.setPackage("com.facebook.orca");
        intent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
        intent.putExtra("com.facebook.orca.extra.APPLICATION_ID", facebookAppId);
        intent.putExtra("com.facebook.orca.extra.THREAD_TOKEN", threadToken);

        // The reply is not started here; it becomes this activity's RESULT_OK result, which the
        // calling app only receives once the activity finishes.
        activity.setResult(Activity.RESULT_OK, intent);

        AppLogger.logMessage(ShareUtils.class, "shareStickerMessengerComposeReply");
    }

    public static void openStore(Context context) {
        Intent intent = new Intent(context, StoreActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openImageEditor(Context context, Uri uri) {
        Intent imageEditIntent = new Intent(context, ImageEditActivity.class);
        // No NEW_TASK flag here, so context has to be an Activity; the same holds for
        // openVideoAds, openMoreInfo, openTutorial and openSettings.
        imageEditIntent.putExtra("extra_image_uri", uri);
        context.startActivity(imageEditIntent);
    }

    public static void shareStickerWithLink(Context context, ImageFile imageFile, String pkg) {
        AnalyticsTracker.trackStickerSentToApp(context, imageFile, pkg);

        String extension = FileUtils.getExtension(imageFile.getFile().getName());

        Uri imageUri = StreamProvider.getUriForFile("com.zenretia.emojitap.fileprovider", imageFile.getFile());
        AppLogger.logIgnored(ShareUtils.class, "uri: " + imageUri);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);

        // Link text is added only when DownloadState has meta info for this file name, as the
        // message and the URL joined by one space.
        StickerMetaInfo metaInfo = DownloadState.getMetaInfo(context, imageFile.getFile().getName());

        if (metaInfo != null) {
            intent.putExtra(Intent.EXTRA_TEXT, metaInfo.getLinkMessage() + " " + metaInfo.getLinkUrl());
        }

        intent.setType(extension.equalsIgnoreCase("png") ? "image/png" : extension.equalsIgnoreCase("gif") ? "image/gif" : "image/*");

        // An empty pkg leaves the target open, so the system lets the user choose among apps that
        // accept the type.
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Any failure to start, such as pkg not being installed or not accepting the type, shows
        // the unsupported-format toast instead of crashing.
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(context, context.getResources().getString(R.string.toast_not_supported_format), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    public static void openMoreInfo(Context context, String url) {
        openMoreInfo(context, url, false);
    }

    public static void openVideoAds(Context context, String packId, String videoUrl, String adUrl) {
        Intent intent = new Intent(context, VideoAdsActivity.class);
        intent.putExtra("EXTRA_URL", videoUrl);
        intent.putExtra("EXTRA_CLICK_URL", adUrl);
        intent.putExtra("EXTRA_PACK", packId);
        context.startActivity(intent);
    }

    public static void openMoreInfo(Context context, String url, boolean displayActionBar) {
        Intent intent = new Intent(context, MoreInfoActivity.class);
        intent.putExtra("MORE_INFO_URL_EXTRA", url);
        intent.putExtra("MORE_INFO_ACTIONBAR_EXTRA", displayActionBar);
        context.startActivity(intent);
    }

    public static void openMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as shareStickerWithLink but without link text and without the catch,
     * so an ActivityNotFoundException from a missing or unsuitable pkg reaches the caller.
     */
    public static void shareSticker(Context context, ImageFile imageFile, String pkg) {
        AnalyticsTracker.trackStickerSentToApp(context, imageFile, pkg);

        imageFile.getPackId();
        String fileName = imageFile.getFile().getName();
        String extension = FileUtils.getExtension(fileName);
        Uri imageUri = StreamProvider.getUriForFile("com.zenretia.emojitap.fileprovider", imageFile.getFile());
        AppLogger.logIgnored(ShareUtils.class, "uri: " + imageUri);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);

        intent.setType(extension.equalsIgnoreCase("png") ? "image/png" : extension.equalsIgnoreCase("gif") ? "image/gif" : "image/*");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg);
        }

        context.startActivity(intent);
    }

    public static void openUrl(Context context, String url) {
        Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Browser.EXTRA_APPLICATION_ID asks the browser to reuse one window for every link opened
        // by this app; a URL no app can handle throws ActivityNotFoundException.
        openIntent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        context.startActivity(openIntent);
    }

    private static String getStickerDirectory(Context context, ImageFile imageFile, String packId) {
        String stickerDirectory;
        // Pack stickers live under imagePacks/<brand>/<packId>/images; without a pack id the
        // free-pack path is used, ending in FreeImages/images.
        if (!TextUtils.isEmpty(packId)) {
            stickerDirectory = ImageCache.getImagesRoot(context) + File.separator + "imagePacks" + File.separator + imageFile.getBrand() + File.separator + packId + File.separator + "images";
        } else {
            stickerDirectory = ImageCache.getImagesRoot(context) + ImageCache.FREE_PACKS_PATH + File.separator + "FreeImages" + File.separator + "images";
        }
        return stickerDirectory;
    }

    public static void openPlayStore(Context context) {
        String pkg = context.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + pkg);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // If no app handles the market: scheme, falls back to the Play Store web page in the
            // browser.
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            ShareUtils.openUrl(context, "http://play.google.com/store/apps/details?id=" + pkg);
        }
    }

    public static void openTutorial(Context context) {
        Intent intent = new Intent(context, TutorialActivity.class);
        context.startActivity(intent);
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }
}
