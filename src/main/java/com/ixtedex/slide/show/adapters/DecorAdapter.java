/*
 * Base of the grids of numbered drawables. The constructor counts how many drawables prefix1,
 * prefix2, ... exist by looking up names until the lookup returns 0, and adds the leading slots in
 * front of them. Subclasses map positions to names through drawableName and forward taps through
 * onItemClick.
 */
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
 * A grid of drawables named prefix_1..n, after the ones that come before them (leading); a tap
 * reports the position to onItemClick.
 */
public abstract class DecorAdapter extends RecyclerView.Adapter<DecorAdapter.ViewHolder> {

    private final Context context;
    private final String prefix;
    /**
     * Leading slots plus the numbered drawables found.
     */
    private int count;

    DecorAdapter(Context context, String prefix, int leading) {
        this.context = context;
        this.prefix = prefix;
        count = leading;
        // With leading 1 and frame_1..frame_3 present, count starts at 1. Then frame_1, frame_2
        // and frame_3 are found, and frame_4 returns 0, which ends the loop at count 4.
        while (ResourcesHelper.getRes(prefix + (count - leading + 1), context) != 0)
            count++;
    }

    /**
     * The drawable's name at a position; past the leading ones, prefix_1..n in order.
     */
    protected String drawableName(int position) {
        // This default adds no offset for leading slots: position 0 gives prefix1. A subclass with
        // leading slots overrides it.
        return prefix + (position + 1);
    }

    protected abstract void onItemClick(int position);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_decor, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.image.setImageResource(ResourcesHelper.getRes(drawableName(position), context));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position at tap time, so moves that happen after binding are taken into account.
                onItemClick(holder.getAdapterPosition());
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
