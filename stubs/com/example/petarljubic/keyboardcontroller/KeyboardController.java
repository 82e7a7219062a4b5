/*
 * Stands in for the outside text keyboard library com.example.petarljubic.keyboardcontroller,
 * which can't be had: a small working replacement with the fields, types and callbacks that
 * KeyboardActivity uses. A hidden EditText takes the typing; plain controls pick the font, the
 * text or outline colour, its opacity, the outline width and the alignment, and report each choice
 * to the IKeyboardController activity the view sits in.
 */
package com.example.petarljubic.keyboardcontroller;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class KeyboardController extends LinearLayout {

    public interface IKeyboardController {
        void onKeyboardUp();

        void onKeyboardAndOptionsClose();

        void onKeyboardWithoutOptionsClose();

        void keyPressed(String stringValue);

        void opacitySeekBarProgressChangedProgrammaticaly(float opacityPercent, ColorType type);

        void fontSelected(String stringValue);

        void colorSelected(int color, ColorType type);

        void outlineySeekBarProgressChangedProgrammaticaly(float outlineValue, ColorType type);

        void opacitySeekBarProgressChangedByUser(int opacityPercent, ColorType type);

        void outlineySeekBarProgressChangedByUser(float outlineValue, ColorType type);

        void onPositionChanged(int position);

        void fontSelected(FontItem fontItem);

        void keyboardMaxChanged(int heightDifference);
    }

    public enum ColorType {FONT_COLOR, OUTLINE}

    /**
     * The choices so far. Opacities and the outline width run 0..1; the colours carry their
     * opacity as alpha; mPosition is 0 left, 1 centre, 2 right.
     */
    public static class TextOptions {
        public int textColor = Color.WHITE;
        public int outlineColor = Color.WHITE;
        public float textOpacity = 1f;
        public float outlineOpacity = 1f;
        public float outlineWidth = 0.1f;
        public int mPosition = 1;

        TextOptions copy() {
            TextOptions o = new TextOptions();
            o.textColor = textColor;
            o.outlineColor = outlineColor;
            o.textOpacity = textOpacity;
            o.outlineOpacity = outlineOpacity;
            o.outlineWidth = outlineWidth;
            o.mPosition = mPosition;
            return o;
        }
    }

    public static class FontItem {
        public String name;
        public Typeface typeface;
    }

    private static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFE53935, 0xFFFB8C00,
            0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA};
    private static final String[] ALIGNMENTS = {"Left", "Centre", "Right"};

    public int fontPreviewColor = Color.WHITE;
    public int fontSelectedColor = Color.BLACK;
    public int fontSelectedBackgroundColor = Color.YELLOW;
    public ImageView textOption1;
    public ImageView textOption6;
    public SeekBar outlineSlider;
    public SeekBar opacitySlider;
    public LinearLayout textOptionsContainer;
    public LinearLayout textLayout;
    public EditText hiddenEdit;

    private final TextOptions options = new TextOptions();
    private final ArrayList<FontItem> fontItems = new ArrayList<>();
    private final LinearLayout fontList;
    private final TextView colorTypeButton;
    private ColorType colorType = ColorType.FONT_COLOR;
    private int selectedFont;
    private int keyboardMax;

    public KeyboardController(Context context) {
        this(context, null);
    }

    public KeyboardController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);

        hiddenEdit = new EditText(context);
        hiddenEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        hiddenEdit.setAlpha(0f);
        hiddenEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener() != null)
                    listener().keyPressed(s.toString());
            }
        });
        addView(hiddenEdit, new LayoutParams(1, 1));

        textOptionsContainer = new LinearLayout(context);
        textOptionsContainer.setGravity(Gravity.CENTER_VERTICAL);
        textOption1 = new ImageView(context);
        textOption1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openKeyboardAndAllTextOptions(true);
            }
        });
        textOptionsContainer.addView(textOption1, new LayoutParams(pad * 8, pad * 8));
        for (int i = 0; i < ALIGNMENTS.length; i++) {
            final int position = i;
            textOptionsContainer.addView(button(ALIGNMENTS[i], new OnClickListener() {
                @Override
                public void onClick(View v) {
                    options.mPosition = position;
                    if (listener() != null)
                        listener().onPositionChanged(position);
                }
            }), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        colorTypeButton = button("Text colour", new OnClickListener() {
            @Override
            public void onClick(View v) {
                colorType = colorType == ColorType.FONT_COLOR ? ColorType.OUTLINE : ColorType.FONT_COLOR;
                colorTypeButton.setText(colorType == ColorType.FONT_COLOR ? "Text colour" : "Outline colour");
                syncSliders();
            }
        });
        textOptionsContainer.addView(colorTypeButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.4f));
        textOption6 = new ImageView(context);
        textOption6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                textLayout.setVisibility(GONE);
                if (listener() != null)
                    listener().onKeyboardAndOptionsClose();
            }
        });
        textOptionsContainer.addView(textOption6, new LayoutParams(pad * 8, pad * 8));
        addView(textOptionsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        textLayout.setPadding(pad, pad, pad, pad);
        HorizontalScrollView fontScroll = new HorizontalScrollView(context);
        fontList = new LinearLayout(context);
        fontScroll.addView(fontList);
        textLayout.addView(fontScroll);

        LinearLayout colors = new LinearLayout(context);
        for (final int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (colorType == ColorType.FONT_COLOR)
                        options.textColor = withAlpha(color, options.textOpacity);
                    else
                        options.outlineColor = withAlpha(color, options.outlineOpacity);
                    if (listener() != null)
                        listener().colorSelected(color, colorType);
                }
            });
            LayoutParams lp = new LayoutParams(0, pad * 6, 1);
            lp.setMargins(pad / 2, pad, pad / 2, pad);
            colors.addView(swatch, lp);
        }
        textLayout.addView(colors);

        opacitySlider = slider(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser)
                    return;
                if (colorType == ColorType.FONT_COLOR) {
                    options.textOpacity = progress / 100f;
                    options.textColor = withAlpha(options.textColor, options.textOpacity);
                } else {
                    options.outlineOpacity = progress / 100f;
                    options.outlineColor = withAlpha(options.outlineColor, options.outlineOpacity);
                }
                if (listener() != null)
                    listener().opacitySeekBarProgressChangedByUser(progress, colorType);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        textLayout.addView(label("Opacity"));
        textLayout.addView(opacitySlider);
        outlineSlider = slider(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser)
                    return;
                options.outlineWidth = progress / 100f;
                if (listener() != null)
                    listener().outlineySeekBarProgressChangedByUser(options.outlineWidth, ColorType.OUTLINE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        textLayout.addView(label("Outline"));
        textLayout.addView(outlineSlider);
        textLayout.setVisibility(GONE);
        addView(textLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView button(String text, OnClickListener l) {
        TextView b = label(text);
        b.setGravity(Gravity.CENTER);
        b.setOnClickListener(l);
        return b;
    }

    private TextView label(String text) {
        TextView t = new TextView(getContext());
        t.setText(text);
        t.setTextColor(Color.WHITE);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad / 2, pad, pad / 2);
        return t;
    }

    private SeekBar slider(SeekBar.OnSeekBarChangeListener l) {
        SeekBar s = new SeekBar(getContext());
        s.setMax(100);
        s.setOnSeekBarChangeListener(l);
        return s;
    }

    private static int withAlpha(int color, float opacity) {
        return (color & 0x00FFFFFF) | ((int) Math.min(255, opacity * 255) & 0xFF) << 24;
    }

    private IKeyboardController listener() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof IKeyboardController))
            c = ((ContextWrapper) c).getBaseContext();
        return c instanceof IKeyboardController ? (IKeyboardController) c : null;
    }

    /**
     * Watches the screen's root: when the soft keyboard grows taller than before, reports its
     * height through keyboardMaxChanged.
     */
    public void setRootView(final View root) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int screen = root.getRootView().getHeight();
                int difference = screen - r.bottom;
                if (difference > screen / 5 && difference > keyboardMax) {
                    keyboardMax = difference;
                    if (listener() != null)
                        listener().keyboardMaxChanged(difference);
                }
            }
        });
    }

    /**
     * The font list: the names "normal", "bold" and "italic" are styles of the default font,
     * every other name a font file in assets/fonts/.
     */
    public void setFonts(ArrayList<String> fonts) {
        fontItems.clear();
        fontList.removeAllViews();
        for (int i = 0; i < fonts.size(); i++) {
            final FontItem item = new FontItem();
            item.name = fonts.get(i);
            if (item.name.equals("normal"))
                item.typeface = Typeface.DEFAULT;
            else if (item.name.equals("bold"))
                item.typeface = Typeface.DEFAULT_BOLD;
            else if (item.name.equals("italic"))
                item.typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            else
                item.typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + item.name);
            fontItems.add(item);
            final int index = i;
            TextView preview = button(item.name.replaceAll("\\.[ot]tf$", ""), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedFont = index;
                    showFonts();
                    if (listener() != null) {
                        listener().fontSelected(item.name);
                        listener().fontSelected(item);
                    }
                }
            });
            preview.setTypeface(item.typeface);
            fontList.addView(preview);
        }
        showFonts();
    }

    private void showFonts() {
        for (int i = 0; i < fontList.getChildCount(); i++) {
            TextView t = (TextView) fontList.getChildAt(i);
            t.setTextColor(i == selectedFont ? fontSelectedColor : fontPreviewColor);
            t.setBackgroundColor(i == selectedFont ? fontSelectedBackgroundColor : Color.TRANSPARENT);
        }
    }

    public TextOptions getAllTextOptions() {
        return options.copy();
    }

    /**
     * Shows every option and focuses the hidden field; with showKeyboard the soft keyboard
     * opens for it.
     */
    public void openKeyboardAndAllTextOptions(boolean showKeyboard) {
        textLayout.setVisibility(VISIBLE);
        showFonts();
        syncSliders();
        hiddenEdit.requestFocus();
        if (showKeyboard) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(hiddenEdit, InputMethodManager.SHOW_IMPLICIT);
        }
        if (listener() != null)
            listener().onKeyboardUp();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(hiddenEdit.getWindowToken(), 0);
    }

    /**
     * Sets the sliders to the options of the colour type in use and reports them.
     */
    private void syncSliders() {
        float opacity = colorType == ColorType.FONT_COLOR ? options.textOpacity : options.outlineOpacity;
        opacitySlider.setProgress(Math.round(opacity * 100));
        outlineSlider.setProgress(Math.round(options.outlineWidth * 100));
        if (listener() != null) {
            listener().opacitySeekBarProgressChangedProgrammaticaly(opacity, colorType);
            listener().outlineySeekBarProgressChangedProgrammaticaly(options.outlineWidth, ColorType.OUTLINE);
        }
    }
}
