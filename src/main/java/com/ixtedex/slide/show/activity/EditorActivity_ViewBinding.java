/*
 * Binds EditorActivity's view fields to views found by id under a given root, and wires five edit
 * buttons to one click handler. Each lookup is required, so a missing id or a wrong view type
 * fails during binding rather than later. unbind reverses all of it: it nulls every field it set,
 * detaches the five listeners and drops its reference to the activity, so a second call throws.
 */
package com.ixtedex.slide.show.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.customComponents.SquareImageView;
import com.ixtedex.slide.show.customComponents.SquareRelativeLayout;
import com.ixtedex.slide.show.customComponents.SquareRelativeLayoutHeight;
import com.ixtedex.slide.show.customComponents.StickerTextArea;

public class EditorActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled; unbind sets it to null, and that null is how a
     * repeated unbind is detected.
     */
    private EditorActivity target;

    /**
     * These clickable views are kept only so unbind can remove their listeners; the activity's own
     * fields are cleared separately.
     */
    private View addFrameView;
    private View addFiltersView;
    private View addStickerView;
    private View addTextView;
    private View cropView;

    /**
     * Uses the window's decor view as the root, so ids anywhere in the activity's layout are
     * found.
     */
    public EditorActivity_ViewBinding(EditorActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Fields are assigned directly on the target, so those fields must not be private in
     * EditorActivity.
     */
    public EditorActivity_ViewBinding(final EditorActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException if the id is absent or the view has
        // a different type; the description string is used only in that message.
        target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", RelativeLayout.class);
        target.nativeContainerR = Utils.findRequiredViewAsType(source, R.id.nativeContainerR, "field 'nativeContainerR'", RelativeLayout.class);
        target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", ImageView.class);
        target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
        target.done = Utils.findRequiredViewAsType(source, R.id.done, "field 'done'", ImageView.class);
        target.shop = Utils.findRequiredViewAsType(source, R.id.shop, "field 'shop'", ImageView.class);
        target.music = Utils.findRequiredViewAsType(source, R.id.music, "field 'music'", ImageView.class);
        target.settings = Utils.findRequiredViewAsType(source, R.id.settings, "field 'settings'", ImageView.class);
        target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", SquareRelativeLayoutHeight.class);
        target.frame = Utils.findRequiredViewAsType(source, R.id.frame, "field 'frame'", SquareImageView.class);
        target.playButtonContainer = Utils.findRequiredViewAsType(source, R.id.playButtonContainer, "field 'playButtonContainer'", SquareRelativeLayout.class);
        target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.playPauseButton, "field 'playPauseButton'", ImageView.class);
        target.applyToAll = Utils.findRequiredViewAsType(source, R.id.applyToAll, "field 'applyToAll'", ImageView.class);
        target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
        // editContainer is found as a plain View with no cast, so any view type is accepted there.
        target.editContainer = Utils.findRequiredView(source, R.id.editContainer, "field 'editContainer'");
        target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", ImageView.class);
        target.random = Utils.findRequiredViewAsType(source, R.id.random, "field 'random'", ImageView.class);
        target.transitionsContainer = Utils.findRequiredViewAsType(source, R.id.transitionsContainer, "field 'transitionsContainer'", ImageView.class);
        target.transitionsList = Utils.findRequiredViewAsType(source, R.id.transitionsList, "field 'transitionsList'", RecyclerView.class);
        target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", ImageView.class);
        target.footerList = Utils.findRequiredViewAsType(source, R.id.footerList, "field 'footerList'", RecyclerView.class);
        target.stickerTextArea = Utils.findRequiredViewAsType(source, R.id.stickerTextArea, "field 'stickerTextArea'", StickerTextArea.class);
        target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);

        View view;
        // addText, addFrame, addSticker, addFilters and crop all follow one pattern: find the
        // view, cast it into the field, remember it, and attach a listener that passes the tapped
        // view itself to onItemFromEditClickListener, so one method serves all five buttons.
        view = Utils.findRequiredView(source, R.id.addText, "field 'addText' and method 'onItemFromEditClickListener'");
        target.addText = Utils.castView(view, R.id.addText, "field 'addText'", ImageView.class);
        addTextView = view;
        // ButterKnife's debouncing listener ignores further clicks until a re-enable posted to the
        // main thread has run, so a quick double tap reaches the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemFromEditClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.addFrame, "field 'addFrame' and method 'onItemFromEditClickListener'");
        target.addFrame = Utils.castView(view, R.id.addFrame, "field 'addFrame'", ImageView.class);
        addFrameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemFromEditClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.addSticker, "field 'addSticker' and method 'onItemFromEditClickListener'");
        target.addSticker = Utils.castView(view, R.id.addSticker, "field 'addSticker'", ImageView.class);
        addStickerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemFromEditClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.addFilters, "field 'addFilters' and method 'onItemFromEditClickListener'");
        target.addFilters = Utils.castView(view, R.id.addFilters, "field 'addFilters'", ImageView.class);
        addFiltersView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemFromEditClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.crop, "field 'crop' and method 'onItemFromEditClickListener'");
        target.crop = Utils.castView(view, R.id.crop, "field 'crop'", ImageView.class);
        cropView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemFromEditClickListener(p0);
            }
        });

        // Binding order has no effect on the result, because each lookup is independent of the
        // others.
        target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", ImageView.class);
        target.watermark = Utils.findRequiredViewAsType(source, R.id.watermark, "field 'watermark'", ImageView.class);
    }

    @Override
    public void unbind() {
        EditorActivity target = this.target;
        // A second call finds target already null and throws rather than doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Every bound field is nulled so the activity holds no view references after unbinding.
        target.progressContainer = null;
        target.nativeContainerR = null;
        target.header = null;
        target.back = null;
        target.done = null;
        target.shop = null;
        target.music = null;
        target.settings = null;
        target.preview = null;
        target.frame = null;
        target.playButtonContainer = null;
        target.playPauseButton = null;
        target.applyToAll = null;
        target.delete = null;
        target.editContainer = null;
        target.edit = null;
        target.random = null;
        target.transitionsContainer = null;
        target.transitionsList = null;
        target.footer = null;
        target.footerList = null;
        target.stickerTextArea = null;
        target.background = null;
        target.addText = null;
        target.addFrame = null;
        target.addSticker = null;
        target.addFilters = null;
        target.crop = null;
        target.empty = null;
        target.watermark = null;

        // Listeners are removed as well as the references, because each one captures the activity;
        // a view that outlived this binding would otherwise keep that activity reachable.
        addTextView.setOnClickListener(null);
        addTextView = null;
        addFrameView.setOnClickListener(null);
        addFrameView = null;
        addStickerView.setOnClickListener(null);
        addStickerView = null;
        addFiltersView.setOnClickListener(null);
        addFiltersView = null;
        cropView.setOnClickListener(null);
        cropView = null;
    }
}
