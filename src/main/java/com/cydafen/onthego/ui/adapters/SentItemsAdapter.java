/*
 * Displays ActionLogDto records in a RecyclerView with title, identified date, priority and a
 * round icon per row; the due date view is hidden in every row. The constructor stores the
 * caller's list, and updateDataSet copies it into the inherited mItems that getItem reads during
 * binding. Click events reach the OnItemClickListener first, and then the holder redraws its icon
 * from the adapter's isSelected, so the listener is where selection must change. Selected rows
 * show a check mark and others a sync icon.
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

public class SentItemsAdapter extends FlexibleAdapter<SentItemsAdapter.SimpleViewHolder,
        ActionLogDto> {

    private static final String TAG = SentItemsAdapter.class.getSimpleName();
    private Context mContext;
    private OnItemClickListener mClickListener;
    /**
     * List supplied by the caller; updateDataSet copies it each time it runs, so edits appear only
     * after that call.
     */
    ArrayList<ActionLogDto> mListForm;
    /**
     * Obtained once from the first parent in onCreateViewHolder and reused afterwards.
     */
    private LayoutInflater mInflater;
    /**
     * Set when setMode receives 1 and cleared by the delayed task in onBindViewHolder; that task's
     * check is its only reader in this class.
     */
    private boolean mLastItemInActionMode = false;
    /**
     * Set in selectAll before the superclass call, and reset with mLastItemInActionMode about 200
     * ms after a bind that sees either flag.
     */
    private boolean mSelectAll = false;

    /**
     * Constructor
     *
     * @param files
     */

    public SentItemsAdapter(Context context,
                            OnItemClickListener clickListener,
                            ArrayList<ActionLogDto> files,
                            String sortOrder) {
        mContext = context;
        mClickListener = clickListener;
        mListForm = files;
        // Populates mItems at once; the sort argument is passed along but not read by
        // updateDataSet.
        this.updateDataSet(sortOrder);
    }

    @Override
    public void updateDataSet(String sort) {
        // Builds a new list of the same ActionLogDto objects as mListForm, keeping their order; an
        // empty source gives an empty list.
        mItems = createSentItems();
    }

    private List<ActionLogDto> createSentItems() {
        List<ActionLogDto> items = new ArrayList<ActionLogDto>();
        // A null mListForm throws here, because size() is called on it.
        for (int i=0;i<mListForm.size();i++) {
            items.add(mListForm.get(i));
        }
        return items;
    }

    @Override
    public void setMode(int mode) {
        // The superclass applies the mode first; the local flag goes up only for mode 1 and is not
        // lowered here.
        super.setMode(mode);
        if (mode == 1)
            mLastItemInActionMode = true;
    }

    @Override
    public void selectAll() {
        // Set first so the flag is already true if the superclass rebinds rows while selecting.
        mSelectAll = true;
        super.selectAll();
    }

    /**
     * Holder that sends row taps, row long presses and icon taps to the adapter's listener, then
     * redraws the icon.
     */
    static final class ViewHolder extends SimpleViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Constructor
         *
         * @param itemView
         */
        ViewHolder(View itemView, SentItemsAdapter adapter) {
            super(itemView);
            // The adapter link provides the listener, the selection lookup and the Context for
            // drawables.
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

            // GONE removes the due date from the layout so it takes no space; onBindViewHolder
            // still sets its text, which stays hidden.
            mDueDate.setVisibility(View.GONE);

            // The holder handles both click kinds; returning true from onLongClick keeps a long
            // press from also firing a normal click.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);


        }

        /**
         * The listener is notified before the redraw so the icon shows the selection it leaves
         * behind. NO_POSITION (-1) is passed through if the row is being removed.
         */
        private void OnLongClick() {
            mAdapter.mClickListener.onListItemLongClick(getAdapterPosition());
            toggleActivation();
        }

        @Override
        public void onClick(View view) {
            // The row is refreshed only on a true return; false keeps its current icon and
            // activated state.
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
            // The view's activated state is copied from the adapter's selection, not inverted, so
            // extra calls change nothing.
            itemView.setActivated(mAdapter.isSelected(getAdapterPosition()));
            if (itemView.isActivated()) {
                mImageView.setImageResource(R.drawable.ic_check_white_24dp);
                mImageView.setBackgroundDrawable(mAdapter.mContext.getResources().getDrawable(R.drawable.image_round_selected));
            } else {
                mImageView.setImageResource(R.drawable.ic_sync_white_24dp);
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

        SentItemsAdapter mAdapter;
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
        SimpleViewHolder(View itemView, SentItemsAdapter adapter) {
            super(itemView);
            this.mAdapter = adapter;
            this.mTitleMemo = (TextView) itemView.findViewById(R.id.title_memo);
            this.mDateIdentified = (TextView) itemView.findViewById(R.id.title_date_identified);
            this.mDueDate = (TextView) itemView.findViewById(R.id.title_date_due);
            this.mPriority = (TextView) itemView.findViewById(R.id.title_priority);
            mImageView = (ImageView) itemView.findViewById(R.id.image);

            // Hides the due date in this constructor too, so a holder built this way also leaves
            // that view out of the layout.
            mDueDate.setVisibility(View.GONE);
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
        // attachToRoot is false because RecyclerView adds the row, while the parent still supplies
        // the root layout parameters.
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
        viewHolder.mImageView.setImageResource(R.drawable.ic_sync_white_24dp);
        // The sync image set above is replaced in both branches below; activation uses the same
        // selection check.
        viewHolder.itemView.setActivated(isSelected(position));

        // Reset the select-all / action-mode flags shortly after binding
        if (mSelectAll || mLastItemInActionMode) {
            // Both flags are cleared 200 ms later on the UI thread. Each bind that sees a flag
            // posts a task, so several may run, each writing false.
            viewHolder.mImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSelectAll = mLastItemInActionMode = false;
                }
            }, 200L);
        }

        // Same appearance as toggleActivation: a check on the selected background, or the sync
        // icon on the normal background.
        if (isSelected(position)) {
            viewHolder.mImageView.setImageResource(R.drawable.ic_check_white_24dp);
            viewHolder.mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.image_round_selected));
        } else {
            viewHolder.mImageView.setImageResource(R.drawable.ic_sync_white_24dp);
            viewHolder.mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.image_round_normal));
        }

        viewHolder.mTitleMemo.setText(log_.getmTitle());
        viewHolder.mDateIdentified.setText(log_.getmDateIdentified());
        viewHolder.mDueDate.setText(log_.getmDateDue());

        viewHolder.mPriority.setText(log_.getmPriority());

        // The priority must not be null here. "Select Priority" makes the label INVISIBLE, which
        // keeps its space; other text, such as "Medium", is shown.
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
        // Each position is a separate view type, so a holder is reused only for the position it
        // was made for; 40 rows can mean 40 holders.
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
         * A true return makes the holder redraw the row's activated state and icon after the tap.
         */
        boolean onListItemClick(int position);
        /**
         * Invoked for long presses and icon taps, before the row's icon is refreshed.
         */
        void onListItemLongClick(int position);

    }
}
