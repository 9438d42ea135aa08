package com.cydafen.onthego.beacon;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;

/**
 * A beacon the library reported, with the time it was last seen.
 */
public class DetectedBeacon extends Beacon implements IManagedBeacon {

    private long mTimeLastSeen;

    public DetectedBeacon(Beacon beacon) {
        super(beacon);
    }

    public void setTimeLastSeen(long timeLastSeen) {
        mTimeLastSeen = timeLastSeen;
    }

    /**
     * One key per physical beacon: its identifiers, or its Bluetooth address when it has none.
     */
    public String getId() {
        return getIdentifiers().isEmpty() ? getBluetoothAddress() : getUUID() + ":" + getMajor() + ":" + getMinor();
    }

    @Override
    public String getUUID() {
        return text(getIdentifiers().size() > 0 ? getId1() : null);
    }

    @Override
    public String getMajor() {
        return text(getIdentifiers().size() > 1 ? getId2() : null);
    }

    @Override
    public String getMinor() {
        return text(getIdentifiers().size() > 2 ? getId3() : null);
    }

    private static String text(Identifier identifier) {
        return identifier == null ? "" : identifier.toString();
    }
}
