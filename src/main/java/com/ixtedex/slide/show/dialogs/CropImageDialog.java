/*
 * A dialog for choosing the background drawn behind one image preview and the image's scale inside
 * a square frame. On the first window focus the CropArea gets its measured size, the filtered
 * bitmap and the current background, and InitTask builds the choices: one blur, one per slideshow
 * filter and one per color from bg_colors, shown in a horizontal list whose clicks update the
 * preview at once. Close restores the background and scale captured in the constructor. Done opens
 * a WarningDialog whose choice either runs SaveTask to give every ImagePreview in the Slideshow
 * the selected background, or applies scale and background to this image only.
 */
package com.ixtedex.slide.show.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.adapters.CropImageAdapter;
import com.ixtedex.slide.show.customComponents.CropArea;
import com.ixtedex.slide.show.models.BackgroundImage;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.SlideshowElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CropImageDialog extends Dialog
{

    private ImageView close;
    private ImageView done;
    private CropArea imagePreview;
    private RecyclerView cropBackGroundList;
    private CropImageAdapter mCropImageAdapter;
    private ProgressBar progress;
    /**
     * Snapshot of the preview's background and scale at construction, restored by the close button
     * because list clicks change the preview directly.
     */
    private BackgroundImage lastBackground;
    private float lastScale;
    /**
     * Background picked in the list, starting as the preview's own; SaveTask and the single-image
     * choice both apply it.
     */
    private BackgroundImage currentSelected;

    private void findViews()
    {
        close = findViewById(R.id.close);

        done = findViewById(R.id.done);
        imagePreview = findViewById(R.id.imagePreview);
        cropBackGroundList = findViewById(R.id.cropBackGroundList);
        progress = findViewById(R.id.progress);
    }

    /**
     * Limits the size-dependent setup in onWindowFocusChanged to the first focus.
     */
    boolean firstInit = true;
    private ArrayList<BackgroundImage> mBackgroundImages = new ArrayList<>();
    private ImagePreview currentImagePreview;
    private Activity mContext;

    public CropImageDialog(Activity context, ImagePreview preview)
    {
        super(context, R.style.Dialog);
        currentImagePreview = preview;
        lastBackground= currentImagePreview.mBackgroundImage;
        lastScale = currentImagePreview.scale;

        this.mContext = context;
        currentSelected = preview.mBackgroundImage;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crop_image);
        findViews();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                currentImagePreview.mBackgroundImage=lastBackground;
                currentImagePreview.scale=lastScale;
                dismiss();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The dismiss listener is attached after show(), which works because it is only
                // needed when the warning dialog closes.
                WarningDialog warningDialog = new WarningDialog(mContext, WarningDialog.CROP);
                warningDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                warningDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                warningDialog.show();

                warningDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // choice is set by WarningDialog: 1 applies the background to every image,
                        // 2 applies the crop to this one. Any other value leaves this dialog open
                        // with the preview changes still in place.
                        switch (((WarningDialog)dialog).choice)
                        {
                            // apply the selected background to every image
                            case 1:
                                new SaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
                                break;

                            // apply the crop to the current image only
                            case 2:
                                // Scale is stored relative to the CropArea's minimum scale; a
                                // static lastScaleX of 1.5 with minScale 0.75 stores 2.0.
                                currentImagePreview.scale=CropArea.lastScaleX/imagePreview.minScale;
                                currentImagePreview.mBackgroundImage=currentSelected;

                                // Rebuilds the image's square bitmap so the new background and
                                // scale take effect before closing.
                                currentImagePreview.generateSquareBitmap(currentImagePreview.getBitmapWithFilterApplied(),mContext);
                                dismiss();


                                break;

                        }
                    }
                });

            }
        });

    }

    /**
     * The adapter exists only once InitTask has reached onPostExecute, hence the null check before
     * clearing its data.
     */
    @Override
    public void dismiss()
    {
        super.dismiss();
        if(mCropImageAdapter!=null)
        {
            mCropImageAdapter.clearData();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);


        if(firstInit)
        {
            firstInit = false;
            // Width and height are only known after layout, which is why this setup waits for
            // window focus instead of onCreate.
            imagePreview.myWidth = imagePreview.getWidth();
            imagePreview.myHeight = imagePreview.getHeight();

            imagePreview.addImage(currentImagePreview.getBitmapWithFilterApplied(),1,currentImagePreview.scale);
            imagePreview.setBackground(new BitmapDrawable(getBackgroundImage(currentImagePreview.getBitmapWithFilterApplied(), mContext, currentImagePreview.mBackgroundImage)));

            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
        }
    }

    /**
     * Chooses how the background is drawn from myType: 0 fills with the color, 2 or a null
     * background gives the blurred image at radius 25, and any other type applies the background's
     * filter to the image.
     */
    public static Bitmap getBackgroundImage(Bitmap bitmapWithFilter, Context context, BackgroundImage mBackgroundImage)
    {
        if(mBackgroundImage!=null&&mBackgroundImage.myType!= 2)
        {
            if(mBackgroundImage.myType==0)
            {
                return mBackgroundImage.getBitmapByColor(bitmapWithFilter,mBackgroundImage.color);
            }else
                return mBackgroundImage.getBitmapWithFilter(bitmapWithFilter,mBackgroundImage.filter,context);
        }else
        {
            // blur image 25
          return   BackgroundImage.blurImage(context, bitmapWithFilter, 25);
        }
    }


    /**
     * Builds the background choices off the UI thread, showing the progress bar meanwhile.
     */
    public class InitTask  extends AsyncTask<Boolean, Integer, Boolean>
    {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans)
        {
            // The list is cleared so a repeated run does not duplicate entries; its order (blur,
            // filters, colors) is what list positions index into.
            mBackgroundImages.clear();
            // Filters are set up first so the loop below can read Slideshow.filters.
            Slideshow.getInstance().initFilters(mContext);
            BackgroundImage blurImage = new BackgroundImage(2);

            mBackgroundImages.add(blurImage);
            for (int i=0;i< Slideshow.getInstance().filters.size();i++)
            {
                BackgroundImage backgroundImage = new BackgroundImage(1);
                backgroundImage.filter= Slideshow.getInstance().filters.get(i);
                mBackgroundImages.add(backgroundImage);
            }
            List<String> bgColors = Arrays.asList(mContext.getResources().getStringArray(R.array.bg_colors));
            for (int i=0;i<bgColors.size();i++)
            {
                BackgroundImage colorImage = new BackgroundImage(0);
                // Each bg_colors entry must be a string Color.parseColor accepts, such as #RRGGBB,
                // or parsing throws and the task fails.
                colorImage.color=Color.parseColor(bgColors.get(i));
                mBackgroundImages.add(colorImage);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progress.setVisibility(View.GONE);
            cropBackGroundList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

            // The adapter is made here, after layout, because it takes the list's measured height;
            // a click sets currentSelected and redraws the preview background.
            mCropImageAdapter = new CropImageAdapter(mContext, cropBackGroundList.getHeight(), mBackgroundImages, new CropImageAdapter.IOnFilterClickListener() {
                @Override
                public void onFilterClick(int position) {
                    BackgroundImage filter = mBackgroundImages.get(position);
                    currentSelected=filter;
                    currentImagePreview.mBackgroundImage=filter;
                    imagePreview.setBackground(new BitmapDrawable(getBackgroundImage(currentImagePreview.getBitmapWithFilterApplied(), mContext,filter)));
                }
            },currentImagePreview);

            cropBackGroundList.setAdapter(mCropImageAdapter);


        }
    }

    /**
     * Applies the selected background to all slideshow images off the UI thread, then closes the
     * dialog.
     */
    public class SaveTask  extends AsyncTask<Boolean, Integer, Boolean>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);

        }

        @Override
        protected Boolean doInBackground(Boolean... booleans)
        {


            for (SlideshowElement slideshowElement:Slideshow.getInstance().elements)
            {
                if (slideshowElement instanceof ImagePreview) {
                    ImagePreview imagePreview = (ImagePreview) slideshowElement;
                    // Each image gets its own copy of the selection, so no two images share one
                    // BackgroundImage; with no selection the background is null and is drawn
                    // blurred.
                    imagePreview.mBackgroundImage= currentSelected == null ? null : currentSelected.copy();
                    imagePreview.generateSquareBitmap(imagePreview.getBitmapWithFilterApplied(),mContext);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progress.setVisibility(View.GONE);

            // The dialog closes only after every image's square bitmap has been regenerated.
            dismiss();
        }
    }

}
