/*
 * Feeds a RecyclerView with 22 transition icons, each sized to a square matching the height of the
 * editor activity's footer, and marks one of them as selected. The constructor fills a list of
 * view types whose size is the item count. Binding asks each holder to load its icon by position
 * through getTransition and to show or hide a selection overlay by comparing that position with
 * currentPosition. A tap reads the position stored in the view's tag, reports it to the supplied
 * listener, then moves the selection so only the old and new rows are rebound.
 */
package com.ixtedex.slide.show.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.activity.EditorActivity;

import java.util.ArrayList;

public class TransitionsAdapter extends RecyclerView.Adapter<TransitionsAdapter.UniversalHolder>{

    /**
     * The only view type; every entry in types holds this value.
     */
    private static final int ELEMENT = 0;
    private ArrayList<Integer> types;
    private Context context;
    private ListViewClickListener itemClickListener;
    /**
     * Item count; 22 matches cases 0 to 21 in getTransition, so each item has its own icon.
     */
    private int realNumber;
    /**
     * One params object is shared by every item view; width and height are both the footer height,
     * so items are square.
     */
    private FrameLayout.LayoutParams mParams;

    /**
     * Index of the selected item; assigning it directly does not refresh any row, unlike
     * setCurrentPosition.
     */
    public int currentPosition;

    public TransitionsAdapter(Context c,int position, ListViewClickListener clickListener) {
        context = c;
        itemClickListener = clickListener;

        // The context must be an EditorActivity or this cast throws; if the footer has not been
        // laid out yet, getHeight returns 0 and items get zero size.
        int scrollerHeight = ((EditorActivity)context).footer.getHeight();
        mParams = new FrameLayout.LayoutParams(scrollerHeight, scrollerHeight);

        currentPosition = position;

        types = new ArrayList<>();

        realNumber = 22;
        getItemsTypes();
    }

    /**
     * Clearing first means a repeat call still yields exactly realNumber entries.
     */
    private void getItemsTypes() {
        types.clear();
        for(int i=0; i<realNumber; i++) {
            types.add(ELEMENT);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A position outside 0 to 21 throws, since types has exactly 22 entries.
        return types.get(position);
    }

    @Override
    public UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every item inflates item_transition and gets a ViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transition, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Both the old and the new index are notified so the old row hides its overlay and the new one
     * shows it; for example, with 3 selected, tapping 7 rebinds rows 3 and 7.
     */
    private void setCurrentPosition(int position){
        notifyItemChanged(currentPosition);
        currentPosition = position;
        notifyItemChanged(currentPosition);
    }

    @Override
    public int getItemCount() {
        return types != null ? types.size() : 0;
    }

    @Override
    public void onBindViewHolder(UniversalHolder holder, int position) {
        holder.setData(position);
    }

    /**
     * Base holder whose setData does nothing; ViewHolder overrides it to fill the row.
     */
    public class UniversalHolder extends RecyclerView.ViewHolder {

        UniversalHolder(View itemView) {
            super(itemView);
        }

        public void setData(int position) {
        }
    }

    public class ViewHolder extends UniversalHolder{

        private ImageView preview, selection;

        /**
         * The position comes from the tag rather than the holder, because the tag is rewritten on
         * each bind.
         */
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int)(v.getTag());
                if(itemClickListener != null) {
                    itemClickListener.listViewClickListener(v,pos);
                }
                // Runs after the listener, so inside the callback currentPosition still holds the
                // previous selection.
                setCurrentPosition(pos);
            }
        };

        public ViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View view){
            preview = view.findViewById(R.id.preview);
            selection = view.findViewById(R.id.selection);
            // Replaces the params set at inflation so every item takes the square footer-height
            // size.
            if(mParams!=null){view.setLayoutParams(mParams);}
        }

        @Override
        public void setData(int pos) {
            preview.setImageResource(getTransition(context, pos));
            // Setting the tag on every bind keeps a recycled view reporting its current position
            // when tapped.
            itemView.setTag(pos);
            itemView.setOnClickListener(mOnClickListener);

            if (pos == currentPosition) {
                selection.setVisibility(View.VISIBLE);
            } else {
                selection.setVisibility(View.GONE);
            }
        }
    }

    public interface ListViewClickListener {
        void listViewClickListener(View view,int pos);
    }

    /**
     * Looks up a drawable by name in the app's own package; getIdentifier returns 0 when no
     * drawable has that name.
     */
    public static int getTransition(Context context, int pos){
        switch(pos){
            case 0:
                return context.getResources().getIdentifier("transition_icon_circle", "drawable", context.getPackageName());
            case 1:
                return context.getResources().getIdentifier("transition_icon_diamonds", "drawable", context.getPackageName());
            case 2:
                return context.getResources().getIdentifier("transition_icon_down_move", "drawable", context.getPackageName());
            case 3:
                return context.getResources().getIdentifier("transition_icon_fade", "drawable", context.getPackageName());
            case 4:
                return context.getResources().getIdentifier("transition_icon_heart", "drawable", context.getPackageName());
            case 5:
                return context.getResources().getIdentifier("transition_icon_hexagon", "drawable", context.getPackageName());
            case 6:
                return context.getResources().getIdentifier("transition_icon_left", "drawable", context.getPackageName());
            case 7:
                return context.getResources().getIdentifier("transition_icon_left_move", "drawable", context.getPackageName());
            case 8:
                return context.getResources().getIdentifier("transition_icon_right", "drawable", context.getPackageName());
            case 9:
                return context.getResources().getIdentifier("transition_icon_right_move", "drawable", context.getPackageName());
            case 10:
                return context.getResources().getIdentifier("transition_icon_square", "drawable", context.getPackageName());
            case 11:
                return context.getResources().getIdentifier("transition_icon_star", "drawable", context.getPackageName());
            case 12:
                return context.getResources().getIdentifier("transition_icon_sun", "drawable", context.getPackageName());
            case 13:
                return context.getResources().getIdentifier("transition_icon_triangle", "drawable", context.getPackageName());
            case 14:
                return context.getResources().getIdentifier("transition_icon_up", "drawable", context.getPackageName());
            case 15:
                return context.getResources().getIdentifier("transition_icon_up_move", "drawable", context.getPackageName());
            case 16:
                return context.getResources().getIdentifier("transition_icon_book_open_top", "drawable", context.getPackageName());
            case 17:
                return context.getResources().getIdentifier("transition_icon_book_open_right", "drawable", context.getPackageName());
            case 18:
                return context.getResources().getIdentifier("transition_icon_book_open_left", "drawable", context.getPackageName());
            case 19:
                return context.getResources().getIdentifier("transition_icon_book_open_bottom", "drawable", context.getPackageName());
            case 20:
                return context.getResources().getIdentifier("transition_icon_checkers_close_vertical", "drawable", context.getPackageName());
            case 21:
                return context.getResources().getIdentifier("transition_icon_checkers_close_horizontal", "drawable", context.getPackageName());
        }
        // Any position outside 0 to 21 falls back to the fade icon, the same one as case 3.
        return context.getResources().getIdentifier("transition_icon_fade", "drawable", context.getPackageName());
    }
}
