/*
 * Shows closed action log entries as rows with a title, an identified date, a due date, a priority
 * and a round lock icon that becomes a check when selected. The constructor stores the source list
 * and copies it into the inherited items through updateDataSet. onCreateViewHolder builds a
 * ViewHolder that wires the clicks, and onBindViewHolder fills the texts and the icon from the
 * item and the inherited selection. On each tap the listener is called first and the row then
 * redraws from isSelected, so the listener must update the selection before it returns.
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

public class ClosedItemsAdapter extends FlexibleAdapter<ClosedItemsAdapter.SimpleViewHolder,
        ActionLogDto>
{

    private static final String TAG = ClosedItemsAdapter.class.getSimpleName();
    private OnItemClickListener mClickListener;
    private Context mContext;
    /**
     * Kept by reference and copied into the items only when updateDataSet runs.
     */
    ArrayList<ActionLogDto> mListForm;
    private LayoutInflater mInflater;
    /**
     * Raised by setMode and selectAll, and cleared 200 ms after a bind that sees either one.
     */
    private boolean mLastItemInActionMode = false;
    private boolean mSelectAll = false;

    public ClosedItemsAdapter(Context context, OnItemClickListener clickListener,
                              ArrayList<ActionLogDto> mFormList,
                              String searchString)
    {

        mContext = context;
        mClickListener = clickListener;
        mListForm = mFormList;
        // Must come after mListForm is assigned, because the copy reads it.
        updateDataSet(searchString);
    }

    /**
     * Rebuilds the items of the Adapter from the action log list.
     *
     * @param filter not used
     */
    @Override
    public void updateDataSet(String filter)
    {
        // The filter is ignored; the full list is copied on each call.
        mItems = createOfflineFormItems();
    }

    private List<ActionLogDto> createOfflineFormItems()
    {
        // The same element objects in a new list; an empty source gives an empty list.
        List<ActionLogDto> items = new ArrayList<>();
        for (int i = 0; i < mListForm.size(); i++)
        {
            items.add(mListForm.get(i));
        }
        return items;
    }

    @Override
    public void setMode(int mode)
    {
        super.setMode(mode);
        // Only mode 1 raises the flag.
        if (mode == 1)
        {
            mLastItemInActionMode = true;
        }
    }

    @Override
    public void selectAll()
    {
        // Raised before the superclass call so the binds it triggers see it.
        mSelectAll = true;
        super.selectAll();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The inflater is created once from the first parent and reused for every row.
        if (mInflater == null) mInflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(mInflater.inflate(R.layout.recycler_actionlog_row, parent, false), this);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position)
    {
        ActionLogDto item = getItem(position);
        // Default lock icon, replaced below by the check when the position is selected.
        holder.mImageView.setImageResource(R.drawable.ic_lock_outline_white_24dp);
        holder.itemView.setActivated(isSelected(position));
        if (mSelectAll || mLastItemInActionMode)
        {
            // Clears both flags on the icon's message queue after 200 ms, so binds inside that
            // window still see them set.
            holder.mImageView.postDelayed(new Runnable()
            {
                public void run()
                {
                    mSelectAll = mLastItemInActionMode = false;
                }
            }, 200L);
        }

        // Selected rows get a check on the selected background; all others get the lock icon on
        // the normal background.
        if (isSelected(position))
        {
            holder.mImageView.setImageResource(R.drawable.ic_check_white_24dp);
            holder.mImageView.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.image_round_selected));
        } else
        {
            holder.mImageView.setImageResource(R.drawable.ic_lock_outline_white_24dp);
            holder.mImageView.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.image_round_normal));
        }

        holder.mTitleMemo.setText(item.getmTitle());
        holder.mDateIdentified.setText(item.getmDateIdentified());
        // The due date is filled here, and these holders leave its visibility to the layout.
        holder.mDueDate.setText(item.getmDateDue());
        holder.mPriority.setText(item.getmPriority());

        // "Select Priority" marks an unset priority. The label becomes invisible but keeps its
        // space, and a null priority would throw here.
        if (item.getmPriority().equals("Select Priority"))
        {
            holder.mPriority.setVisibility(View.INVISIBLE);
        } else
        {
            holder.mPriority.setVisibility(View.VISIBLE);
            holder.mPriority.setText(item.getmPriority());
        }

    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder is only reused for the same position.
        return position;
    }

    /**
     * Holds the views of one action log row.
     */
    static class SimpleViewHolder extends RecyclerView.ViewHolder
    {

        ClosedItemsAdapter mAdapter;
        TextView mTitleMemo;
        TextView mDateIdentified;
        TextView mDueDate;
        TextView mPriority;
        ImageView mImageView;

        SimpleViewHolder(View view)
        {
            super(view);
        }

        /**
         * Looks up the row views. ViewHolder calls the one-view constructor instead and repeats
         * these lookups itself.
         */
        SimpleViewHolder(View itemView, ClosedItemsAdapter adapter)
        {
            super(itemView);
            mAdapter = adapter;
            mTitleMemo = (TextView) itemView.findViewById(R.id.title_memo);
            mDateIdentified = (TextView) itemView.findViewById(R.id.title_date_identified);
            mDueDate = itemView.findViewById(R.id.title_date_due);
            mPriority = (TextView) itemView.findViewById(R.id.title_priority);
            mImageView = itemView.findViewById(R.id.image);
        }
    }

    public interface OnItemClickListener
    {

        void onListItemLongClick(int position);

        /**
         * Returning true tells the row to redraw its selection after a plain tap.
         */
        boolean onListItemClick(int position);
    }

    static final class ViewHolder extends SimpleViewHolder implements View.OnClickListener, View.OnLongClickListener
    {

        ViewHolder(View view, ClosedItemsAdapter adapter)
        {
            super(view);
            mAdapter = adapter;
            mTitleMemo = (TextView) view.findViewById(R.id.title_memo);
            mDateIdentified = (TextView) view.findViewById(R.id.title_date_identified);
            mDueDate = view.findViewById(R.id.title_date_due);
            mPriority = (TextView) view.findViewById(R.id.title_priority);
            mImageView = view.findViewById(R.id.image);
            // Tapping the lock icon reports as a long click, then redraws from the selection the
            // listener has set.
            mImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mAdapter.mClickListener.onListItemLongClick(getAdapterPosition());
                    toggleActivation();
                }
            });

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void toggleActivation()
        {
            // Reads the adapter's selection for this position rather than flipping local state.
            itemView.setActivated(mAdapter.isSelected(getAdapterPosition()));
            if (itemView.isActivated())
            {
                mImageView.setImageResource(R.drawable.ic_check_white_24dp);
                mImageView.setBackgroundDrawable(mAdapter.mContext.getResources()
                        .getDrawable(R.drawable.image_round_selected));
            } else
            {
                mImageView.setImageResource(R.drawable.ic_lock_outline_white_24dp);
                mImageView.setBackgroundDrawable(mAdapter.mContext.getResources()
                        .getDrawable(R.drawable.image_round_normal));
            }
        }

        @Override
        public void onClick(View v)
        {
            // The row redraws only when the listener returns true.
            if (mAdapter.mClickListener.onListItemClick(getAdapterPosition()))
            {
                toggleActivation();
            }
        }

        @Override
        public boolean onLongClick(View v)
        {
            mAdapter.mClickListener.onListItemLongClick(getAdapterPosition());
            toggleActivation();
            // Consuming the long press stops a click from also being delivered.
            return true;
        }
    }
}
