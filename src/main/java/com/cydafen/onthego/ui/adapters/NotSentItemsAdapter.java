/*
 * Lists action log entries that were not sent, as selectable rows built on FlexibleAdapter, which
 * holds mItems and the selection state. Rows show a title, the identified date and an optional
 * priority, and their icon changes between a sync-disabled mark and a check depending on
 * isSelected. Taps, long presses and icon taps go through ViewHolder to the OnItemClickListener,
 * which updates the selection; the holder then restyles itself from isSelected. The flags set by
 * setMode and selectAll are only read by onBindViewHolder, which clears them 200 ms later.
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

public class NotSentItemsAdapter extends FlexibleAdapter<NotSentItemsAdapter.SimpleViewHolder, ActionLogDto> {
    private static final String TAG = NotSentItemsAdapter.class.getSimpleName();
    ArrayList<ActionLogDto> mListForm;
    private Context mContext;
    private OnItemClickListener mClickListener;
    private boolean mLastItemInActionMode = false;
    private boolean mSelectAll = false;
    private LayoutInflater mInflater;

    public NotSentItemsAdapter(Context context, OnItemClickListener clickListener, ArrayList<ActionLogDto> listForms, String searchString) {
        mContext = context;
        mClickListener = clickListener;
        mListForm = listForms;
        // updateDataSet ignores its argument, so the search string has no effect and mItems always
        // receives every entry of mListForm, in order.
        updateDataSet(searchString);
    }

    @Override
    public void updateDataSet(String param) {
        mItems = createNotSentItems();
    }

    /**
     * Builds a new list, so later changes to mItems do not alter mListForm, although both hold the
     * same entry objects.
     */
    private List<ActionLogDto> createNotSentItems() {
        List<ActionLogDto> items = new ArrayList<ActionLogDto>();
        for (int i = 0; i < mListForm.size(); i++) {
            items.add(mListForm.get(i));
        }
        return items;
    }

    @Override
    public void setMode(int mode) {
        super.setMode(mode);
        // Only mode 1 raises the flag; the flag is never lowered here when the mode changes back.
        if (mode == 1) mLastItemInActionMode = true;
    }

    @Override
    public void selectAll() {
        // The flag is set before the superclass call so that any rebind the call triggers already
        // sees it.
        mSelectAll = true;
        super.selectAll();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created lazily from the first parent's context and reused afterward;
        // every holder is the ViewHolder subclass, which wires the click handlers.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }
        /**
         * Inflate the row layout
         */
        return new ViewHolder(mInflater.inflate(R.layout.recycler_actionlog_row, parent, false), this);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        final ActionLogDto actionLogDto = getItem(position);

        holder.mImageView.setImageResource(R.drawable.ic_sync_disabled_white_24dp);
        holder.itemView.setActivated(isSelected(position));
        // While either flag is set, each bind schedules a reset of both flags after 200 ms on the
        // icon view, so several binds in one pass all see them before they clear.
        if (mSelectAll || mLastItemInActionMode) {
            holder.mImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSelectAll = mLastItemInActionMode = false;
                }
            }, 200L);
        }

        // Selected rows show a check on the selected round background, and other rows show the
        // sync-disabled icon on the normal one, matching toggleActivation.
        if (isSelected(position)) {
            holder.mImageView.setImageResource(R.drawable.ic_check_white_24dp);
            holder.mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.image_round_selected));
        } else {
            holder.mImageView.setImageResource(R.drawable.ic_sync_disabled_white_24dp);
            holder.mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.image_round_normal));
        }
        holder.mTitleMemo.setText(actionLogDto.getmTitle());
        holder.mDateIdentified.setText(actionLogDto.getmDateIdentified());
        holder.mDueDate.setText(actionLogDto.getmDateDue());
        // The placeholder "Select Priority" counts as no priority; INVISIBLE rather than GONE
        // keeps the row layout from shifting.
        if (actionLogDto.getmPriority().equals("Select Priority")) {
            holder.mPriority.setVisibility(View.INVISIBLE);
        } else {
            holder.mPriority.setVisibility(View.VISIBLE);
            holder.mPriority.setText(actionLogDto.getmPriority());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives each position its own recycling pool, so a
        // holder is only reused for the same position.
        return position;
    }

    /**
     * onListItemClick returns whether the holder should restyle after a plain tap; a long press
     * always restyles.
     */
    public interface OnItemClickListener {
        boolean onListItemClick(int position);

        void onListItemLongClick(int position);
    }

    /**
     * The two-argument constructor is not used by ViewHolder, which calls the one-argument form
     * and repeats the view lookups itself.
     */
    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        TextView mTitleMemo;
        TextView mDateIdentified;
        TextView mDueDate;
        TextView mPriority;
        ImageView mImageView;
        NotSentItemsAdapter mAdapter;

        SimpleViewHolder(View view) {
            super(view);
        }

        SimpleViewHolder(View view, NotSentItemsAdapter adapter) {
            super(view);
            mAdapter = adapter;
            mTitleMemo = (TextView) view.findViewById(R.id.title_memo);
            mDateIdentified = (TextView) view.findViewById(R.id.title_date_identified);
            mDueDate = (TextView) view.findViewById(R.id.title_date_due);
            mPriority = (TextView) view.findViewById(R.id.title_priority);
            mImageView = (ImageView) view.findViewById(R.id.image);
            mDueDate.setVisibility(View.GONE);
        }
    }

    static final class ViewHolder extends SimpleViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ViewHolder(View view, NotSentItemsAdapter adapter) {
            super(view);
            mAdapter = adapter;
            mTitleMemo = (TextView) view.findViewById(R.id.title_memo);
            mDateIdentified = (TextView) view.findViewById(R.id.title_date_identified);
            mDueDate = (TextView) view.findViewById(R.id.title_date_due);
            mPriority = (TextView) view.findViewById(R.id.title_priority);
            mImageView = (ImageView) view.findViewById(R.id.image);
            // Tapping the icon is treated the same as a long press: the listener is told, then the
            // row restyles.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /**
                     * Enable selection mode and rows get selected
                     */
                    mAdapter.mClickListener.onListItemLongClick(getAdapterPosition());
                    toggleActivation();
                }

            });
            // The due-date view stays hidden even though onBindViewHolder still sets its text.
            mDueDate.setVisibility(View.GONE);
            /**
             * Set onClickListener to the whole view
             */
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row restyles only when the listener reports that the tap changed the selection.
            if (mAdapter.mClickListener.onListItemClick(getAdapterPosition()))
                toggleActivation();
        }

        @Override
        public boolean onLongClick(View v) {
            mAdapter.mClickListener.onListItemLongClick(getAdapterPosition());
            toggleActivation();
            // Returning true consumes the long press so that no plain click follows it.
            return true;
        }

        private void toggleActivation() {
            // Reads the selection back from the adapter after the listener has run, so the styling
            // reflects what the listener decided rather than flipping the current state.
            itemView.setActivated(mAdapter.isSelected(getAdapterPosition()));
            if (itemView.isActivated()) {
                mImageView.setImageResource(R.drawable.ic_check_white_24dp);
                mImageView.setBackgroundDrawable(mAdapter.mContext.getResources().getDrawable
                        (R.drawable.image_round_selected));
            } else {
                mImageView.setImageResource(R.drawable.ic_sync_disabled_white_24dp);
                mImageView.setBackgroundDrawable(mAdapter.mContext.getResources().getDrawable(R.drawable.image_round_normal));
            }
        }
    }
}
