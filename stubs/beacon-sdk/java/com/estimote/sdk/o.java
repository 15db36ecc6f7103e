/*
 * Stand-in for the beacon radio SDK that the app links against under these short names (no registry
 * serves it). There is no radio here: written from the callers in this project, it keeps what they
 * hand it, and a test or a try plays the radio by calling the listeners that it keeps.
 */
package com.estimote.sdk;

/** How near a beacon is. */
public enum o {
    IMMEDIATE, NEAR, FAR, UNKNOWN
}
