package com.ixtedex.slide.show.adapters;

import android.content.Context;

/**
 * "No frame" at position 0, then the frames frame_1..n at positions 1..n; a tap reports the
 * position.
 */
public class FramesAdapter extends DecorAdapter {

    public interface IOnFramesClickListener {
        void onFrameClick(int position);
    }

    private final IOnFramesClickListener listener;

    public FramesAdapter(Context context, IOnFramesClickListener listener) {
        super(context, "frame_", 1);
        this.listener = listener;
    }

    @Override
    protected String drawableName(int position) {
        return position == 0 ? "no_frame" : "frame_" + position;
    }

    @Override
    protected void onItemClick(int position) {
        listener.onFrameClick(position);
    }
}
