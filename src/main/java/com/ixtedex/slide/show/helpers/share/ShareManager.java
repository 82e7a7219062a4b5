package com.ixtedex.slide.show.helpers.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixtedex.slide.show.R;

/**
 * Hands a saved video or a text to a named app, or to the system chooser. The activity that set
 * up the share hears how it went, when it implements IShareTaskStatus.
 */
public class ShareManager {

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean success, String message);
    }

    private static ShareManager instance;

    public String packageNameInstagram = "com.instagram.android";
    public String packageNameTwitter = "com.twitter.android";
    public String packageNameFacebook = "com.facebook.katana";
    public String packageNameMessenger = "com.facebook.orca";
    public String packageNameViber = "com.viber.voip";
    public String packageNameWhatsApp = "com.whatsapp";

    private Activity activity;
    private boolean sharingVideo;
    private Uri video;
    private String text;
    private String title;
    private boolean shareStarted = false;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void initShareManagerForSharingVideoFromExternalStorage(Activity activity, Uri video, String link, String message, String title) {
        this.activity = activity;
        this.sharingVideo = true;
        this.video = video;
        this.text = message + " " + link;
        this.title = title;
    }

    public void initShareManagerForSharingText(Activity activity, String link, String text, String title) {
        this.activity = activity;
        this.sharingVideo = false;
        this.video = null;
        this.text = text + " " + link;
        this.title = title;
    }

    /**
     * With no package names, opens the chooser; otherwise opens the first of the named apps that
     * is installed, and reports a failure when none is.
     */
    public void shareViaSocialNetworks(String... packageNames) {
        if (sharingVideo && video == null) {
            report(false, activity.getString(R.string.share_no_video));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (sharingVideo) {
            intent.setType("video/mp4");
            intent.putExtra(Intent.EXTRA_STREAM, video);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);

        if (packageNames == null || packageNames.length == 0) {
            shareStarted = true;
            activity.startActivity(Intent.createChooser(intent, title));
            return;
        }
        for (String packageName : packageNames) {
            try {
                activity.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            intent.setPackage(packageName);
            shareStarted = true;
            activity.startActivity(intent);
            return;
        }
        report(false, activity.getString(R.string.share_app_not_installed));
    }

    /**
     * Called from the sharing activity's onResume: coming back from the share app ends the share.
     */
    public void onResume() {
        if (shareStarted) {
            shareStarted = false;
            report(true, null);
        }
    }

    private void report(boolean success, String message) {
        if (activity instanceof IShareTaskStatus) {
            ((IShareTaskStatus) activity).onShareTaskFinished(success, message);
        }
    }
}
