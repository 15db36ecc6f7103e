/*
 * Stand-in for the beacon radio SDK that the app links against under these short names (no registry
 * serves it). There is no radio here: written from the callers in this project, it keeps what they
 * hand it, and a test or a try plays the radio by calling the listeners that it keeps.
 */
package com.estimote.sdk;

/** A region: beacons of one proximity UUID, optionally narrowed to a major and a minor. */
public class j {
    public final String identifier;
    public final String proximityUuid;
    public final Integer major;
    public final Integer minor;

    public j(String identifier, String proximityUuid, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
    }
}
