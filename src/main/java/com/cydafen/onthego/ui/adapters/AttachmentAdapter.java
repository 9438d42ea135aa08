/*
 * Binds a list of attachments into rows, each with a thumbnail, a name, a type icon and a round
 * select button, and routes taps back to an OnItemClickListener. The constructors store the source
 * list and copy it straight into the inherited items through updateDataSet. onCreateViewHolder
 * builds a ViewHolder that wires the clicks, and onBindViewHolder picks audio, video or picture
 * handling from the file path. Selection state lives in the inherited adapter: the listener is
 * called first and the row then redraws itself from isSelected, so the listener must have changed
 * the selection by the time it returns.
 */
package com.cydafen.onthego.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.ImageItemsDto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/*
* Shows a list of attachments (audio, video or picture) with a preview icon and a remove button.
* The remove button reports to @onListItemLongClick() and the preview to @onListItemClick();
* the listener decides what happens with the selected attachment.
* */

public class AttachmentAdapter extends FlexibleAdapter<AttachmentAdapter.SimpleViewHolder, ImageItemsDto>
{

    private static final String TAG = AttachmentAdapter.class.getSimpleName();
    /**
     * Receives every tap from the rows, which reach it through their adapter reference.
     */
    private OnItemClickListener mClickListener;
    private Context mContext;
    /**
     * Kept by reference. onBindViewHolder reads paths from it by position while names come from
     * the copied items, so both must hold the same items in the same order.
     */
    private ArrayList<ImageItemsDto> mListForm;
    /**
     * When true, newly created rows hide the remove button. It is read only when a holder is
     * built, so rows that already exist keep their button state.
     */
    private boolean mHide;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    /**
     * Both flags are raised by setMode and selectAll, and cleared 200 ms after a bind that sees
     * either of them.
     */
    private boolean mLastItemInActionMode = false;
    private boolean mSelectAll = false;
    /**
     * Shared by all rows and overwritten by each video bind, so it holds only the most recent
     * thumbnail.
     */
    Bitmap bmThumbnail;

    /**
     * mHide keeps its default false here, so every row shows the remove button.
     */
    public AttachmentAdapter(Context context, OnItemClickListener clickListener, ArrayList<ImageItemsDto> mImageItemsFormList,
                             String searchString, DisplayImageOptions options, ImageLoader loader)
    {

        mContext = context;
        mClickListener = clickListener;
        mListForm = mImageItemsFormList;
        mOptions = options;
        mImageLoader = loader;
        // The items are built from mListForm, so it must be assigned before this call.
        updateDataSet(searchString);
    }

    /**
     * Same as the constructor above, but a true hide removes the remove button from every row this
     * adapter creates.
     */
    public AttachmentAdapter(Context context, OnItemClickListener clickListener, ArrayList<ImageItemsDto> mImageItemsFormList,
                             String searchString, DisplayImageOptions options, ImageLoader loader, boolean hide)
    {

        mContext = context;
        mClickListener = clickListener;
        mListForm = mImageItemsFormList;
        mOptions = options;
        mImageLoader = loader;
        mHide = hide;
        updateDataSet(searchString);
    }

    /**
     * Rebuilds the items of the Adapter from the attachment list.
     *
     * @param filter not used
     */
    @Override
    public void updateDataSet(String filter)
    {
        // The filter is ignored and the whole list is copied each time, so changes to mListForm
        // show up only after this is called again.
        mItems = createSentItems();
    }

    private List<ImageItemsDto> createSentItems()
    {
        // A new list holding the same element objects, so later adds or removes on mListForm leave
        // the items alone until the next rebuild; an empty source yields an empty list.
        List<ImageItemsDto> items = new ArrayList<>();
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
        // Only mode 1 raises the flag; other modes leave it unchanged.
        if (mode == 1)
        {
            mLastItemInActionMode = true;
        }
    }

    @Override
    public void selectAll()
    {
        // Raised before the superclass call so that any bind it triggers already sees the flag.
        mSelectAll = true;
        super.selectAll();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The inflater is created once from the first parent and then reused.
        if (mInflater == null) mInflater = LayoutInflater.from(parent.getContext());
        // Returns the clickable subclass, which also applies mHide and wires the listeners.
        return new ViewHolder(mInflater.inflate(R.layout.image_row, parent, false), this);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position)
    {
        ImageItemsDto item = getItem(position);
        // Resets the button to the close icon; the selection check below overrides it for selected
        // rows.
        holder.mImageViewRemove.setImageResource(R.drawable.ic_close_white_24dp);
        holder.itemView.setActivated(isSelected(position));

        if (mSelectAll || mLastItemInActionMode)
        {
            // Clears both flags 200 ms later on the button's message queue, so binds inside that
            // window still see them set.
            holder.mImageViewRemove.postDelayed(new Runnable()
            {
                public void run()
                {
                    mSelectAll = mLastItemInActionMode = false;
                }
            }, 200L);
        }

        // Selected rows show a check on the selected round background, and all others a close icon
        // on the normal one.
        if (isSelected(position))
        {
            holder.mImageViewRemove.setImageResource(R.drawable.ic_check_white_24dp);
            holder.mImageViewRemove.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.image_round_selected_small));
        } else
            {
            holder.mImageViewRemove.setImageResource(R.drawable.ic_close_white_24dp);
            holder.mImageViewRemove.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.image_round_normal_small));
        }

        // The type is chosen by substring, not by extension: "song.mp3" and also "a.mp3.jpg" take
        // this audio branch, which sets no thumbnail.
        if (mListForm.get(position).getImagePath().contains(".mp3"))
        {
            holder.mTitleAttachment.setText(mListForm.get(position).getImageName());
            // Image alpha runs from 0 to 255, so 125 draws the type icon about half transparent.
            holder.mImagePreview.setImageAlpha(125);
            holder.mImagePreview.setImageResource(R.drawable.ic_audiotrack_white_48dp);

        } else if (mListForm.get(position).getImagePath().contains(".mp4") || mListForm.get(position).getImagePath()
                .contains("video"))
        {
            Log.i("Attachment video : ", mListForm.get(position).getImagePath());
            // The frame is decoded synchronously during the bind, at micro size. If no frame can
            // be read, the library returns null and the image view is cleared.
            bmThumbnail = ThumbnailUtils
                    .createVideoThumbnail(mListForm.get(position).getImagePath(), MediaStore.Video.Thumbnails.MICRO_KIND);

            holder.mImageView.setImageBitmap(bmThumbnail);
            holder.mTitleAttachment.setText(item.getImageName());
            holder.mImagePreview.setImageAlpha(125);
            holder.mImagePreview.setImageResource(R.drawable.ic_movie_white_48dp);

        } else
        {
            Log.i("Attachment Pic : ", mListForm.get(position).getImagePath());
            // Every other path goes to the image loader with the shared display options, which
            // loads it into the view.
            mImageLoader.displayImage(mListForm.get(position).getImagePath(), holder.mImageView, mOptions);
            holder.mTitleAttachment.setText(item.getImageName());
            holder.mImagePreview.setImageAlpha(125);
            holder.mImagePreview.setImageResource(R.drawable.ic_insert_photo_black_48dp);
        }

    }

    @Override
    public int getItemViewType(int position)
    {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position and never shows one row's thumbnail in another.
        return position;
    }

    /**
     * Holds the views of one attachment row.
     */
    static class SimpleViewHolder extends RecyclerView.ViewHolder
    {

        AttachmentAdapter mAdapter;
        ImageView mImageView;
        ImageView mImageViewRemove;
        TextView mTitleAttachment;
        ImageView mImagePreview;

        SimpleViewHolder(View view)
        {
            super(view);
        }

        /**
         * Looks up the row's views by id. ViewHolder uses the one-view constructor instead and
         * does these lookups itself.
         */
        SimpleViewHolder(View itemView, AttachmentAdapter adapter)
        {
            super(itemView);
            mAdapter = adapter;
            mImageView = (ImageView) itemView.findViewById(R.id.iv_camera_image);
            mTitleAttachment = (TextView) itemView.findViewById(R.id.tv_image_title);
            mImageViewRemove = (ImageView) itemView.findViewById(R.id.remove_attachment);
            mImagePreview = (ImageView) itemView.findViewById(R.id.preview_attachment);
        }
    }

    /**
     * Reports taps by adapter position, which can be RecyclerView.NO_POSITION if the row is tapped
     * while its position is still pending.
     */
    public interface OnItemClickListener
    {

        void onListItemLongClick(int position);

        /**
         * Returning true makes the row redraw its selection after a plain tap; false leaves the
         * row as it is.
         */
        boolean onListItemClick(int position);
    }

    static final class ViewHolder extends SimpleViewHolder implements View.OnClickListener, View.OnLongClickListener
    {

        ViewHolder(View view, AttachmentAdapter adapter)
        {
            super(view);
            mAdapter = adapter;
            mImageView = (ImageView) view.findViewById(R.id.iv_camera_image);
            mTitleAttachment = (TextView) view.findViewById(R.id.tv_image_title);
            mImagePreview = (ImageView) view.findViewById(R.id.preview_attachment);
            mImageViewRemove = (ImageView) view.findViewById(R.id.remove_attachment);
            // Read once per holder, so mHide applies only to rows created after it was set.
            if (mAdapter.mHide)
            {
                mImageViewRemove.setVisibility(View.GONE);
            } else
            {
                mImageViewRemove.setVisibility(View.VISIBLE);
            }

            mImageViewRemove.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The remove button reports as a long click, then redraws from the selection
                    // the listener has just set.
                    mAdapter.mClickListener.onListItemLongClick(getAdapterPosition());
                    toggleActivation();
                }
            });

            // Tapping the preview only notifies the listener: its return value is ignored and the
            // row is not redrawn.
            mImagePreview.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mAdapter.mClickListener.onListItemClick(getAdapterPosition());
                }
            });

            // Taps on the rest of the row go to onClick and onLongClick below.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void toggleActivation()
        {
            // Reads the adapter's selection for this position rather than flipping a local flag,
            // so the row matches isSelected after every call.
            itemView.setActivated(mAdapter.isSelected(getAdapterPosition()));
            if (itemView.isActivated())
            {
                mImageViewRemove.setImageResource(R.drawable.ic_check_white_24dp);
                mImageViewRemove.setBackgroundDrawable(mAdapter.mContext.getResources()
                        .getDrawable(R.drawable.image_round_selected_small));
            } else
            {
                mImageViewRemove.setImageResource(R.drawable.ic_close_white_24dp);
                mImageViewRemove.setBackgroundDrawable(mAdapter.mContext.getResources()
                        .getDrawable(R.drawable.image_round_normal_small));
            }
        }

        @Override
        public void onClick(View v)
        {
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
            // Consuming the long press keeps the framework from also delivering a click.
            return true;
        }
    }

}
