package com.cydafen.onthego.beacon;

import android.util.Log;

import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.fragments.EnterpriseFragment;

public class DetectedBeaconViewModel extends BeaconViewModel {

    public DetectedBeaconViewModel(BaseFragment fragment, IManagedBeacon managedBeacon) {
        super(fragment,  managedBeacon);
    }

    @Override
    protected void launchBeaconDetailsActivity() {
        // The details address carries the beacon's UUID, major and minor as query parameters.
        String queryURL = "https://tools.vendor.example/mobile/beacon.cfm?UUID="+mManagedBeacon.getUUID()+"&Major="+mManagedBeacon.getMajor()+"&Minor="+mManagedBeacon.getMinor()+"";
        Log.i("DetectedBeaconViewModel", queryURL);
        // The transaction is added to the back stack, so Back returns to the previous screen.
        mFragment.getFragmentManager().beginTransaction().replace(R.id.container,EnterpriseFragment.newInstance(queryURL, "Home"), "EnterpriseFragment").addToBackStack(null).commit();
    }
}
