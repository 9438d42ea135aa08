/*
 * Lists offline applications as single-line rows on top of FlexibleAdapter, which keeps the
 * displayed items in mItems and tracks selected positions. The constructor stores the caller's
 * list and copies it into mItems through updateDataSet. Each bind shows the application name next
 * to a folder icon and marks the row activated when its position is selected. A row tap reaches
 * OnItemClickListener through the static ViewHolder, which ignores the listener's result and
 * repaints nothing itself.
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

import java.util.ArrayList;
import java.util.List;

public class OfflineModeAdapter extends FlexibleAdapter<OfflineModeAdapter.SimpleViewHolder, OfflineFormsDto> {

    private static final String TAG = OfflineModeAdapter.class.getSimpleName();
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
     * Raised by setMode(1); no code in this class clears it.
     */
    private boolean mLastItemInActionMode = false;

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
        // Delegates unchanged; this adapter keeps no select-all flag.
        super.selectAll();
    }

    ////////////////////////////////
    ///// CONSTRUCTOR METHODS /////
    //////////////////////////////

    public OfflineModeAdapter(Context context, OnItemClickListener onItemClickListener, ArrayList<OfflineFormsDto> formsList, String query) {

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
        mItems = createOfflineModeItems();
    }

    /**
     * Returns a fresh OfflineFormsDto from its no-argument constructor; the position does not
     * affect the result.
     */
    public OfflineFormsDto getNewExampleItem(int position) {
        OfflineFormsDto item = new OfflineFormsDto();
        item.getmApplication();
        return item;
    }

    private List<OfflineFormsDto> createOfflineModeItems() {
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
         * The holder calls this for every row tap and ignores the boolean it returns.
         */
        boolean onListItemClick(int position);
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

        // Uses the same row layout as the offline forms list; attachToRoot is false so
        // RecyclerView attaches the row itself.
        return new ViewHolder(mInflater.inflate(R.layout.recycler_row, parent, false), this);

    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder for position " + position);

        // Get the item AND bind the content to the ViewHolder
        OfflineFormsDto item = getItem(position);

        // Change the background BOTH when: list init, list lastItemInMode, selectAll, toggle selection
        // REMEMBER: Change of type notifySomething() can call this method and reset the drawable
        // In fact holder's properties can be correctly set every time this method is invoked.
        holder.mImageView.setImageResource(R.drawable.ic_folder_special_white_24dp);

        // Selection shows only through the activated state; the icon stays the folder image
        // whether or not the row is selected.
        holder.itemView.setActivated(isSelected(position));

        // The title shows getmApplication; the subtitle is hidden by the holder.
        holder.mTitle.setText(item.getmApplication());
    }

    // Each position gets its own view type
    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are reused only for the same position.
        return position;
    }


    /////////////////////////////////////
    ///// TWO WAYS CLICK LISTENERS /////
    ///////////////////////////////////


    /**
     * View holder handling clicks on the row
     */
    static final class ViewHolder extends SimpleViewHolder implements View.OnClickListener {

        ViewHolder(View view, OfflineModeAdapter adapter) {
            super(view);

            mAdapter = adapter;

            mTitle = view.findViewById(R.id.title);
            mSubtitle = view.findViewById(R.id.subtitle);
            mImageView = view.findViewById(R.id.image);

            // The subtitle is hidden once here, at creation; binds never make it visible again.
            mSubtitle.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder has no
            // settled position, and it is passed on unchanged.
            mAdapter.mClickListener.onListItemClick(getAdapterPosition());
        }
    }

    /**
     * Simple view Holder
     */
    static class SimpleViewHolder extends RecyclerView.ViewHolder {

        OfflineModeAdapter mAdapter;
        TextView mTitle;
        TextView mSubtitle;
        ImageView mImageView;

        SimpleViewHolder(View view) {
            super(view);
        }

        /**
         * Looks up the same views as ViewHolder but neither hides the subtitle nor attaches a
         * listener.
         */
        SimpleViewHolder(View view, OfflineModeAdapter adapter) {
            super(view);
            //NOTE: Do not set listener, already set for each list item layout
            mAdapter = adapter;
            mTitle = view.findViewById(R.id.title);
            mSubtitle = view.findViewById(R.id.subtitle);
            mImageView = view.findViewById(R.id.image);
        }
    }
}
