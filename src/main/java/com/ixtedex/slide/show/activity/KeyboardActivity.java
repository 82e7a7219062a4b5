/*
 * Lets the user type one line of text over the currently selected slideshow image, style it
 * through the KeyboardController widget, and turn that text into a cropped bitmap. onCreate binds
 * the views, sets up the controller's fonts, colors and backgrounds, and shows the selected
 * ImagePreview bitmap as the preview. The controller reports keys, fonts, colors, opacity, outline
 * and alignment through the IKeyboardController callbacks, which restyle editText. colorSelected
 * and the opacity callback refresh the shared textOptions field, which the outline callback needs.
 * On confirm, the text options and a bitmap of editText, cropped by getMaskBorder and
 * getCroppedBitmap, are stored in the Constants singleton before the activity finishes.
 */
package com.ixtedex.slide.show.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.petarljubic.keyboardcontroller.KeyboardController;
import com.library.ads.AdsHelper;
import com.ixtedex.slide.show.MasterActivity;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.adapters.SlideshowAdapter;
import com.ixtedex.slide.show.customComponents.MyTextView;
import com.ixtedex.slide.show.customComponents.SquareImageView;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;

import java.util.ArrayList;
import java.util.Arrays;

public class KeyboardActivity extends MasterActivity implements KeyboardController.IKeyboardController {

    @BindView(R.id.keyboardController)
    KeyboardController keyboardController;
    @BindView(R.id.preview)
    SquareImageView preview;
    @BindView(R.id.editText)
    MyTextView editText;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.check)
    ImageView check;
    /**
     * Crop edges in the order left, top, right, bottom. getMaskBorder fills them and
     * getCroppedBitmap reads them, and the field keeps the last scan's values after the call.
     */
    public int[] leftTopRightBottom = new int[4];

    public static Intent getIntent(Context context) {
        return new Intent(context, KeyboardActivity.class);
    }

    /**
     * Latest options read from the controller. It stays null until colorSelected or
     * opacitySeekBarProgressChangedByUser runs, and until then
     * outlineySeekBarProgressChangedByUser ignores outline changes.
     */
    KeyboardController.TextOptions textOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard);

        ButterKnife.bind(this);

        ViewGroup root = findViewById(android.R.id.content);
        // The controller gets the first child of the content frame, which is the root view
        // inflated from activity_keyboard.
        keyboardController.setRootView(root.getChildAt(0));
        // The list starts with the three style entries, followed by every name in R.array.fonts in
        // resource order.
        ArrayList<String> fonts = new ArrayList<>();
        fonts.add("normal");
        fonts.add("bold");
        fonts.add("italic");
        String[] allTTFs = getResources().getStringArray(R.array.fonts);
        fonts.addAll(Arrays.asList(allTTFs));
        keyboardController.setFonts(fonts);
        keyboardController.fontPreviewColor = ContextCompat.getColor(this, R.color.fontPreviewColor);
        keyboardController.fontSelectedColor = ContextCompat.getColor(this, R.color.fontSelectedColor);
        keyboardController.fontSelectedBackgroundColor = ContextCompat.getColor(this, R.color.fontSelectedBackgroundColor);

        // Drawables are resolved by name at runtime, and getIdentifier gives 0 when a name does
        // not exist. Passing 0 to textOption6 leaves it without an image.
        keyboardController.textOption1.setImageResource(getResources().getIdentifier("edit_icon", "drawable", getPackageName()));
        keyboardController.textOption6.setImageResource(0);
        keyboardController.outlineSlider.setBackgroundResource(getResources().getIdentifier("main_menu_bg", "drawable", getPackageName()));
        keyboardController.opacitySlider.setBackgroundResource(getResources().getIdentifier("main_menu_bg", "drawable", getPackageName()));
        keyboardController.textOptionsContainer.setBackgroundResource(getResources().getIdentifier("main_menu_bg", "drawable", getPackageName()));
        keyboardController.textLayout.setBackgroundResource(getResources().getIdentifier("text_editor_bg", "drawable", getPackageName()));
        // Precondition: the slideshow element at SlideshowAdapter.currentSelected must be an
        // ImagePreview, or this cast throws ClassCastException.
        Bitmap finalBitmap = ((ImagePreview) Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected)).bitmap;
        preview.setImageBitmap(finalBitmap);
        // The text size is a tenth of the screen width stored in UIApplication; a width of 1080
        // gives 108.
        int ti = (int) (UIApplication.WIDTH / 10f);
        editText.setTextSize(ti);
        editText.setMaxLines(1);
        editText.setTextColor(Color.WHITE);
        editText.setStroke(2, Color.WHITE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports RESULT_CANCELED and goes through onBackPressed, which also hides
                // the soft keyboard.
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                // Left gravity puts the text against the left edge, because the crop later keeps
                // columns from 1 up to the rightmost visible pixel.
                editText.setGravity(Gravity.LEFT);
                editText.invalidate();
                Handler handler = new Handler();
                // The capture runs 200 ms later rather than at once, after the gravity change has
                // had a chance to be laid out and drawn. finish only happens inside this runnable.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Constants.getInstance().mTextOptions = keyboardController.getAllTextOptions();
                        // Empty text stores a null bitmap instead of capturing an empty view.
                        if (editText.getText().length() > 0) {
                            Constants.getInstance().currentTextBitmap = getMaskBorder(loadBitmapFromView(editText));
                        } else {
                            Constants.getInstance().currentTextBitmap = null;
                        }
                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        finish();
                    }
                }, 200);
            }
        });
        // The banner loads only when the string resource reads ON, in any letter case.
        if (getString(R.string.adMobBannerKeyboardActivity).equalsIgnoreCase("ON")) {
            AdsHelper.Companion.getInstance().loadBanner(findViewById(R.id.bannerView), null);
        }
    }

    /**
     * Returns null when the view has no size yet. Otherwise it lays the view out at its own size
     * from 0,0 and draws it into an ARGB_8888 bitmap, so areas the view leaves undrawn keep alpha
     * 0, which getMaskBorder treats as empty.
     */
    public Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = null;
        if (w > 0 && h > 0) {
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            v.layout(0, 0, v.getWidth(), v.getHeight());
            v.draw(c);
        }
        return bmp;
    }


    // Finds the right, top and bottom edges of the visible pixels and crops the bitmap to them.
    public Bitmap getMaskBorder(Bitmap source) {

        // A fresh array on each call keeps edges from a previous capture out. A null source
        // returns null and leaves all four values at 0.
        leftTopRightBottom = new int[4];
        if (source == null) {
            return source;
        }

        int height = source.getHeight();
        int width = source.getWidth();
        // Pixels are stored row by row, so in a 100-pixel-wide bitmap, row 5 column 80 sits at
        // index 5 * 100 + 80 = 580.
        int[] pixels = new int[height * width];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

        // top starts past the last row and bottom at 0, so the first visible pixel moves both. If
        // nothing is visible they stay at height and 0.
        int top = height;
        int bottom = 0;
        boolean right = false;

        // Columns are scanned from right to left, so the first column holding any pixel with
        // nonzero alpha becomes the right edge. Every visible pixel in every column still updates
        // top and bottom.
        for (int w = width - 1; w >= 0; w--) {
            for (int h = 0; h < height; h++) {
                int index = h * width + w;
                if (Color.alpha(pixels[index]) > 0) {
                    if (!right) {
                        leftTopRightBottom[2] = w;
                        right = true;
                    }
                    if (h < top) {
                        top = h;
                    }
                    if (h > bottom) {
                        bottom = h;
                    }
                }
            }
        }
        leftTopRightBottom[1] = top;
        // The left edge is fixed at column 1 rather than scanned.
        leftTopRightBottom[0] = 1;
        leftTopRightBottom[3] = bottom;

        return getCroppedBitmap(source);
    }

    /**
     * Crops to the edges that getMaskBorder left in leftTopRightBottom, so it must run after that
     * scan. Width is right minus left plus one and height is bottom minus top plus one, so the
     * last visible column and row stay. For example, a 100x40 bitmap with visible pixels up to
     * column 80 in rows 5 to 30 gives createBitmap(source, 1, 5, 80, 26).
     */
    Bitmap getCroppedBitmap(Bitmap bitmap) {

        int rectLeft = leftTopRightBottom[0];
        int rectTop = leftTopRightBottom[1];
        int rectRight;
        // An edge past the bitmap is clamped, so the size runs from the stored left or top to the
        // bitmap's far side.
        if (leftTopRightBottom[2] > bitmap.getWidth()) {
            rectRight = bitmap.getWidth() - leftTopRightBottom[0];
        } else {
            rectRight = leftTopRightBottom[2] - leftTopRightBottom[0] + 1;
        }
        int rectBottom;
        if (leftTopRightBottom[3] > bitmap.getHeight()) {
            rectBottom = bitmap.getHeight() - leftTopRightBottom[1];
        } else {
            rectBottom = leftTopRightBottom[3] - leftTopRightBottom[1] + 1;
        }
        // Any rectangle that falls outside the bitmap or is empty returns the source uncropped. A
        // fully transparent bitmap ends here because its width works out to 0 - 1 + 1.
        if (rectTop + rectBottom > bitmap.getHeight() || rectLeft + rectRight > bitmap.getWidth() || rectBottom <= 0 || rectRight <= 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, rectLeft, rectTop, rectRight, rectBottom);
    }

    @Override
    protected void onFirstInit() {
        super.onFirstInit();
        // Opens the keyboard together with all text options 300 ms after MasterActivity's
        // first-init step.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                keyboardController.openKeyboardAndAllTextOptions(true);
            }
        }, 300);
    }

    @Override
    public void onKeyboardUp() {
        Log.i("", "Proba");
        keyboardController.hiddenEdit.requestFocus();
    }

    @Override
    public void onKeyboardAndOptionsClose() {

    }

    @Override
    public void onKeyboardWithoutOptionsClose() {

    }

    @Override
    public void keyPressed(String stringValue) {
        // Replaces the whole displayed text with the given value rather than appending a
        // character.
        editText.setText(stringValue);
    }

    @Override
    public void opacitySeekBarProgressChangedProgrammaticaly(float opacityPercent, KeyboardController.ColorType type) {

    }

    @Override
    public void fontSelected(String stringValue) {

    }

    @Override
    public void colorSelected(int color, KeyboardController.ColorType type) {
        // Options are read fresh and kept in textOptions, which
        // outlineySeekBarProgressChangedByUser uses later.
        textOptions = keyboardController.getAllTextOptions();
        // An opacity from 0 to 1 becomes an alpha byte capped at 255; 0.5 gives (int) 127.5 = 127,
        // or 0x7F.
        int op = (int) Math.min(255, textOptions.textOpacity * 255);
        // The incoming alpha is dropped and only red, green and blue are kept. For 0x80FF0000 at
        // opacity 0.5 the result is 0x7FFF0000.
        color = ((color >> 16) & 0xFF) << 16 |
                ((color >> 8) & 0xFF) << 8 |
                (color & 0xFF);
        int o = op & 0xFF;
        o = o << 24;
        color |= o;
        if (type == KeyboardController.ColorType.FONT_COLOR) {
            textOptions.textColor = color;
            editText.setTextColor(color);
            editText.invalidate();
        } else {
            // The outline color takes the outline opacity instead; with outlineOpacity 1 the alpha
            // byte is 0xFF.
            int op2 = (int) Math.min(255, textOptions.outlineOpacity * 255);
            op2 = op2 & 0xFF;
            op2 = op2 << 24;
            // the outline keeps the RGB part and uses its own opacity
            color = (color & 0x00FFFFFF) | op2;

            textOptions.outlineColor = color;
            // The stroke width passed here is outlineWidth multiplied by 20.
            editText.setStroke(textOptions.outlineWidth * 20, textOptions.outlineColor);
            editText.invalidate();
        }
    }

    @Override
    public void outlineySeekBarProgressChangedProgrammaticaly(float outlineValue, KeyboardController.ColorType type) {

    }

    @Override
    public void opacitySeekBarProgressChangedByUser(int opacityPercent, KeyboardController.ColorType type) {
        // This ignores opacityPercent: it re-reads the options and reapplies the stored text or
        // outline color.
        textOptions = keyboardController.getAllTextOptions();
        if (type == KeyboardController.ColorType.FONT_COLOR) {
            editText.setTextColor(textOptions.textColor);
        } else {
            editText.setStroke(textOptions.outlineWidth * 20, textOptions.outlineColor);
            editText.invalidate();
        }

    }

    @Override
    public void outlineySeekBarProgressChangedByUser(float outlineValue, KeyboardController.ColorType type) {
        if (type == KeyboardController.ColorType.OUTLINE) {
            // Nothing changes until an earlier color or opacity callback has filled textOptions.
            if (textOptions != null) {
                // The slider value is multiplied by 20 into outlineWidth and passed to setStroke
                // unchanged; a value of 0.25 gives 5.
                textOptions.outlineWidth = outlineValue * 20;
                editText.setStroke(textOptions.outlineWidth, textOptions.outlineColor);
                editText.invalidate();
            }

        }
    }

    @Override
    public void onPositionChanged(int position) {
        // Positions 0, 1 and 2 select left, center and right alignment. Any other value leaves the
        // gravity as it was.
        switch (position) {
            case 0:
                editText.setGravity(Gravity.LEFT);
                break;
            case 1:
                editText.setGravity(Gravity.CENTER);
                break;
            case 2:
                editText.setGravity(Gravity.RIGHT);
                break;
        }
    }

    @Override
    public void fontSelected(KeyboardController.FontItem fontItem) {
        editText.setTypeface(fontItem.typeface);
    }

    @Override
    public void keyboardMaxChanged(int heightDifference) {
        // Sets the top of editText to half of the screen height minus heightDifference; a height
        // of 1920 and a difference of 800 give 560.
        float ty = (UIApplication.HEIGHT - heightDifference) / 2f;
        editText.setY(ty);
    }

    @Override
    public void onBackPressed() {
        // The soft keyboard is hidden from whichever view has focus before the inherited back
        // handling runs.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        super.onBackPressed();
    }
}
