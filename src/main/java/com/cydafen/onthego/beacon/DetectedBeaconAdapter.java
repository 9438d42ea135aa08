package com.cydafen.onthego.beacon;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.fragments.EnterpriseFragment;

import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetectedBeaconAdapter extends BeaconAdapter<DetectedBeaconAdapter.BindingHolder> {

    private JSONArray response;

    /**
     * Beacon details are read once from the "BEACON_DETAILS" preference; if the stored text is not
     * a JSON array, the exception is logged and response stays null, so rows are never filled in.
     */
    public DetectedBeaconAdapter(BaseFragment fragment) {
        mFragment = fragment;
        try {
            response = new JSONArray(CydafenAppController.getPreferenceInstance().readFromPreference("BEACON_DETAILS", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public BindingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detected_equipments, parent, false);
        return new BindingHolder(v);
    }

    @Override
    public void onBindViewHolder(final BindingHolder holder, final int position) {
        holder.beaconUuid.setText("");
        holder.beaconBluetoothName.setText("");
        holder.beaconMinor.setText("");
        holder.contentView.setOnClickListener(null);
        // No stored beacon details could be parsed
        if (response == null) {
            return;
        }
        // Every stored entry and every nested beacon is scanned for each bound row. A
        // JSONException skips the rest of that entry, including its remaining nested beacons.
        for(int i = 0;i < response.length();i++) {
            try {
                JSONObject responseObj = response.getJSONObject(i);
                // The value is unused, but the lookup throws when "uuid" is absent, so such
                // entries are skipped.
                responseObj.getString("uuid");
                String beacon = responseObj.getString("beacon");
                // The "beacon" field holds a JSON array stored as a string, so it is parsed again.
                JSONArray beaconsArray = new JSONArray(beacon);
                for(int j = 0;j < beaconsArray.length();j++) {
                    JSONObject beaconObj = beaconsArray.getJSONObject(j);
                    String major = beaconObj.getString("major");
                    String minor = beaconObj.getString("minor");
                    String message = beaconObj.getString("message");
                    String title = beaconObj.getString("title");
                    String url = beaconObj.getString("url");
                    // A row takes the title, message and URL of the stored beacon whose major and
                    // minor strings equal the detected beacon's. When nothing matches, the row's
                    // text views stay empty.
                    if(new DetectedBeaconViewModel(mFragment, (DetectedBeacon) getItem(position)).getMajor().equals(major) && new DetectedBeaconViewModel(mFragment, (DetectedBeacon) getItem(position)).getMinor().equals(minor)){
                        holder.beaconUuid.setText(title);
                        holder.beaconBluetoothName.setText(message);
                        // The minor view keeps the hidden URL opened on click
                        holder.beaconMinor.setText(url);
                        holder.beaconMinor.setVisibility(View.INVISIBLE);

                    // Only a matched row opens a page: the listener reads the URL from beaconMinor
                    // at click time.
                    holder.contentView.setOnClickListener(new View.OnClickListener() {
                                                              @Override
                                                              public void onClick(View v) {
                                                                  Log.i("DetectBeaconAdapterUrl", holder.beaconMinor.getText().toString());
                                                                  mFragment.getFragmentManager().beginTransaction().replace(R.id.container, EnterpriseFragment.newInstance(holder.beaconMinor.getText().toString(), "Home"), "EnterpriseFragment").addToBackStack(null).commit();
                                                              }
                                                          }
                    );
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each beacon is stored under its getId() value, so a repeated id overwrites the earlier entry
     * with a fresh last-seen time. The whole list is then redrawn.
     */
    public void insertBeacons(Collection<Beacon> beacons) {
        for (Beacon beacon : beacons) {
            DetectedBeacon detectedBeacon = new DetectedBeacon(beacon);
            detectedBeacon.setTimeLastSeen(System.currentTimeMillis());
            mBeacons.put(detectedBeacon.getId(), detectedBeacon);
        }
        notifyDataSetChanged();
    }


    /**
     * In this adapter, beaconUuid shows the stored title, and beaconBluetoothName, which is bound
     * to the id1 view, shows the message.
     */
    public static class BindingHolder extends RecyclerView.ViewHolder {
        public FrameLayout contentView;
        public TextView beaconUuid;
        public TextView beaconMajor;
        public TextView beaconMinor;
        public TextView beaconProximity;
        public TextView beaconRssi;
        public TextView beaconType;
        public TextView beaconTx;
        public TextView beaconDistance;
        public TextView beaconBluetoothName;
        public BindingHolder(View itemView) {
            super(itemView);
            contentView = (FrameLayout) itemView.findViewById(R.id.content_view);
            beaconUuid = (TextView) itemView.findViewById(R.id.beacon_item_uuid_value);
            beaconMajor = (TextView) itemView.findViewById(R.id.beacon_item_id2_value);
            beaconMinor = (TextView) itemView.findViewById(R.id.beacon_item_id3_value);
            beaconProximity = (TextView) itemView.findViewById(R.id.beacon_item_proximity);
            beaconRssi = (TextView) itemView.findViewById(R.id.beacon_item_rssi_value);
            beaconType = (TextView) itemView.findViewById(R.id.beacon_item_type);
            beaconTx = (TextView) itemView.findViewById(R.id.beacon_item_tx_value);
            beaconDistance = (TextView) itemView.findViewById(R.id.beacon_item_distance_value);
            beaconBluetoothName = (TextView) itemView.findViewById(R.id.beacon_item_id1_value);
        }
    }
}
