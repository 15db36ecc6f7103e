/*
 * Connects region callbacks to the notifier service. For a region with a list of beacons, it
 * stores one "Enter" record per beacon in the analytics database and then calls enterRegion. For a
 * region alone, it calls exitRegion. The context comes from the shared ListenerHolder at call
 * time, and every path casts it to EventNotifierService.
 */
package com.solvovo.eventanalytics.sdk.service;

import com.solvovo.eventanalytics.sdk.core.ErrorReporter;
import com.solvovo.eventanalytics.sdk.database.AnalyticsDatabase;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;
import com.solvovo.eventanalytics.sdk.utils.ErrorCodes;

import java.util.List;

class BeaconListenerImpl implements BeaconListener
{
    final ListenerHolder holder;

    BeaconListenerImpl(ListenerHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public void a(com.estimote.sdk.j region)
    {
        // The cast throws ClassCastException unless the holder was built with an
        // EventNotifierService as its context.
        EventNotifierService service = (EventNotifierService) holder.context;
        service.exitRegion(region);
    }

    @Override
    public void a(com.estimote.sdk.j region, List beacons)
    {
        // The raw list is cast without a check, so an element of any other type fails here with
        // ClassCastException.
        for(com.estimote.sdk.a beacon : (List<com.estimote.sdk.a>) beacons)
        {
            // A -1 result from the insert is logged quietly and the loop goes on, so the remaining
            // beacons are still stored.
            if(AnalyticsDatabase.getInstance(holder.context).insertBeacon(DeviceUtils.createBeaconEvent(beacon,holder.context),
                    holder.context, "Enter") == -1)
            {
                ErrorReporter.logErrorQuietly(holder.context, ListenerHolder.TAG, new ErrorReport(ErrorCodes.CODE_PARAMS_MISSING,ErrorCodes.MSG_BEACON_INSERT_FAILED));
            }
        }

        // The service is told about the region only after every beacon in the list has been
        // written.
        EventNotifierService service = (EventNotifierService) holder.context;
        service.enterRegion(region);
    }

}
