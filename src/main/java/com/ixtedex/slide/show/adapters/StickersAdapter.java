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
 * The stickers sticker_1..n, in that order; a tap reports the position (0 for sticker_1).
 */
public class StickersAdapter extends RecyclerView.Adapter<StickersAdapter.ViewHolder> {

    public interface IOnStickerClickListener {
        void onStickerClick(int position);
    }

    private final Context context;
    private final IOnStickerClickListener listener;
    private int count;

    public StickersAdapter(Context context, IOnStickerClickListener listener) {
        this.context = context;
        this.listener = listener;
        while (ResourcesHelper.getRes("sticker_" + (count + 1), context) != 0)
            count++;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_decor, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.image.setImageResource(ResourcesHelper.getRes("sticker_" + (position + 1), context));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStickerClick(holder.getAdapterPosition());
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
