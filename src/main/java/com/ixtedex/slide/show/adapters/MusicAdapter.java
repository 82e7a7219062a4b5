/*
 * Builds one list from three sources in a fixed order. The asset songs are read once in the
 * constructor from R.array.musicAssets. The shared croppedMusics list is read from Constants on
 * every count and lookup. One device item comes last. getMusic maps a position onto the first two
 * ranges. selected holds a position: the constructor finds it by matching the current music, and
 * taps move it. A tap on the last item calls requestMusicFromDevice instead of selecting.
 */
package com.ixtedex.slide.show.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.models.music.Music;
import com.ixtedex.slide.show.models.music.MusicFromAssets;

import java.util.ArrayList;

/**
 * Lists the app's own songs (files in assets named by R.array.musicAssets), then the songs cropped
 * before (Constants.croppedMusics), then one item that asks for a song from the device. A tap on a
 * song selects it; the current music starts selected.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {

    private static final int SONG = 0;
    private static final int FROM_DEVICE = 1;

    private Activity mActivity;
    private ListViewClickListener itemClickListener;
    private ArrayList<MusicFromAssets> assetSongs = new ArrayList<>();
    /**
     * -1 means no song is selected.
     */
    private int selected = -1;

    public MusicAdapter(Activity activity, ListViewClickListener clickListener) {
        mActivity = activity;
        itemClickListener = clickListener;
        for (String fileName : activity.getResources().getStringArray(R.array.musicAssets)) {
            MusicFromAssets m = new MusicFromAssets();
            m.nameInAsset = fileName;
            // Turns a file name into a display name by dropping the extension and turning
            // underscores into spaces: "happy_day.mp3" becomes "happy day". Each file name needs a
            // dot, because lastIndexOf returns -1 without one and substring then throws.
            m.name = fileName.substring(0, fileName.lastIndexOf('.')).replace('_', ' ');
            assetSongs.add(m);
        }
        Music current = Constants.getInstance().currentMusic;
        // Checks every song position but not the device item. A song matches by identity or by
        // equal name, and the last match wins.
        for (int i = 0; current != null && i < getItemCount() - 1; i++) {
            if (getMusic(i) == current || getMusic(i).name.equals(current.name))
                selected = i;
        }
    }

    private Music getMusic(int position) {
        if (position < assetSongs.size())
            return assetSongs.get(position);
        // Positions past the asset songs index into croppedMusics. With 5 asset songs, position 6
        // is croppedMusics index 1.
        return Constants.getInstance().croppedMusics.get(position - assetSongs.size());
    }

    /**
     * The selected song, or null when none is selected.
     */
    public Music getMusicFileBySelectedItem() {
        // Returns null when nothing is selected, and also when selected has fallen outside the
        // song range, for example after croppedMusics has shrunk.
        return selected >= 0 && selected < getItemCount() - 1 ? getMusic(selected) : null;
    }

    @Override
    public int getItemCount() {
        // The +1 is the device item at the end.
        return assetSongs.size() + Constants.getInstance().croppedMusics.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? FROM_DEVICE : SONG;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == FROM_DEVICE ? R.layout.item_music_device : R.layout.item_music;
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The tag carries the position to the holder's shared click listener. It is set again on
        // every bind, so a recycled view reports its new position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(holder);
        // selection is non-null only when the inflated layout has R.id.musicSelection. Rows
        // without it get no name and no mark.
        if (holder.selection != null) {
            holder.name.setText(getMusic(position).name);
            holder.selection.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView name;
        ImageView selection;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.musicName);
            selection = itemView.findViewById(R.id.musicSelection);
        }

        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            if (MusicAdapter.this.getItemViewType(pos) == FROM_DEVICE) {
                itemClickListener.requestMusicFromDevice();
                return;
            }
            // Repaints both the old and the new row, so only one selection mark shows.
            if (selected >= 0)
                notifyItemChanged(selected);
            selected = pos;
            notifyItemChanged(selected);
            itemClickListener.listViewClickListener(v, pos);
        }
    }

    public interface ListViewClickListener {
        void listViewClickListener(View v, int position);

        void requestMusicFromDevice();
    }
}
