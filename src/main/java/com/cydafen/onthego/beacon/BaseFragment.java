package com.cydafen.onthego.beacon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;

import java.util.Collection;

/**
 * The list of beacons in range: while shown it ranges for every beacon and hands what the library
 * reports to DetectedBeaconAdapter.
 */
public class BaseFragment extends Fragment implements org.altbeacon.beacon.RangeNotifier {

    private static final Region ALL_BEACONS = new Region("detectedBeacons", null, null, null);

    private DetectedBeaconAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getActivity());
        list.setId(android.R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new DetectedBeaconAdapter(this);
        list.setAdapter(mAdapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(getActivity());
        beaconManager.addRangeNotifier(this);
        beaconManager.startRangingBeacons(ALL_BEACONS);
    }

    @Override
    public void onPause() {
        super.onPause();
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(getActivity());
        beaconManager.stopRangingBeacons(ALL_BEACONS);
        beaconManager.removeRangeNotifier(this);
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        mAdapter.insertBeacons(beacons);
    }
}
