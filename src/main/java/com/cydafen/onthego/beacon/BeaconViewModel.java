package com.cydafen.onthego.beacon;

/**
 * One beacon row's data, and the page its row opens.
 */
public abstract class BeaconViewModel {

    protected BaseFragment mFragment;
    protected IManagedBeacon mManagedBeacon;

    public BeaconViewModel(BaseFragment fragment, IManagedBeacon managedBeacon) {
        mFragment = fragment;
        mManagedBeacon = managedBeacon;
    }

    public String getMajor() {
        return mManagedBeacon.getMajor();
    }

    public String getMinor() {
        return mManagedBeacon.getMinor();
    }

    protected abstract void launchBeaconDetailsActivity();
}
