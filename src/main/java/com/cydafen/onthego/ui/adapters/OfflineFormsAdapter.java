/*
 * Lists offline forms with a title and a date-time line on top of FlexibleAdapter, which keeps the
 * displayed items in mItems and tracks selected positions. The constructor stores the caller's
 * list and copies it into mItems through updateDataSet. Row taps, long presses, taps on the arrow
 * icon and taps on the form icon go through the static ViewHolder to OnItemClickListener, and the
 * holder then repaints the icon from the adapter's selection. setMode(1) and selectAll raise flags
 * that are cleared 200 ms after a later bind. The static update method rewrites a request string
 * and passes it to OfflineFormsListFragment.
 */
package com.cydafen.onthego.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.OfflineFormsDto;
import com.cydafen.onthego.ui.fragments.OfflineFormsListFragment;

import java.util.ArrayList;
import java.util.List;

public class OfflineFormsAdapter extends FlexibleAdapter<OfflineFormsAdapter.SimpleViewHolder, OfflineFormsDto> {

    private static final String TAG = OfflineFormsAdapter.class.getSimpleName();
    /**
     * Created from the first parent's context in onCreateViewHolder and reused for every later
     * row.
     */
    private LayoutInflater mInflater;
    private Context mContext;
    private OnItemClickListener mClickListener;
    /**
     * Caller's list, kept by reference; updateDataSet copies its entries into mItems.
     */
    ArrayList<OfflineFormsDto> mListForm;

    /**
     * Raised by setMode(1); cleared with mSelectAll 200 ms after a bind that finds either flag
     * set.
     */
    private boolean mLastItemInActionMode = false;
    private boolean mSelectAll = false;

    @Override
    public void setMode(int mode) {
        // The superclass applies the mode first; only a mode of 1 raises the flag.
        super.setMode(mode);
        if (mode == 1) {
            mLastItemInActionMode = true;
        }
    }

    @Override
    public void selectAll() {
        // Set before delegating, so a bind during the superclass call already sees it.
        mSelectAll = true;
        super.selectAll();
    }

    ////////////////////////////////
    ///// CONSTRUCTOR METHODS /////
    //////////////////////////////

    public OfflineFormsAdapter(Context context, OnItemClickListener onItemClickListener, ArrayList<OfflineFormsDto> formsList, String query) {

        mContext = context;
        mClickListener = onItemClickListener;
        mListForm = formsList;

        // Initialize some initial items
        updateDataSet(query);
    }

    @Override
    public void updateDataSet(String query) {
        // The query is not used; mItems becomes a new list with the same DTOs as mListForm, in the
        // same order.
        mItems = createOfflineFormItems();
    }

    private List<OfflineFormsDto> createOfflineFormItems() {
        List<OfflineFormsDto> items = new ArrayList<OfflineFormsDto>();

        // An empty source gives an empty mItems; a null source throws NullPointerException.
        for (int i = 0; i < mListForm.size(); i++) {
            items.add(mListForm.get(i));
        }
        return items;
    }


    ////////////////////////////////////
    ///// CLICK LISTENER INTERFACE /////
    ////////////////////////////////////


    public interface OnItemClickListener {

        /**
         * A true result makes the holder repaint the icon from the current selection.
         */
        boolean onListItemClick(int position);

        /**
         * Fired for long presses and icon taps, before the holder repaints.
         */
        void onListItemLongClick(int position);
    }


    ////////////////////////////
    ///// ADAPTER OVERRIDES /////
    //////////////////////////


    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder for viewType " + viewType);

        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }

        // attachToRoot is false so RecyclerView attaches the row itself while the row uses the
        // parent's layout params.
        return new ViewHolder(mInflater.inflate(R.layout.recycler_row, parent, false), this);

    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder for position " + position);

        // Get the item AND bind the content to the ViewHolder
        final OfflineFormsDto item = getItem(position);

        // Change the background BOTH when: list init, list lastItemInMode, selectAll, toggle selection
        // REMEMBER: Change of type notifySomething() can call this method and reset the drawable
        // In fact holder's properties can be correctly set every time this method is invoked.
        holder.mImageView.setImageResource(R.drawable.ic_description_white_24dp);

        // Reapplied on every bind so a holder rebound by a notify call matches the current
        // selection.
        holder.itemView.setActivated(isSelected(position));

        // Each bind that finds a flag set posts the same reset; both flags are cleared 200 ms
        // later on the main thread.
        if (mSelectAll || mLastItemInActionMode) {
            holder.mImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reset both flags after the delay
                    mSelectAll = mLastItemInActionMode = false;
                }
            }, 200);
        }
        if (isSelected(position)) {
            holder.mImageView.setImageResource(R.drawable.ic_check_white_24dp);
            holder.mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.image_round_selected));
        } else {
            // Restore normal image and background
            holder.mImageView.setImageResource(R.drawable.ic_description_white_24dp);
            holder.mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.image_round_normal));
            // Only the unselected branch resets the arrow; the selected branch leaves the arrow
            // image as it was.
            holder.mImageUpdate.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
        }

        // getmForm fills the title and getmDateTime the subtitle.
        holder.mTitle.setText(item.getmForm());
        holder.mSubtitle.setText(item.getmDateTime());
    }

    public static void update(String strForm) {
        // Every occurrence is replaced, e.g. "a.getIndirectForm(x)" becomes
        // "a.updateIndirectForm(x)"; a string without the word passes through unchanged, and a
        // null string throws NullPointerException.
        strForm = strForm.replace("getIndirectForm", "updateIndirectForm");
        // Hands the rewritten string to the OfflineFormsListFragment instance returned by
        // getNewObject.
        OfflineFormsListFragment.getNewObject().updateOfflineForm(strForm);
    }

    // Each position gets its own view type
    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are reused only for the same position and
        // viewType equals the position.
        return position;
    }

    /////////////////////////////////////
    ///// TWO WAYS CLICK LISTENERS /////
    ///////////////////////////////////


    /**
     * View holder handling clicks on the row and its icons
     */
    static final class ViewHolder extends SimpleViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Calls the one-argument super constructor, looks up its own views, then wires the
         * listeners.
         */
        ViewHolder(View view, OfflineFormsAdapter adapter) {
            super(view);

            mAdapter = adapter;

            mTitle = view.findViewById(R.id.title);
            mSubtitle = view.findViewById(R.id.subtitle);

            mImageUpdate = view.findViewById(R.id.image_update);
            mImageView = view.findViewById(R.id.image);
            // An icon tap reports a long click and then repaints, the same path as a long press on
            // the row.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder has
                    // no settled position; it is passed on unchanged.
                    mAdapter.mClickListener.onListItemLongClick(getAdapterPosition());
                    toggleActivation();
                }
            });

            // The arrow icon shares the row's onClick, so tapping it acts like tapping the row.
            mImageUpdate.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void toggleActivation() {
            // Reads the selection the listener has just left; nothing is flipped here.
            itemView.setActivated(mAdapter.isSelected(getAdapterPosition()));

            //Highlight Icon background
            if (itemView.isActivated()) {
                mImageView.setImageResource(R.drawable.ic_check_white_24dp);
                mImageView.setBackgroundDrawable(mAdapter.mContext.getResources().getDrawable(R.drawable.image_round_selected));
            } else {
                mImageView.setImageResource(R.drawable.ic_description_white_24dp);
                mImageView.setBackgroundDrawable(mAdapter.mContext.getResources().getDrawable(R.drawable.image_round_normal));
                mImageUpdate.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
            }
        }

        @Override
        public void onClick(View v) {
            // The icon is repainted only when the listener returns true.
            if (mAdapter.mClickListener.onListItemClick(getAdapterPosition()))
                toggleActivation();

            v.getId();
        }

        @Override
        public boolean onLongClick(View v) {
            // The listener runs first so that toggleActivation sees the selection it sets.
            mAdapter.mClickListener.onListItemLongClick(getAdapterPosition());

            toggleActivation();

            // Always consume the long click
            return true;
        }
    }

    /**
     * Simple view Holder
     */
    static class SimpleViewHolder extends RecyclerView.ViewHolder {

        /**
         * Back-reference through which a holder reaches the adapter's listener, context and
         * selection.
         */
        OfflineFormsAdapter mAdapter;
        TextView mTitle;
        TextView mSubtitle;
        ImageView mImageView;
        ImageView mImageUpdate;

        SimpleViewHolder(View view) {
            super(view);
        }

        /**
         * Looks up the same views as ViewHolder without attaching listeners.
         */
        SimpleViewHolder(View view, OfflineFormsAdapter adapter) {
            super(view);
            //NOTE: Do not set listener, already set for each list item layout
            mAdapter = adapter;
            mTitle = view.findViewById(R.id.title);
            mSubtitle = view.findViewById(R.id.subtitle);
            mImageView = view.findViewById(R.id.image);
            mImageUpdate = view.findViewById(R.id.image_update);
        }
    }
}
