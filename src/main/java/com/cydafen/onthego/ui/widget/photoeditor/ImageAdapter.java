/*
 * Shows a list of bitmaps in a RecyclerView, one image view per row, and reports which bitmap was
 * tapped. Each view holder attaches its click handler once, when it is created. At click time the
 * handler looks up the bitmap at the holder's current adapter position and passes it to the
 * listener registered through setOnImageClickListener.
 */
package com.cydafen.onthego.ui.widget.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydafen.onthego.R;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {


    /**
     * The caller's list itself is kept, not a copy, so the item count and bound images follow
     * later changes to it once the adapter is notified.
     */
    private List<Bitmap> imageBitmaps;
    private LayoutInflater inflater;
    private OnImageClickListener onImageClickListener;

    public ImageAdapter(Context context, List<Bitmap> imageBitmaps) {
        this.inflater = LayoutInflater.from(context);
        this.imageBitmaps = imageBitmaps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fragment_photo_edit_image_item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.imageView.setImageBitmap(imageBitmaps.get(position));
    }

    @Override
    public int getItemCount() {
        return imageBitmaps.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.fragment_photo_edit_image_iv);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than at bind time, so the right
                    // bitmap is found after rows move. Clicks that arrive while the holder has
                    // NO_POSITION are dropped.
                    int position = getAdapterPosition();
                    if (onImageClickListener != null && position != RecyclerView.NO_POSITION) {
                        onImageClickListener.onImageClickListener(imageBitmaps.get(position));
                    }
                }
            });
        }
    }

    /**
     * The listener can be set or replaced at any time, because each click reads the field anew;
     * with none set, clicks do nothing.
     */
    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public interface OnImageClickListener {
        void onImageClickListener(Bitmap bitmap);
    }

}
