/*
 * Shows a gallery fragment for picking several images, mirrors the current selection in photos and
 * in a footer of thumbnails, and hands the picked images to EditorActivity. All setup beyond the
 * layout, ads and loader waits for the storage permission, and a denial finishes the activity. The
 * gallery reports each selection change through selectedImagesChanges, and a thumbnail's close
 * button removes its item both here and in the gallery. The create button sends the selection as
 * content URIs, possibly after an interstitial, then clears photos and the footer. The editor's
 * result releases the gallery's selection, and onResume rebuilds the gallery when
 * Constants.backFromFinish is set.
 */
package com.ixtedex.slide.show.activity;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.example.webelinxgallerylib.controllers.GalleryBuilder;
import com.example.webelinxgallerylib.data.ButtonSetup;
import com.example.webelinxgallerylib.data.CustomItem;
import com.example.webelinxgallerylib.data.MediaStoreImage;
import com.example.webelinxgallerylib.data.Type;
import com.example.webelinxgallerylib.data.UniversalItem;
import com.example.webelinxgallerylib.fragments.GalleryFragment;
import com.example.webelinxgallerylib.fragments.GalleryListener;
import com.example.webelinxgallerylibext.utils.NativeAdsCreator;
import com.library.ads.AdsHelper;
import com.library.utils.LoaderHelper;
import com.ixtedex.slide.show.MasterAppCombatActivity;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.helpers.Constants;
import com.start.application.basemodule.ads.IAdsListener;
import com.start.application.basemodule.utils.LoaderBase;

import java.util.ArrayList;
import java.util.Random;

public class NewGalleryActivity extends MasterAppCombatActivity implements GalleryListener {

    /**
     * Static, so it holds the Roboto Bold face loaded by the most recent onCreate.
     */
    public static Typeface typeface;
    /**
     * Copy of the gallery's latest selection. Each footer thumbnail's close button is tagged with
     * one of these items.
     */
    private ArrayList<UniversalItem> photos = new ArrayList<>();
    private static final int EDITOR_CODE = 3596;
    private LinearLayout footer;
    private ImageView createVideo;
    private Fragment fragment = null;
    /**
     * Time of the last accepted create click, in elapsedRealtime milliseconds. Starting at 0 lets
     * the first click through.
     */
    private long mLastClickTime = 0;

    private void findViews() {
        footer = findViewById(R.id.footer);
        createVideo = findViewById(R.id.createVideo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_gallery);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        findViews();
        // The permission request code is 123. The gallery and the create button are set up only
        // once permission is granted.
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 123, getString(R.string.permission_storage), getString(R.string.no_storage_permission), new IPermissionInterface() {
            @Override
            public void permissionAllowed() {
                NativeAdsCreator.Companion.getInstance().init(NewGalleryActivity.this);
                initGallery();
                createVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks less than 1000 ms after the last accepted one are ignored. After
                        // an accepted click at 5000, a click at 5600 is dropped, while one at 6000
                        // passes.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        // An empty selection only shows an alert and never opens the editor.
                        if (photos.size() == 0) {
                            new AlertDialog.Builder(NewGalleryActivity.this)
                                    .setTitle(getString(R.string.alert_title_alert))
                                    .setMessage(getString(R.string.no_images))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        } else {
                            // createVideoInterstitialFrequency acts as a percentage against a draw
                            // from 0 to 99, so a value of 30 tries an ad on 30 of the 100 draws.
                            // showAd is called only when the draw passes. If it returns true, the
                            // editor opens from interstitialClosed; otherwise it opens at once.
                            if (getResources().getInteger(R.integer.createVideoInterstitialFrequency) > new Random().nextInt(100)&&
                                    AdsHelper.Companion.getInstance().showAd("click", new IAdsListener() {
                                        @Override
                                        public void interstitialLoaded(String adType) {

                                        }

                                        @Override
                                        public void interstitialClosed(String adType) {
                                            setCreateVideoButton();
                                        }

                                        @Override
                                        public void interstitialError(String adType) {

                                        }
                                    })) {
                                // the ad is shown; the editor opens once it is closed
                            } else {
                                setCreateVideoButton();
                            }
                        }
                    }
                });
            }

            @Override
            public void permissionDenied() {
                finish();
            }
        });
        if (getString(R.string.adMobBannerGalleryActivity).equalsIgnoreCase("ON")) {
            AdsHelper.Companion.getInstance().loadBanner(findViewById(R.id.bannerView), null);
        }
        // A loader with the splash image is shown over the content view, and its finish callback
        // does nothing.
        new LoaderHelper(this, findViewById(android.R.id.content), BitmapFactory.decodeResource(getResources(),
                R.drawable.loading_splash), 10000, LoaderBase.ProgressType.MIX, new LoaderBase.IPublicLoaderListener() {
            @Override
            public void onLoaderFinished() {
            }
        }).showLoader();
    }

    private void initGallery() {
        String nativePluginsPrefix = AdsHelper.Companion.getPrefix();
        // The native ad id comes from a string resource named by the ads prefix plus adNative. It
        // is looked up even when native ads are off, so that resource must exist or getString
        // throws.
        String nativeAdId = getString(getApplicationContext().getResources().getIdentifier(nativePluginsPrefix + "adNative", "string", getPackageName()));
        // The two builders match except that only this one sets the native ad id. Selection is
        // capped at UIApplication.maxNumOfImages.
        if (getResources().getBoolean(R.bool.native_ad_Gallery)) {
            fragment = new GalleryBuilder()
                    .with(this)
                    .showSelector(false)
                    .setNativeAdId(nativeAdId)
                    .setMultiSelect(UIApplication.maxNumOfImages)
                    .setButtonSetup(new ButtonSetup(false, false, "", Color.RED, null))
                    .setType(Type.IMAGE)
                    .showFolders(false)
                    .createGalleryFragment(this);
        } else {
            fragment = new GalleryBuilder()
                    .with(this)
                    .showSelector(false)
                    .setMultiSelect(UIApplication.maxNumOfImages)
                    .setButtonSetup(new ButtonSetup(false, false, "", Color.RED, null))
                    .setType(Type.IMAGE)
                    .showFolders(false)
                    .createGalleryFragment(this);

        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace puts the new fragment in place of any earlier one, which is how onResume
        // rebuilds the gallery.
        fragmentTransaction.replace(R.id.galleryContainer, fragment);
        fragmentTransaction.commit();
    }


    private void setCreateVideoButton() {
        ArrayList<String> selectedPhotos = new ArrayList<>();
        for (UniversalItem item : photos) {
            Uri data = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (int) ((MediaStoreImage) item).getId());
            selectedPhotos.add(data.toString());
        }
        Intent i = new Intent(NewGalleryActivity.this, EditorActivity.class);
        i.putStringArrayListExtra("result", selectedPhotos);
        startActivityForResult(i, EDITOR_CODE);
        // photos and the footer are cleared right after the editor starts; the gallery's own
        // selection is released in onActivityResult.
        photos.clear();
        footer.removeAllViews();
    }

    private void addNewImageToList(final UniversalItem universalItem) {
        final View item = LayoutInflater.from(NewGalleryActivity.this).inflate(R.layout.item_selected_from_gallery, null);
        // Thumbnails are squares with a side of WIDTH / 5.5, for example 1080 / 5.5 = 196 pixels,
        // with 5-pixel margins.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams((int) (UIApplication.WIDTH / 5.5f), (int) (UIApplication.WIDTH / 5.5f));
        layoutParam.setMargins(5, 5, 5, 5);
        footer.addView(item, layoutParam);
        ImageView img = item.findViewById(R.id.img);
        ImageView closeBtn = item.findViewById(R.id.close_btn);
        Uri data = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (int) ((MediaStoreImage) universalItem).getId());
        Glide.with(NewGalleryActivity.this).load(data.toString()).into(img);
        closeBtn.setImageResource(getRes("delete_icon"));
        // The tag ties the thumbnail to its item, so selectedImagesChanges can find thumbnails
        // whose item has left the selection.
        closeBtn.setTag(universalItem);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photos.remove(universalItem);
                footer.removeView((View) v.getParent());
                footer.invalidate();
                // The gallery is told too, or its next change would put the item back into photos.
                ((GalleryFragment) fragment).deselect(universalItem);
            }
        });
    }

    /**
     * When newList is exactly one longer, returns the item of newList that is missing from
     * oldList, compared with equals through removeAll. Any other size difference gives null.
     */
    private UniversalItem findDifferences(ArrayList<UniversalItem> newList, ArrayList<UniversalItem> oldList) {
        if (newList.size() == oldList.size() + 1) {
            ArrayList<UniversalItem> temp = new ArrayList<>(newList);
            temp.removeAll(oldList);
            return temp.get(0);
        }
        return null;
    }

    @Override
    public void selectedImagesChanges(ArrayList<UniversalItem> list) {
        // Only growth by one adds a thumbnail, and thumbnails of items no longer in the list are
        // removed. In either case photos is then replaced by the gallery's list.
        if (list.size() == photos.size() + 1) {
            addNewImageToList(findDifferences(list, photos));
        }
        // Walks the children from the end, so removing one does not shift the indexes still to be
        // checked.
        for (int i = footer.getChildCount() - 1; i >= 0; i--) {
            if (!list.contains(footer.getChildAt(i).findViewById(R.id.close_btn).getTag()))
                footer.removeViewAt(i);
        }
        photos.clear();
        photos.addAll(list);

    }

    @Override
    public void maxSelectionReached() {
        new AlertDialog.Builder(NewGalleryActivity.this)
                .setTitle(getString(R.string.alert_title_alert))
                .setMessage(getString(R.string.too_many_images))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the rebuild, so each time it is set causes one rebuild.
        if (Constants.getInstance().backFromFinish) {
            Constants.getInstance().backFromFinish = false;
            initGallery();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the editor releases the gallery's selection, whatever the result code.
        if (requestCode == EDITOR_CODE) {
            if (fragment != null && fragment.isAdded()) {
                ((GalleryFragment) fragment).release();
            }
        }
    }

    @Override
    public void selectionDone(ArrayList<UniversalItem> arrayList) {

    }

    @Override
    public void customItemSelected(CustomItem customItem) {

    }

    @Override
    public void singleImageSelected(UniversalItem universalItem) {

    }
}
