/*
 * Shows ActionLogDto records in a RecyclerView, one row each with title, identified date, due
 * date, priority and a round status icon. The constructor keeps the caller's list, and
 * updateDataSet copies it into the inherited mItems, which getItem reads when rows are bound. Taps
 * on a row go to the OnItemClickListener first. The view holder then redraws its icon and
 * activated state from the adapter's isSelected, so the listener must update the selection before
 * it returns. Selected rows show a check mark and the rest show an hourglass, both when bound and
 * after a click.
 */
package com.cydafen.onthego.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.ActionLogDto;

import java.util.ArrayList;
import java.util.List;

public class OpenPastDueItemsAdapter extends FlexibleAdapter<OpenPastDueItemsAdapter.SimpleViewHolder,
        ActionLogDto> {

    private static final String TAG = OpenPastDueItemsAdapter.class.getSimpleName();
    private Context mContext;
    private OnItemClickListener mClickListener;
    /**
     * Source list from the caller; it is read again on every updateDataSet call, so changes to it
     * appear only after that call.
     */
    ArrayList<ActionLogDto> mListForm;
    /**
     * Created from the first parent seen in onCreateViewHolder and reused for every later row.
     */
    private LayoutInflater mInflater;
    /**
     * Set by setMode(1) and cleared by the delayed task posted in onBindViewHolder; in this class
     * only that clearing check reads it.
     */
    private boolean mLastItemInActionMode = false;
    /**
     * Set by selectAll before the superclass runs, and cleared together with mLastItemInActionMode
     * about 200 ms after a bind that sees either flag set.
     */
    private boolean mSelectAll = false;

    /**
     * Constructor
     *
     * @param files
     */

    public OpenPastDueItemsAdapter(Context context,
                                   OnItemClickListener clickListener,
                                   ArrayList<ActionLogDto> files,
                                   String sortOrder) {
        mContext = context;
        mClickListener = clickListener;
        mListForm = files;
        // Fills mItems right away so getItem works before the first bind; the sort order is passed
        // on, but updateDataSet does not read it.
        this.updateDataSet(sortOrder);
    }

    @Override
    public void updateDataSet(String sort) {
        // Replaces mItems with a new list holding the same ActionLogDto objects as mListForm, in
        // the same order; an empty source gives an empty list.
        mItems = createOfflineFormItems();
    }

    private List<ActionLogDto> createOfflineFormItems() {
        List<ActionLogDto> items = new ArrayList<ActionLogDto>();
        // A null mListForm throws here, because size() is called on it.
        for (int i=0;i<mListForm.size();i++) {
            items.add(mListForm.get(i));
        }
        return items;
    }

    @Override
    public void setMode(int mode) {
        // The superclass handles the mode change first; only mode 1 raises the local flag, and no
        // mode value clears it here.
        super.setMode(mode);
        if (mode == 1)
            mLastItemInActionMode = true;
    }

    @Override
    public void selectAll() {
        // The flag is set before super.selectAll, so it is already true if the superclass rebinds
        // rows during that call.
        mSelectAll = true;
        super.selectAll();
    }

    /**
     * Row holder that also handles input: item taps, item long presses and taps on the icon all go
     * through the adapter's listener and then redraw the icon.
     */
    static final class ViewHolder extends SimpleViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Constructor
         *
         * @param itemView
         */
        ViewHolder(View itemView, OpenPastDueItemsAdapter adapter) {
            super(itemView);
            // This adapter link gives access to the listener, the selection state and the Context
            // used to load drawables.
            this.mAdapter = adapter;
            this.mTitleMemo = (TextView) itemView.findViewById(R.id.title_memo);
            this.mDateIdentified = (TextView) itemView.findViewById(R.id.title_date_identified);
            this.mDueDate = (TextView) itemView.findViewById(R.id.title_date_due);
            this.mPriority = (TextView) itemView.findViewById(R.id.title_priority);

            mImageView = (ImageView) itemView.findViewById(R.id.image);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the image behaves like a long click on the item
                    OnLongClick();
                }
            });

            // The holder handles both kinds of click; onLongClick returns true so a long press
            // does not also count as a normal click.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * The listener is told first so it can change the selection, and toggleActivation then
         * reads the new state. getAdapterPosition can be NO_POSITION (-1) while a row is being
         * removed, and that value is passed on unchanged.
         */
        private void OnLongClick() {
            mAdapter.mClickListener.onListItemLongClick(getAdapterPosition());
            toggleActivation();
        }

        @Override
        public void onClick(View view) {
            // The row is redrawn only when the listener returns true; false leaves the icon and
            // activated state as they were.
            if (mAdapter.mClickListener.onListItemClick(getAdapterPosition())) {
                toggleActivation();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            OnLongClick();
            return true;
        }

        private void toggleActivation() {
            // Nothing is flipped here: the adapter's selection for this position is copied onto
            // the view, so calling this twice gives the same result.
            itemView.setActivated(mAdapter.isSelected(getAdapterPosition()));
            if (itemView.isActivated()) {
                mImageView.setImageResource(R.drawable.ic_check_white_24dp);
                mImageView.setBackgroundDrawable(mAdapter.mContext.getResources().getDrawable(R.drawable.image_round_selected));
            } else {
                mImageView.setImageResource(R.drawable.ic_hourglass_empty_white_24dp);
                mImageView.setBackgroundDrawable(mAdapter.mContext.getResources().getDrawable(R.drawable.image_round_normal));
            }
        }

    }

    /**
     * Provide a reference to the views for each data item
     * Complex data labels may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder.
     */
    static class SimpleViewHolder extends RecyclerView.ViewHolder {

        OpenPastDueItemsAdapter mAdapter;
        TextView mTitleMemo, mDateIdentified, mDueDate, mPriority;
        ImageView mImageView;

        /**
         * Provide a reference to the views for each data item
         * Complex data labels may need more than one view per item, and
         * you provide access to all the views for a data item in a view holder.
         *
         * @param v the view
         */
        SimpleViewHolder(View v) {
            super(v);
        }

        /**
         * Constructor
         *
         * @param itemView
         * @param adapter
         */
        SimpleViewHolder(View itemView, OpenPastDueItemsAdapter adapter) {
            super(itemView);
            this.mAdapter = adapter;
            this.mTitleMemo = (TextView) itemView.findViewById(R.id.title_memo);
            this.mDateIdentified = (TextView) itemView.findViewById(R.id.title_date_identified);
            this.mDueDate = (TextView) itemView.findViewById(R.id.title_date_due);
            this.mPriority = (TextView) itemView.findViewById(R.id.title_priority);
            mImageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }

// -----------------------------
// -----------------------------OnCreateViewHolder
// -----------------------------

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the layout's root parameters apply.
        View view = mInflater.inflate(R.layout.recycler_actionlog_row, parent, false);
        return new ViewHolder(view, this);

    }

// -----------------------------
// -----------------------------OnBindViewHolder
// -----------------------------

    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder, int position) {

        ActionLogDto log_ = getItem(position);

        //Initialize and show image
        viewHolder.mImageView.setImageResource(R.drawable.ic_hourglass_empty_white_24dp);
        // Both branches below overwrite the hourglass set just above; the activated state follows
        // the same isSelected check.
        viewHolder.itemView.setActivated(isSelected(position));

        // Reset the select-all / action-mode flags shortly after binding
        if (mSelectAll || mLastItemInActionMode) {
            // Both flags are cleared 200 ms after the bind on the view's UI thread. Each bind that
            // sees a flag posts its own task, so several tasks may run, and each one writes false.
            viewHolder.mImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSelectAll = mLastItemInActionMode = false;
                }
            }, 200L);
        }

        // Matches toggleActivation: a check on the selected round background, or the hourglass on
        // the normal background.
        if (isSelected(position)) {
            viewHolder.mImageView.setImageResource(R.drawable.ic_check_white_24dp);
            viewHolder.mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.image_round_selected));
        } else {
            viewHolder.mImageView.setImageResource(R.drawable.ic_hourglass_empty_white_24dp);
            viewHolder.mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.image_round_normal));
        }

        viewHolder.mTitleMemo.setText(log_.getmTitle());
        viewHolder.mDateIdentified.setText(log_.getmDateIdentified());
        viewHolder.mDueDate.setText(log_.getmDateDue());

        viewHolder.mPriority.setText(log_.getmPriority());

        // getmPriority must not be null here. The value "Select Priority" hides the label with
        // INVISIBLE, which keeps its space in the row; any other value, such as "High", is shown.
        if (log_.getmPriority().equals("Select Priority")) {
            viewHolder.mPriority.setVisibility(View.INVISIBLE);
        }
        else {
            viewHolder.mPriority.setVisibility(View.VISIBLE);
            viewHolder.mPriority.setText(log_.getmPriority());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the
        // position it was built for; 50 rows can need up to 50 holders.
        return position;
    }

// -----------------------------
// -----------------------------OnItemClickListener
// -----------------------------
    /**
     * Interface to notify the listener of item click and long click events.
     */
    public interface OnItemClickListener {

        /**
         * Returns true when the row's activated look should be refreshed after the tap.
         */
        boolean onListItemClick(int position);
        /**
         * Called for long presses on the row and for taps on its icon, before the icon is
         * refreshed.
         */
        void onListItemLongClick(int position);

    }

}
