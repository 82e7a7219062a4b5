package com.ixtedex.slide.show.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.helpers.ResourcesHelper;

/**
 * "No frame" at position 0, then the frames frame_1..n at positions 1..n; a tap reports the
 * position.
 */
public class FramesAdapter extends RecyclerView.Adapter<FramesAdapter.ViewHolder> {

    public interface IOnFramesClickListener {
        void onFrameClick(int position);
    }

    private final Context context;
    private final IOnFramesClickListener listener;
    private int count = 1;

    public FramesAdapter(Context context, IOnFramesClickListener listener) {
        this.context = context;
        this.listener = listener;
        while (ResourcesHelper.getRes("frame_" + count, context) != 0)
            count++;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_decor, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.image.setImageResource(ResourcesHelper.getRes(position == 0 ? "no_frame" : "frame_" + position, context));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFrameClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return count;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.decorImage);
        }
    }
}
