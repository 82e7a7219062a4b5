/*
 * Lets the user pick one image filter from a grid of previews. onCreate first has Slideshow fill
 * its filter list, renders the small bitmap through every filter into previews, then binds a
 * three-column grid where position i shows preview i and filter i's short class name. A tap stores
 * that filter in selectedFilter and dismisses; the close button dismisses without setting it, so
 * selectedFilter read after dismissal is null.
 */
package com.ixtedex.slide.show.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.models.Slideshow;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Shows the small photo through each filter of Slideshow.filters. A pick sets selectedFilter and
 * dismisses; closing leaves it null.
 */
public class FilterDialog extends Dialog
{
    /**
     * Null until a grid item is tapped.
     */
    public GPUImageFilter selectedFilter;
    private Activity mContext;
    /**
     * The one bitmap that every preview is rendered from.
     */
    private Bitmap small;
    private ArrayList<Bitmap> previews = new ArrayList<>();

    public FilterDialog(Activity context, Bitmap small)
    {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.small = small;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filter);
        // Must run before the list is read, since the loop below renders previews from it.
        Slideshow.getInstance().initFilters(mContext);
        final ArrayList<GPUImageFilter> filters = Slideshow.getInstance().filters;
        // One GPUImage is reused for every preview; setFilter swaps the filter before each render.
        GPUImage gpuImage = new GPUImage(mContext);
        // Previews are rendered one after another on the thread running onCreate, and each is
        // appended in filter order, so preview i always belongs to filter i.
        for (GPUImageFilter f : filters)
        {
            gpuImage.setFilter(f);
            previews.add(gpuImage.getBitmapWithFilterApplied(small));
        }

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        RecyclerView list = findViewById(R.id.filterList);
        list.setLayoutManager(new GridLayoutManager(mContext, 3));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
            {
                // A bare anonymous holder is enough here because the views are looked up again on
                // each bind.
                return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_filter, parent, false)) {};
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position)
            {
                ((ImageView) holder.itemView.findViewById(R.id.filterImage)).setImageBitmap(previews.get(position));
                // GPUImageSepiaFilter shows as "Sepia".
                ((TextView) holder.itemView.findViewById(R.id.filterName)).setText(filters.get(position).getClass().getSimpleName().replace("GPUImage", "").replace("Filter", ""));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // The position is read when tapped rather than captured at bind time, so
                        // the tap maps to the filter the holder currently shows.
                        selectedFilter = filters.get(holder.getBindingAdapterPosition());
                        dismiss();
                    }
                });
            }

            @Override
            public int getItemCount()
            {
                // The count comes from previews, which holds one entry per filter after the loop
                // in onCreate.
                return previews.size();
            }
        });
    }
}
