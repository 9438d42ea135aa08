/*
 * Lists ActionLogDto records in a RecyclerView, one row each with title, identified date, due
 * date, priority and a round icon. The caller's list is kept and copied into the inherited mItems
 * by updateDataSet, and rows read from it through getItem. Clicks are reported to the
 * OnItemClickListener before the holder redraws the row from the adapter's isSelected, so
 * selection changes belong in the listener. A selected row shows a check mark and an unselected
 * row shows an open-lock icon.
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

public class OpenPendingItemsAdapter extends FlexibleAdapter<OpenPendingItemsAdapter.SimpleViewHolder,
        ActionLogDto> {

    private static final String TAG = OpenPendingItemsAdapter.class.getSimpleName();
    private Context mContext;
    private OnItemClickListener mClickListener;
    /**
     * Caller's list, read again each time updateDataSet runs; later edits to it show only after
     * that call.
     */
    ArrayList<ActionLogDto> mListForm;
    /**
     * Built lazily from the first parent's context and then shared by all rows.
     */
    private LayoutInflater mInflater;
    /**
     * Raised by setMode(1) and cleared by the delayed task in onBindViewHolder, which is the only
     * place in this class that reads it.
     */
    private boolean mLastItemInActionMode = false;
    /**
     * Raised by selectAll before delegating, and cleared with mLastItemInActionMode about 200 ms
     * after a bind that finds either flag set.
     */
    private boolean mSelectAll = false;

    /**
     * Constructor
     *
     * @param files
     */

    public OpenPendingItemsAdapter(Context context,
                                   OnItemClickListener clickListener,
                                   ArrayList<ActionLogDto> files,
                                   String sortOrder) {
        mContext = context;
        mClickListener = clickListener;
        mListForm = files;
        // Loads mItems immediately so rows can be bound; updateDataSet ignores the sort order it
        // is given.
        this.updateDataSet(sortOrder);
    }

    @Override
    public void updateDataSet(String sort) {
        // mItems becomes a new list of the same ActionLogDto objects as mListForm, in the same
        // order; an empty source gives no rows.
        mItems = createOfflineFormItems();
    }

    private List<ActionLogDto> createOfflineFormItems() {
        List<ActionLogDto> items = new ArrayList<ActionLogDto>();
        // size() is called on mListForm, so a null source list throws here.
        for (int i=0;i<mListForm.size();i++) {
            items.add(mListForm.get(i));
        }
        return items;
    }

    @Override
    public void setMode(int mode) {
        // The superclass applies the mode first; mode 1 raises the local flag, and no mode value
        // lowers it here.
        super.setMode(mode);
        if (mode == 1)
            mLastItemInActionMode = true;
    }

    @Override
    public void selectAll() {
        mSelectAll = true;
        // The flag is already true while the superclass selects, in case rows are rebound during
        // that call.
        super.selectAll();
    }

    /**
     * Holder that routes row taps, row long presses and icon taps to the adapter's listener and
     * then refreshes the icon.
     */
    static final class ViewHolder extends SimpleViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Constructor
         *
         * @param itemView
         */
        ViewHolder(View itemView, OpenPendingItemsAdapter adapter) {
            super(itemView);
            // The adapter reference supplies the listener, isSelected and the Context used for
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

            // Both click kinds go to this holder; onLongClick returns true so a long press is not
            // also delivered as a normal click.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * The listener runs before the redraw so any selection change it makes is shown. The
         * position is passed as is, even NO_POSITION (-1) while the row is being removed.
         */
        private void OnLongClick() {
            mAdapter.mClickListener.onListItemLongClick(getAdapterPosition());
            toggleActivation();
        }

        @Override
        public void onClick(View view) {
            // The redraw happens only if the listener returns true; otherwise the row keeps its
            // current look.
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
            // The activated state is set to match the adapter's selection for this position rather
            // than inverted, so repeated calls give the same result.
            itemView.setActivated(mAdapter.isSelected(getAdapterPosition()));
            if (itemView.isActivated()) {
                mImageView.setImageResource(R.drawable.ic_check_white_24dp);
                mImageView.setBackgroundDrawable(mAdapter.mContext.getResources().getDrawable(R.drawable.image_round_selected));
            } else {
                mImageView.setImageResource(R.drawable.ic_lock_open_white_24dp);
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

        OpenPendingItemsAdapter mAdapter;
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
        SimpleViewHolder(View itemView, OpenPendingItemsAdapter adapter) {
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
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout's root parameters.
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
        viewHolder.mImageView.setImageResource(R.drawable.ic_lock_open_white_24dp);
        // The open-lock image set above is replaced in both branches below; activation uses the
        // same selection check.
        viewHolder.itemView.setActivated(isSelected(position));

        // Reset the select-all / action-mode flags shortly after binding
        if (mSelectAll || mLastItemInActionMode) {
            // The flags are reset 200 ms later on the UI thread through the view's handler. Each
            // qualifying bind posts one task, so several may fire, each setting both flags to
            // false.
            viewHolder.mImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSelectAll = mLastItemInActionMode = false;
                }
            }, 200L);
        }

        // Same icons as toggleActivation: a check on the selected background, or the open lock on
        // the normal one.
        if (isSelected(position)) {
            viewHolder.mImageView.setImageResource(R.drawable.ic_check_white_24dp);
            viewHolder.mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.image_round_selected));
        } else {
            viewHolder.mImageView.setImageResource(R.drawable.ic_lock_open_white_24dp);
            viewHolder.mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.image_round_normal));
        }

        viewHolder.mTitleMemo.setText(log_.getmTitle());
        viewHolder.mDateIdentified.setText(log_.getmDateIdentified());
        viewHolder.mDueDate.setText(log_.getmDateDue());

        viewHolder.mPriority.setText(log_.getmPriority());

        // A null priority throws here. "Select Priority" makes the label INVISIBLE, which still
        // reserves its width; any other text, for example "Low", stays visible.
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
        // Returning the position makes each row its own view type, so holders are recycled only
        // for the same position; 30 rows may create 30 holders.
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
         * Return true to have the row's activated state and icon redrawn after the tap.
         */
        boolean onListItemClick(int position);
        /**
         * Receives long presses and icon taps; the row's icon is refreshed after this returns.
         */
        void onListItemLongClick(int position);

    }
}
