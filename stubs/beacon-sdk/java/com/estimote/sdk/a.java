/*
 * Stand-in for the beacon radio SDK that the app links against under these short names (no registry
 * serves it). There is no radio here: written from the callers in this project, it keeps what they
 * hand it, and a test or a try plays the radio by calling the listeners that it keeps.
 */
package com.estimote.sdk;

/** A ranged beacon. */
public class a {
    private final String proximityUuid;
    private final int major;
    private final int minor;
    private final int measuredPower;
    private final int rssi;

    public a(String proximityUuid, int major, int minor, int measuredPower, int rssi) {
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    /** Identifier: the proximity UUID. */
    public String a() {
        return proximityUuid;
    }

    /** Major. */
    public int d() {
        return major;
    }

    /** Minor. */
    public int e() {
        return minor;
    }

    /** Measured power: the RSSI expected at one metre. */
    public int f() {
        return measuredPower;
    }

    /** RSSI of the last sighting. */
    public int g() {
        return rssi;
    }
}
