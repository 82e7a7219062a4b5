// Stands in for the outside gallery-picker library com.example.webelinxgallerylib (not available):
// a small working replacement.
package com.example.webelinxgallerylib.fragments;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.webelinxgallerylib.data.MediaStoreImage;
import com.example.webelinxgallerylib.data.UniversalItem;

import java.util.ArrayList;

/**
 * A grid of the device's images (MediaStore.Images, newest first). A tap selects or deselects an
 * image, up to the multi-select limit; the listener hears of every change and of a tap past the
 * limit.
 */
public class GalleryFragment extends Fragment {

    private static final String ARG_MAX = "multiSelect";
    private static final int COLUMNS = 3;

    private GalleryListener listener;
    private final ArrayList<MediaStoreImage> images = new ArrayList<>();
    private final ArrayList<UniversalItem> selected = new ArrayList<>();
    private RecyclerView grid;

    public static GalleryFragment newInstance(int multiSelect, GalleryListener listener) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MAX, multiSelect);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A fragment the system re-created has lost its listener: the host is it.
        if (listener == null && context instanceof GalleryListener) {
            listener = (GalleryListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadImages();
        grid = new RecyclerView(inflater.getContext());
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), COLUMNS));
        grid.setAdapter(new ImagesAdapter());
        return grid;
    }

    private void loadImages() {
        images.clear();
        Cursor cursor = requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                images.add(new MediaStoreImage(cursor.getLong(0)));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Clears the selection (the host has used it) and reports the empty selection.
     */
    public void release() {
        selected.clear();
        selectionChanged();
    }

    /**
     * Deselects one image, as a tap on a selected image would, and reports the new selection.
     */
    public void deselect(UniversalItem item) {
        if (selected.remove(item)) {
            selectionChanged();
        }
    }

    /** Redraws the grid and reports the selection to the host. */
    private void selectionChanged() {
        if (grid != null && grid.getAdapter() != null) {
            grid.getAdapter().notifyDataSetChanged();
        }
        if (listener != null) {
            listener.selectedImagesChanges(new ArrayList<>(selected));
        }
    }

    private void onImageTapped(int position) {
        MediaStoreImage image = images.get(position);
        if (selected.contains(image)) {
            selected.remove(image);
        } else if (selected.size() >= requireArguments().getInt(ARG_MAX)) {
            if (listener != null) {
                listener.maxSelectionReached();
            }
            return;
        } else {
            selected.add(image);
        }
        grid.getAdapter().notifyItemChanged(position);
        if (listener != null) {
            listener.selectedImagesChanges(new ArrayList<>(selected));
        }
    }

    private class ImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            SquareCell cell = new SquareCell(parent.getContext());
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.DKGRAY);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(cell) {
            };
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onImageTapped(position);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MediaStoreImage item = images.get(position);
            FrameLayout cell = (FrameLayout) holder.itemView;
            ImageView image = (ImageView) cell.getChildAt(0);
            // A selected image sits in a thick amber frame and is dimmed.
            boolean isSelected = selected.contains(item);
            int pad = isSelected ? 12 : 2;
            cell.setPadding(pad, pad, pad, pad);
            cell.setBackgroundColor(isSelected ? Color.rgb(0xFF, 0xC1, 0x07) : Color.BLACK);
            cell.setSelected(isSelected);
            image.setAlpha(isSelected ? 0.6f : 1f);
            Glide.with(GalleryFragment.this)
                    .load(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.getId()))
                    .centerCrop()
                    .into(image);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }

    /** A cell as high as it is wide. */
    private static class SquareCell extends FrameLayout {

        SquareCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
