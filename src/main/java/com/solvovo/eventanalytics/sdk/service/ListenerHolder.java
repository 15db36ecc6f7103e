/*
 * Owns one BeaconListenerImpl bound back to this holder, together with the Context that the
 * listener reads whenever a callback runs.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.content.Context;

public class ListenerHolder
{
    static final String TAG = ListenerHolder.class.getSimpleName();
    public BeaconListener listener;
    Context context;

    public ListenerHolder(Context context)
    {
        // The listener keeps this holder rather than the context, so it sees the context assigned
        // on the next line.
        listener = new BeaconListenerImpl(this);
        this.context = context;
    }

    public BeaconListener getListener()
    {
        return listener;
    }

}
