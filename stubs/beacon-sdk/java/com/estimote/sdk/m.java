/*
 * Stand-in for the beacon radio SDK that the app links against under these short names (no registry
 * serves it). There is no radio here: written from the callers in this project, it keeps what they
 * hand it, and a test or a try plays the radio by calling the listeners that it keeps.
 */
package com.estimote.sdk;

/** Static beacon helpers. */
public class m {

    /**
     * Distance in metres from the RSSI and the measured power, by the log-distance path-loss model
     * with exponent 2: every 20 dB below the one-metre power is ten times as far. -1 when unknown.
     */
    public static double a(a beacon) {
        if (beacon.g() == 0 || beacon.f() == 0) {
            return -1;
        }
        return Math.pow(10, (beacon.f() - beacon.g()) / 20.0);
    }

    /** Proximity from the distance: under half a metre immediate, under three metres near. */
    public static o b(a beacon) {
        double distance = a(beacon);
        if (distance < 0) {
            return o.UNKNOWN;
        }
        return distance < 0.5 ? o.IMMEDIATE : distance < 3 ? o.NEAR : o.FAR;
    }
}
