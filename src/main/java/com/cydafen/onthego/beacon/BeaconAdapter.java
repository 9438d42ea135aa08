package com.cydafen.onthego.beacon;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Rows of beacons kept by id, in the order they were first seen.
 */
public abstract class BeaconAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected BaseFragment mFragment;
    protected Map<String, DetectedBeacon> mBeacons = new LinkedHashMap<>();

    public IManagedBeacon getItem(int position) {
        return new ArrayList<>(mBeacons.values()).get(position);
    }

    @Override
    public int getItemCount() {
        return mBeacons.size();
    }
}
