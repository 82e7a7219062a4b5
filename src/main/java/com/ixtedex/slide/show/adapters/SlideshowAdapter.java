/*
 * Shows the shared Slideshow.getInstance().elements list directly, plus an add button after the
 * last element. Count and view types are read from that list on every call. The view type comes
 * from the element's class: a Transition gets a half-width icon, and anything else gets a slide
 * thumbnail. The selection lives in the static currentSelected, an index into elements. Taps go to
 * EditorActivity according to the view type. onItemMove reorders slides in the list and notifies
 * the RecyclerView itself.
 */
package com.ixtedex.slide.show.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.SlideshowElement;
import com.ixtedex.slide.show.models.Transition;

import java.util.Collections;

/**
 * The editor's footer list: every slideshow element (slide thumbnails and transition icons) and an
 * add button after them.
 */
public class SlideshowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int IMAGE = 0;
    private static final int TRANSITION = 1;
    private static final int ADD = 2;
    /**
     * Position of the selected slide in Slideshow.elements.
     */
    public static int currentSelected = 0;

    private final EditorActivity activity;
    private final int itemSize;

    public SlideshowAdapter(EditorActivity activity, int itemSize) {
        this.activity = activity;
        this.itemSize = itemSize;
    }

    public void setSelection(int position) {
        int old = currentSelected;
        currentSelected = position;
        // Both rows are repainted: the old one hides its mark and the new one shows it.
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    /**
     * Moves the slide at from to the slide position to, one neighbouring slide at a time, so the
     * transitions stay in their places between the slides.
     */
    public void onItemMove(int from, int to) {
        // Steps by 2 to jump over the transition between neighbouring slides. With
        // [S0,T1,S2,T3,S4] and a move from 0 to 4, the first pass gives [S2,T1,S0,T3,S4] and the
        // second gives [S2,T1,S4,T3,S0], so the transitions stay at 1 and 3.
        int step = to > from ? 2 : -2;
        // from and to must differ by an even number. Otherwise a passes to, and the loop stops
        // only at the ends of the list.
        for (int a = from; a != to && a + step >= 0 && a + step < Slideshow.getInstance().elements.size(); a += step) {
            int b = a + step;
            Collections.swap(Slideshow.getInstance().elements, a, b);
            // Moving a over the transition and b makes the transition and b shift towards a;
            // the second move puts b back in a's place.
            notifyItemMoved(a, b);
            // With a=0 and b=2, the first move turns the views [S0,T1,S2] into [T1,S2,S0]. The
            // second move takes S2 from position 1 back to 0, giving [S2,T1,S0], which matches the
            // swapped list.
            notifyItemMoved(b - step / 2, a);
            // The selection follows the slide it was on.
            if (currentSelected == a) currentSelected = b;
            else if (currentSelected == b) currentSelected = a;
        }
    }

    public boolean isImage(int position) {
        // Negative positions such as NO_POSITION are not images.
        return position >= 0 && getItemViewType(position) == IMAGE;
    }

    @Override
    public int getItemViewType(int position) {
        // The only position past the elements is the add button.
        if (position >= Slideshow.getInstance().elements.size()) return ADD;
        return Slideshow.getInstance().elements.get(position) instanceof Transition ? TRANSITION : IMAGE;
    }

    @Override
    public int getItemCount() {
        return Slideshow.getInstance().elements.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == IMAGE ? R.layout.item_slideshow_image
                : viewType == TRANSITION ? R.layout.item_slideshow_transition : R.layout.item_slideshow_add;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // Transition icons are half the width of slides; slides and the add button are square.
        view.getLayoutParams().width = viewType == TRANSITION ? itemSize / 2 : itemSize;
        view.getLayoutParams().height = itemSize;
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        View item = holder.itemView;
        // element is null for the add button, so neither branch below fills anything.
        SlideshowElement element = position < Slideshow.getInstance().elements.size()
                ? Slideshow.getInstance().elements.get(position) : null;
        if (element instanceof ImagePreview) {
            ((ImageView) item.findViewById(R.id.thumbnail)).setImageBitmap(((ImagePreview) element).bitmap);
            item.findViewById(R.id.selection).setVisibility(position == currentSelected ? View.VISIBLE : View.GONE);
        } else if (element instanceof Transition) {
            ((ImageView) item.findViewById(R.id.icon)).setImageResource(
                    TransitionsAdapter.getTransition(activity, ((Transition) element).indexOfTransition));
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // NO_POSITION means the holder left the adapter before the tap was handled.
                if (pos == RecyclerView.NO_POSITION) return;
                switch (getItemViewType(pos)) {
                    case IMAGE:
                        setSelection(pos);
                        // Records that a slide was chosen last before the activity is told which
                        // one.
                        EditorActivity.LAST_SELECTED = EditorActivity.IMAGE;
                        activity.onImageFromSlideshowAdapterClicked(pos);
                        break;
                    case TRANSITION:
                        activity.showTransitions(pos);
                        break;
                    default:
                        activity.addNewImage();
                        break;
                }
            }
        });
    }
}
