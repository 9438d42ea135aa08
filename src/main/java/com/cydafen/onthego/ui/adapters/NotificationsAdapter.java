/*
 * Shows notification rows in a RecyclerView on top of FlexibleAdapter, which holds the displayed
 * items in mItems and tracks which positions are selected. The constructor keeps the caller's list
 * and copies its entries into mItems through updateDataSet. onBindViewHolder paints each row's
 * icon from the selection and shows messages with status 1 in bold. The inner ViewHolder sends row
 * taps, long presses, icon taps and save taps to OnItemClickListener, then repaints the icon from
 * isSelected, so the listener is expected to have changed the selection before it returns.
 * setMode(1) and selectAll raise two flags that are cleared 200 ms after a later bind sees them.
 */
package com.cydafen.onthego.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.NotificationItemsDto;

import java.util.ArrayList;
import java.util.List;

public class NotificationsAdapter extends FlexibleAdapter<NotificationsAdapter.SimpleViewHolder, NotificationItemsDto> {

    private static final String TAG = NotificationsAdapter.class.getSimpleName();
    /**
     * Created from the first parent's context in onCreateViewHolder and reused for every later
     * row.
     */
    private LayoutInflater mInflater;
    /**
     * Used only to load the round background drawables behind the row icon.
     */
    private Context mContext;
    private OnItemClickListener mClickListener;
    /**
     * Caller's list, kept by reference; onBindViewHolder reads notification status from it by
     * position, so it must keep the same order and size as mItems.
     */
    ArrayList<NotificationItemsDto> mListForm;
    /**
     * When false every row hides its save icon; the inner, non-static ViewHolder reads this field
     * directly.
     */
    private boolean mShowSave;

    /**
     * Raised by setMode(1); cleared together with mSelectAll 200 ms after a bind that finds either
     * flag set.
     */
    private boolean mLastItemInActionMode = false;
    private boolean mSelectAll = false;

    @Override
    public void setMode(int mode) {
        // The superclass applies the mode first; only a mode of 1 raises the flag, and any other
        // value leaves it as it was.
        super.setMode(mode);
        if (mode == 1) {
            mLastItemInActionMode = true;
        }
    }

    @Override
    public void selectAll() {
        // Set before delegating, so any bind that runs during the superclass call already sees it.
        mSelectAll = true;
        super.selectAll();
    }

    ////////////////////////////////
    ///// CONSTRUCTOR METHODS /////
    //////////////////////////////

    public NotificationsAdapter(Context context, OnItemClickListener onItemClickListener, ArrayList<NotificationItemsDto> formsList, String query, boolean showSave) {

        mContext = context;
        mClickListener = onItemClickListener;
        mListForm = formsList;

        this.mShowSave = showSave;

        // Initialize some initial items
        updateDataSet(query);
    }

    @Override
    public void updateDataSet(String query) {
        // The query argument is not used; mItems becomes a new list that holds the same DTO
        // objects as mListForm, in the same order.
        mItems = createOfflineFormItems();
    }

    private List<NotificationItemsDto> createOfflineFormItems() {
        List<NotificationItemsDto> items = new ArrayList<NotificationItemsDto>();

        // Copies references one at a time: an empty source gives an empty mItems, and a null
        // source throws NullPointerException.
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
         * Returning true makes the holder repaint its icon from the current selection; false
         * leaves the icon as it is.
         */
        boolean onListItemClick(int position);

        /**
         * Called for both long presses and icon taps, before the holder repaints the icon.
         */
        void onListItemLongClick(int position);

        /**
         * Receives the row position when the save icon is tapped; the holder ignores the returned
         * int.
         */
        int onListItemSaveClick(int updatewithPosition);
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

        // Passing false for attachToRoot lets RecyclerView add the row itself while the row still
        // takes its layout params from the parent.
        return new ViewHolder(mInflater.inflate(R.layout.recycler_notification_row, parent, false), this);

    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder for position " + position);

        // Get the item AND bind the content to the ViewHolder
        final NotificationItemsDto item = getItem(position);

        // Change the background BOTH when: list init, list lastItemInMode, selectAll, toggle selection
        // REMEMBER: Change of type notifySomething() can call this method and reset the drawable
        // In fact holder's properties can be correctly set every time this method is invoked.
        holder.mImageView.setImageResource(R.drawable.ic_description_white_24dp);

        // Set on every bind, because a notify call can rebind this holder and its activated state
        // must match the current selection.
        holder.itemView.setActivated(isSelected(position));

        // The flags only schedule their own reset here; with either flag set, both are cleared 200
        // ms later on the main thread through the icon view.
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
            // Only the unselected branch resets the arrow icon; the selected branch leaves
            // mImageUpdate showing whatever it had.
            holder.mImageUpdate.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
        }

        // Status comes from mListForm rather than from item; a status of 1 requests bold and any
        // other value requests the normal style, in both cases starting from the view's current
        // typeface.
        if (mListForm.get(position).getNotiStatus() == 1) {
            holder.mNotification.setTypeface(holder.mNotification.getTypeface(), Typeface.BOLD);
        } else {
            holder.mNotification.setTypeface(holder.mNotification.getTypeface(), Typeface.NORMAL);
        }

        holder.mNotification.setText(item.getNotiMsg());
        holder.mNotificationDate.setText(item.getNotiDate());
        holder.mNotificationTime.setText(item.getNotiTime());
    }

    // Each position gets its own view type
    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder is reused only for
        // the same position and onCreateViewHolder receives the position as viewType.
        return position;
    }


    /////////////////////////////////////
    ///// TWO WAYS CLICK LISTENERS /////
    ///////////////////////////////////


    /**
     * View holder handling clicks on the row and its icons
     */
    final class ViewHolder extends SimpleViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Uses the one-argument super constructor, looks up every view itself, then wires the
         * listeners.
         */
        ViewHolder(View view, NotificationsAdapter adapter) {
            super(view);

            mAdapter = adapter;

            mNotification = view.findViewById(R.id.notification_title);
            mNotificationDate = view.findViewById(R.id.notification_date);
            mNotificationTime = view.findViewById(R.id.notification_time);
            mImageUpdate = view.findViewById(R.id.image_update);

            mImageView = view.findViewById(R.id.image);
            // An icon tap takes the same path as a long press on the row: report a long click,
            // then repaint.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder
                    // has no settled position, and that value is passed on unchanged.
                    mAdapter.mClickListener.onListItemLongClick(getAdapterPosition());
                    toggleActivation();
                }
            });

            mImageSave = view.findViewById(R.id.image_save);
            // A GONE view receives no taps, so the listener set below only fires when mShowSave is
            // true.
            if (!mShowSave) {
                mImageSave.setVisibility(View.GONE);
            }
            mImageSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.mClickListener.onListItemSaveClick(getAdapterPosition());
                }
            });

            // The arrow icon shares the row's onClick, so tapping it acts exactly like tapping the
            // row.
            mImageUpdate.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void toggleActivation() {
            // Reads the selection the listener has just left in the adapter; nothing is flipped
            // here, so an unchanged selection repaints the icon as it was.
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
        }

        @Override
        public boolean onLongClick(View v) {
            // The listener must run before toggleActivation, which reads the selection the
            // listener sets.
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
         * Back-reference through which holders reach the adapter's listener, context and
         * selection.
         */
        NotificationsAdapter mAdapter;
        TextView mNotification;
        TextView mNotificationDate;
        TextView mNotificationTime;
        ImageView mImageView;
        ImageView mImageSave;
        ImageView mImageUpdate;

        SimpleViewHolder(View view) {
            super(view);
        }

        /**
         * Looks up the same views as ViewHolder but attaches no listeners.
         */
        SimpleViewHolder(View view, NotificationsAdapter adapter) {
            super(view);
            //NOTE: Do not set listener, already set for each list item layout
            mAdapter = adapter;
            mNotification = view.findViewById(R.id.notification_title);
            mNotificationDate = view.findViewById(R.id.notification_date);
            mNotificationTime = view.findViewById(R.id.notification_time);
            mImageView = view.findViewById(R.id.image);
            mImageUpdate = view.findViewById(R.id.image_update);
            mImageSave = view.findViewById(R.id.image_save);
        }
    }
}
