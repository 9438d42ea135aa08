package com.cydafen.onthego.beacon;

/**
 * A beacon as the app names it: proximity UUID, major and minor, as text.
 */
public interface IManagedBeacon {

    String getUUID();

    String getMajor();

    String getMinor();
}
