/*
 * Lets the user pick images from the device gallery for a slideshow and hands their content URIs
 * back to the caller. Once storage permission is granted, onCreate embeds a gallery fragment whose
 * selection limit is the app's image cap minus the images already in the slideshow. The fragment
 * reports each selection change through selectedImagesChanges, which keeps the photos list and the
 * footer row of thumbnails in step. Removing a thumbnail also deselects its item in the fragment.
 * The done button turns photos into content URI strings, puts them in the "result" extra and
 * finishes with RESULT_OK; a denied permission finishes with no result.
 */
package com.ixtedex.slide.show.activity;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.ixtedex.slide.show.MasterAppCombatActivity;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.SlideshowElement;

import java.util.ArrayList;

public class ChoosePhotoActivity extends MasterAppCombatActivity implements GalleryListener {

    /**
     * Row of removable thumbnails, one per selected item; each close button's tag holds its item
     * so selectedImagesChanges can match a thumbnail to the gallery's list.
     */
    private LinearLayout footer;

    /**
     * Mirror of the gallery's current selection, replaced whole at the end of each
     * selectedImagesChanges; it must still hold the previous selection when findDifferences runs.
     */
    private ArrayList<UniversalItem> photos = new ArrayList<>();
    private ImageView done;
    /**
     * Time of the last accepted done tap, taken from elapsedRealtime, which does not jump when the
     * wall clock is changed; the starting value of 0 lets the first tap through.
     */
    private long mLastClickTime = 0;

    /**
     * Explicit intent for this screen; the caller reads the "result" string list extra from the
     * returned intent.
     */
    public static Intent getActivityIntent(Context context) {
        return new Intent(context, ChoosePhotoActivity.class);
    }
    private void findViews() {
        done = findViewById(R.id.done);
        footer = findViewById(R.id.footer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_image_activity);
        findViews();

        AdsHelper.Companion.getInstance().loadBanner(findViewById(R.id.bannerView), null);

        // The gallery and the done listener are set up only in the granted callback, so without
        // the permission the screen never shows the gallery and the done button has no listener.
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 123, getString(R.string.permission_storage), getString(R.string.no_storage_permission), new IPermissionInterface() {
            @Override
            public void permissionAllowed() {
                NativeAdsCreator.Companion.getInstance().init(ChoosePhotoActivity.this);

                // The native ad unit id is found by resource name: the helper's prefix plus
                // "adNative" names a string resource, whose value is then read by identifier, so
                // that resource must exist for every prefix.
                String adId = AdsHelper.Companion.getPrefix() + "adNative";
                adId = getString(getApplicationContext().getResources().getIdentifier(adId, "string", getPackageName()));

                // The multi-select limit leaves room for images already in the slideshow; for
                // example, if maxNumOfImages were 10 and 3 images were already placed, 7 more
                // could be picked here.
                GalleryFragment galleryFragment = new GalleryBuilder().with(ChoosePhotoActivity.this)
                        .showSelector(false)
                        .setNativeAdId(adId)
                        .setMultiSelect(UIApplication.maxNumOfImages - returnNumberOfChosenImage())
                        .setButtonSetup(new ButtonSetup(false, false, "", Color.RED, null))
                        .setType(Type.IMAGE)
                        .showFolders(false)
                        .createGalleryFragment(ChoosePhotoActivity.this);
                final FragmentManager fm = getSupportFragmentManager();
                final FragmentTransaction ft = fm.beginTransaction();
                // The fragment goes into galleryContainer, the same id that
                // onRequestPermissionsResult and the close buttons use to find it again.
                ft.replace(R.id.galleryContainer, galleryFragment);
                ft.commit();

                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignore repeated taps within one second
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        ArrayList<String> result = new ArrayList<>();
                        for (UniversalItem universalItem : photos) {
                            Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (int) ((MediaStoreImage) universalItem).getId());
                            result.add(contentUri.toString());
                        }
                        // The list is attached to the intent that launched this activity and
                        // returned through setResult.
                        Intent intent = getIntent();
                        intent.putStringArrayListExtra("result", result);
                        photos.clear();
                        footer.removeAllViews();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }

            @Override
            public void permissionDenied() {
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.galleryContainer);
        if (fragment != null)
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Adds one footer thumbnail for an item and wires its close button. Each side is
     * UIApplication.WIDTH / 5.5, truncated: a WIDTH of 1080 gives 196.36, so 196 px, plus 5 px
     * margins on every side.
     */
    private void addNewImageToList(final UniversalItem universalItem) {
        final View v = LayoutInflater.from(this).inflate(R.layout.item_selected_from_gallery, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (UIApplication.WIDTH / 5.5F), (int) (UIApplication.WIDTH / 5.5F));
        lp.setMargins(5, 5, 5, 5);
        footer.addView(v, lp);

        ImageView img = v.findViewById(R.id.img);
        ImageView closeBtn = v.findViewById(R.id.close_btn);

        Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (int) ((MediaStoreImage) universalItem).getId());

        Glide
                .with(ChoosePhotoActivity.this)
                .load(contentUri.toString())
                .into(img);
        closeBtn.setImageResource(getRes("delete_icon"));
        // The tag links the thumbnail to its item; selectedImagesChanges compares it against the
        // gallery's list to decide which thumbnails to keep.
        closeBtn.setTag(universalItem);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery is told too, or its next selectedImagesChanges call would put the
                // item back into photos.
                photos.remove(universalItem);
                footer.removeView((View) view.getParent());
                footer.invalidate();
                ((GalleryFragment) getSupportFragmentManager().findFragmentById(R.id.galleryContainer)).deselect(universalItem);
            }
        });
    }

    // Returns the single newly added item, or null if the list did not grow by exactly one
    private UniversalItem findDifferences(ArrayList<UniversalItem> universalItems, ArrayList<UniversalItem> previousList) {
        // Example: previous [A, B] and new [A, B, C]; the copy minus previous leaves [C], which is
        // returned. Growth by two or more, or any shrink, returns null, so no thumbnail is added.
        // Matching relies on UniversalItem's equals.
        if (universalItems.size() == previousList.size() + 1) {
            ArrayList<UniversalItem> differences = new ArrayList<>(universalItems);
            differences.removeAll(previousList);
            return differences.get(0);
        }
        return null;
    }

    /**
     * Counts only ImagePreview elements in the shared Slideshow; other element kinds do not count
     * toward the image cap.
     */
    private int returnNumberOfChosenImage() {
        int c = 0;

        for (SlideshowElement slideshowElement : Slideshow.getInstance().elements) {
            if (slideshowElement instanceof ImagePreview) {
                c++;
            }
        }
        return c;
    }

    @Override
    public void selectedImagesChanges(ArrayList<UniversalItem> universalItems) {
        // A deselection shrinks the list, so findDifferences returns null and no footer thumbnail
        // is added. The thumbnails of items no longer in the list are removed.
        if (photos.size() < UIApplication.maxNumOfImages) {
            UniversalItem added = findDifferences(universalItems, photos);
            if (added != null) {
                addNewImageToList(added);
            }
        }
        // Iterates from the end so that removing a child does not shift the indices still to be
        // visited.
        for (int i = footer.getChildCount() - 1; i >= 0; i--) {
            if (!universalItems.contains(footer.getChildAt(i).findViewById(R.id.close_btn).getTag()))
                footer.removeViewAt(i);
        }
        // photos is replaced only after the diff and the cleanup, because findDifferences needs
        // the old selection.
        photos.clear();
        photos.addAll(universalItems);
    }

    @Override
    public void maxSelectionReached() {
        new AlertDialog.Builder(ChoosePhotoActivity.this).setTitle(getString(R.string.alert_title_alert)).setMessage(getString(R.string.too_many_images))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void singleImageSelected(UniversalItem universalItem) {

    }

    @Override
    public void selectionDone(ArrayList<UniversalItem> universalItems) {

    }

    @Override
    public void customItemSelected(CustomItem customItem) {

    }
}
