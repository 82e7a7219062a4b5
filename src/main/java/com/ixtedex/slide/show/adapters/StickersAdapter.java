package com.ixtedex.slide.show.adapters;

import android.content.Context;

/**
 * The stickers sticker_1..n, in that order; a tap reports the position (0 for sticker_1).
 */
public class StickersAdapter extends DecorAdapter {

    public interface IOnStickerClickListener {
        void onStickerClick(int position);
    }

    private final IOnStickerClickListener listener;

    public StickersAdapter(Context context, IOnStickerClickListener listener) {
        super(context, "sticker_", 0);
        this.listener = listener;
    }

    @Override
    protected void onItemClick(int position) {
        listener.onStickerClick(position);
    }
}
