/*
 * Lists the background choices for one photo as square thumbnails. The constructor scales the
 * photo, with its filter applied, once so that its shorter side equals the list height. Each bind
 * renders that small copy through the item's type (colour, filter or blur) and caches the result
 * by position, so scrolling back reuses it. clearData empties both the items and the cache. A tap
 * passes the holder's position at tap time to the listener.
 */
package com.ixtedex.slide.show.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.models.BackgroundImage;
import com.ixtedex.slide.show.models.ImagePreview;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The backgrounds a photo can get (blur, each filter, each colour), each shown as a square
 * thumbnail of the list's height made from the photo.
 */
public class CropImageAdapter extends RecyclerView.Adapter<CropImageAdapter.ViewHolder>
{
    public interface IOnFilterClickListener
    {
        void onFilterClick(int position);
    }

    private Activity mContext;
    private int height;
    private ArrayList<BackgroundImage> items;
    private IOnFilterClickListener listener;
    private Bitmap small;
    /**
     * Rendered thumbnails keyed by adapter position, so they are tied to the order of items.
     * clearData clears this cache together with the list.
     */
    private HashMap<Integer, Bitmap> thumbs = new HashMap<>();

    public CropImageAdapter(Activity context, int height, ArrayList<BackgroundImage> items, IOnFilterClickListener listener, ImagePreview imagePreview)
    {
        this.mContext = context;
        this.height = height;
        this.items = items;
        this.listener = listener;
        Bitmap photo = imagePreview.getBitmapWithFilterApplied();
        // The shorter side is scaled to the list height. For a 2000x1500 photo and a height of
        // 150, scale is 0.1 and the copy is 200x150. Math.max(1, height) keeps the scale above
        // zero when the height is zero.
        float scale = Math.max(1, height) / (float) Math.min(photo.getWidth(), photo.getHeight());
        // Each side is at least 1 px, because createScaledBitmap rejects zero dimensions.
        small = Bitmap.createScaledBitmap(photo, Math.max(1, Math.round(photo.getWidth() * scale)), Math.max(1, Math.round(photo.getHeight() * scale)), true);
    }

    public void clearData()
    {
        items.clear();
        thumbs.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_crop_background, parent, false);
        // Forces each cell to a square of the list height, whatever the layout file says.
        v.getLayoutParams().width = height;
        v.getLayoutParams().height = height;
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position)
    {
        Bitmap thumb = thumbs.get(position);
        if (thumb == null)
        {
            BackgroundImage background = items.get(position);
            // myType 0 tints the small copy with the item's colour, and 1 applies its filter. Any
            // other value blurs the copy with radius 4.
            if (background.myType == 0)
                thumb = background.getBitmapByColor(small, background.color);
            else if (background.myType == 1)
                thumb = background.getBitmapWithFilter(small, background.filter, mContext);
            else
                thumb = BackgroundImage.blurImage(mContext, small, 4);
            thumbs.put(position, thumb);
        }
        holder.image.setImageBitmap(thumb);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Reads the position when the tap happens, not at bind time. It is NO_POSITION
                // (-1) when the item has left the adapter.
                listener.onFilterClick(holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView image;

        ViewHolder(View v)
        {
            super(v);
            image = v.findViewById(R.id.image);
        }
    }
}
