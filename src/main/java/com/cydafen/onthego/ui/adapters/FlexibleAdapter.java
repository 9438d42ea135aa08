package com.cydafen.onthego.ui.adapters;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The base of the app's list adapters: the items, and the selection that the lists' action modes
 * use. Mode 1 selects one row at a time; mode 2 selects many.
 */
public abstract class FlexibleAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    private static final String SELECTED_ITEMS = "FlexibleAdapter.selectedItems";

    protected List<T> mItems = new ArrayList<>();
    private final ArrayList<Integer> mSelectedItems = new ArrayList<>();
    private int mMode = MODE_SINGLE;

    /**
     * Loads mItems; the parameter is a filter that the subclasses may ignore.
     */
    public abstract void updateDataSet(String param);

    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public boolean isSelected(int position) {
        return mSelectedItems.contains(position);
    }

    /**
     * Selects an unselected row or unselects a selected one; in mode 1 any other selected row is
     * unselected first. The row is redrawn only when invalidate is true.
     */
    public void toggleSelection(int position, boolean invalidate) {
        if (position < 0) {
            return;
        }
        if (mMode == MODE_SINGLE && !mSelectedItems.contains(position)) {
            clearSelection();
        }
        if (mSelectedItems.contains(position)) {
            mSelectedItems.remove(Integer.valueOf(position));
        } else {
            mSelectedItems.add(position);
        }
        if (invalidate) {
            notifyItemChanged(position);
        }
    }

    public void selectAll() {
        mSelectedItems.clear();
        for (int i = 0; i < getItemCount(); i++) {
            mSelectedItems.add(i);
            notifyItemChanged(i);
        }
    }

    public void clearSelection() {
        List<Integer> previous = new ArrayList<>(mSelectedItems);
        mSelectedItems.clear();
        for (int position : previous) {
            notifyItemChanged(position);
        }
    }

    public int getSelectedItemCount() {
        return mSelectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        return mSelectedItems;
    }

    public void removeItem(int position) {
        mItems.remove(position);
        mSelectedItems.remove(Integer.valueOf(position));
        for (int i = 0; i < mSelectedItems.size(); i++) {
            if (mSelectedItems.get(i) > position) {
                mSelectedItems.set(i, mSelectedItems.get(i) - 1);
            }
        }
        notifyItemRemoved(position);
    }

    /**
     * Removes the rows at these positions, highest first, so the lower positions stay valid.
     */
    public void removeItems(List<Integer> positions) {
        List<Integer> sorted = new ArrayList<>(positions);
        Collections.sort(sorted, Collections.reverseOrder());
        for (int position : sorted) {
            if (position >= 0 && position < mItems.size()) {
                removeItem(position);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putIntegerArrayList(SELECTED_ITEMS, mSelectedItems);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mSelectedItems.clear();
        if (savedInstanceState != null && savedInstanceState.getIntegerArrayList(SELECTED_ITEMS) != null) {
            mSelectedItems.addAll(savedInstanceState.getIntegerArrayList(SELECTED_ITEMS));
        }
    }
}
