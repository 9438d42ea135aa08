/*
 * Fills a RecyclerView drawer with rows built from DrawerItemsDto, each showing a title and an
 * icon resource. onCreateViewHolder inflates a row, DrawerHolder looks up its two views once, and
 * onBindViewHolder fills them and routes a tap to HomeBaseActivity.onDrawerItemSelected with the
 * bound position, so the context must be that activity.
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
import com.cydafen.onthego.dto.DrawerItemsDto;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;

import java.util.Collections;
import java.util.List;

/**
 * Adapter class to show List of items(Drawer Items)
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerHolder> {

    private LayoutInflater inflator;
    /**
     * Starts as an empty list so getItemCount is zero before assignment; the constructor then
     * replaces it with the caller's list without copying.
     */
    List<DrawerItemsDto> mData = Collections.emptyList();
    private Context mContext;

    public DrawerAdapter(Context context, List<DrawerItemsDto> data) {
        inflator = LayoutInflater.from(context);
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public DrawerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching to the RecyclerView.
        view = inflator.inflate(R.layout.drawer_row, parent, false);
        return new DrawerHolder(view);
    }

    @Override
    public void onBindViewHolder(DrawerHolder holder, final int position) {
        DrawerItemsDto current = mData.get(position);
        holder.title.setText(current.title);
        holder.icon.setImageResource(current.iconId);
        // The position is captured at bind time, so if items are inserted or removed without
        // rebinding, a tap reports the stale index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeBaseActivity) mContext).onDrawerItemSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Caches the title and icon views so that binding does not repeat findViewById for each row.
     */
    class DrawerHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView icon;

        public DrawerHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.list_text);
            icon = (ImageView) itemView.findViewById(R.id.list_icon);
        }
    }
}
