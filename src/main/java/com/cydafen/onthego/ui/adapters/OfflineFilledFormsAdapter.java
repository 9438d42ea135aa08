/*
 * Lists offline filled forms, each row showing a file name and a date, on top of FlexibleAdapter,
 * which keeps the displayed items in mItems and tracks selected positions. The constructor stores
 * the caller's list and copies it into mItems through updateDataSet. Row taps, long presses and
 * taps on the row icon go through the static ViewHolder to OnItemClickListener. The holder then
 * repaints the icon from the adapter's selection: a check mark on the selected round background,
 * or the save icon on the normal one. setMode(1) and selectAll raise flags that are cleared 200 ms
 * after a later bind sees them.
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
import com.cydafen.onthego.dto.OfflineFilledFormsDto;

import java.util.ArrayList;
import java.util.List;

public class OfflineFilledFormsAdapter extends FlexibleAdapter<OfflineFilledFormsAdapter.SimpleViewHolder, OfflineFilledFormsDto> {

    private static final String TAG = OfflineFilledFormsAdapter.class.getSimpleName();
    /**
     * Built from the first parent's context in onCreateViewHolder and reused afterwards.
     */
    private LayoutInflater mInflater;
    private Context mContext;
    private OnItemClickListener mClickListener;
    /**
     * Caller's list, kept by reference; its entries are copied into mItems whenever updateDataSet
     * runs.
     */
    ArrayList<OfflineFilledFormsDto> mListForm;

    /**
     * Raised by setMode(1) and cleared, together with mSelectAll, 200 ms after a bind that finds
     * either flag set.
     */
    private boolean mLastItemInActionMode = false;
    private boolean mSelectAll = false;

    @Override
    public void setMode(int mode) {
        // The superclass handles the mode first; only a mode of 1 raises the flag.
        super.setMode(mode);
        if (mode == 1) {
            mLastItemInActionMode = true;
        }
    }

    @Override
    public void selectAll() {
        // Set before delegating, so any bind that runs during the superclass call sees it.
        mSelectAll = true;
        super.selectAll();
    }

    ////////////////////////////////
    ///// CONSTRUCTOR METHODS /////
    //////////////////////////////

    public OfflineFilledFormsAdapter(Context context, OnItemClickListener onItemClickListener, ArrayList<OfflineFilledFormsDto> formsList, String query) {

        mContext = context;
        mClickListener = onItemClickListener;
        mListForm = formsList;

        // Initialize some initial items
        updateDataSet(query);
    }

    @Override
    public void updateDataSet(String query) {
        // The query is not used; mItems is replaced by a new list holding the same DTOs as
        // mListForm.
        mItems = createOfflineFormItems();
    }

    private List<OfflineFilledFormsDto> createOfflineFormItems() {
        List<OfflineFilledFormsDto> items = new ArrayList<OfflineFilledFormsDto>();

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
         * A true result makes the holder repaint its icon from the current selection.
         */
        boolean onListItemClick(int position);

        /**
         * Fired for both long presses and icon taps, before the holder repaints.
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

        // With attachToRoot false, RecyclerView attaches the row itself, and the row still gets
        // its layout params from the parent.
        return new ViewHolder(mInflater.inflate(R.layout.recycler_filled_forms_row, parent, false), this);

    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder for position " + position);

        // Get the item AND bind the content to the ViewHolder
        OfflineFilledFormsDto item = getItem(position);

        // Change the background BOTH when: list init, list lastItemInMode, selectAll, toggle selection
        // REMEMBER: Change of type notifySomething() can call this method and reset the drawable
        // In fact holder's properties can be correctly set every time this method is invoked.
        holder.mImageView.setImageResource(R.drawable.ic_save_white_24dp);

        // Reapplied on every bind, so a holder rebound by a notify call matches the current
        // selection.
        holder.itemView.setActivated(isSelected(position));

        // While either flag is set, each bind posts the same reset; both flags are cleared 200 ms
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
        // Selected rows show a check mark on the selected background; all others get the save icon
        // on the normal background.
        if (isSelected(position)) {
            holder.mImageView.setImageResource(R.drawable.ic_check_white_24dp);
            holder.mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.image_round_selected));
        } else {
            // Restore normal image and background
            holder.mImageView.setImageResource(R.drawable.ic_save_white_24dp);
            holder.mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.image_round_normal));
        }

        // The title shows the file name and the subtitle the date, both taken from the bound item.
        holder.mTitle.setText(item.getFileName());
        holder.mSubtitle.setText(item.getDate());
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
     * View holder handling clicks on the row and its icon
     */
    static final class ViewHolder extends SimpleViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Calls the one-argument super constructor and looks up its own views.
         */
        ViewHolder(View view, OfflineFilledFormsAdapter adapter) {
            super(view);

            mAdapter = adapter;

            mTitle = view.findViewById(R.id.tv_form_name);
            mSubtitle = view.findViewById(R.id.tv_date);

            mImageView = view.findViewById(R.id.image_form_name);
            // An icon tap reports a long click and then repaints, the same path as a long press on
            // the row.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder has
                    // no settled position; the value is passed on as is.
                    mAdapter.mClickListener.onListItemLongClick(getAdapterPosition());
                    toggleActivation();
                }
            });

            // The row handles both taps and long presses through this holder.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void toggleActivation() {
            // Reflects the selection the listener has just set; nothing is flipped here.
            itemView.setActivated(mAdapter.isSelected(getAdapterPosition()));

            //Highlight Icon background
            if (itemView.isActivated()) {
                mImageView.setImageResource(R.drawable.ic_check_white_24dp);
                mImageView.setBackgroundDrawable(mAdapter.mContext.getResources().getDrawable(R.drawable.image_round_selected));
            } else {
                mImageView.setImageResource(R.drawable.ic_save_white_24dp);
                mImageView.setBackgroundDrawable(mAdapter.mContext.getResources().getDrawable(R.drawable.image_round_normal));
            }
        }

        @Override
        public void onClick(View v) {
            // The icon is repainted only when the listener returns true.
            if (mAdapter.mClickListener.onListItemClick(getAdapterPosition()))
                toggleActivation();
        }

        @Override
        public boolean onLongClick(View v) {
            System.out.println("onLongClick called");
            // The listener runs first, so toggleActivation sees the selection it leaves.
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
        OfflineFilledFormsAdapter mAdapter;
        TextView mTitle;
        TextView mSubtitle;
        ImageView mImageView;

        SimpleViewHolder(View view) {
            super(view);
        }

        /**
         * Looks up the same views as ViewHolder without attaching any listener.
         */
        SimpleViewHolder(View view, OfflineFilledFormsAdapter adapter) {
            super(view);
            //NOTE: Do not set listener, already set for each list item layout
            mAdapter = adapter;
            mTitle = view.findViewById(R.id.tv_form_name);
            mSubtitle = view.findViewById(R.id.tv_date);
            mImageView = view.findViewById(R.id.image_form_name);
        }
    }
}
