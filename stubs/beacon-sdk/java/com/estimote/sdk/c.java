/*
 * Stand-in for the beacon radio SDK that the app links against under these short names (no registry
 * serves it). There is no radio here: written from the callers in this project, it keeps what they
 * hand it, and a test or a try plays the radio by calling the listeners that it keeps.
 */
package com.estimote.sdk;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.estimote.sdk.service.BeaconService;

import java.util.ArrayList;
import java.util.List;

/** The beacon manager. */
public class c {
    private final Context context;
    public long scanPeriodMillis;
    public long waitTimeMillis;
    public h rangingListener;
    public g monitoringListener;
    public boolean connected;
    public final List<j> rangedRegions = new ArrayList<j>();

    public c(Context context) {
        this.context = context;
    }

    /** Scan period and the wait between scans. */
    public void a(long scanPeriodMillis, long waitTimeMillis) {
        this.scanPeriodMillis = scanPeriodMillis;
        this.waitTimeMillis = waitTimeMillis;
    }

    /** Whether the manifest declares the scanning service and the Bluetooth permissions. */
    public boolean c() {
        PackageManager pm = context.getPackageManager();
        return !pm.queryIntentServices(new Intent(context, BeaconService.class), 0).isEmpty()
                && pm.checkPermission(Manifest.permission.BLUETOOTH, context.getPackageName()) == PackageManager.PERMISSION_GRANTED
                && pm.checkPermission(Manifest.permission.BLUETOOTH_ADMIN, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the device has Bluetooth. */
    public boolean a() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /** Whether Bluetooth is on. */
    public boolean b() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void a(h listener) {
        rangingListener = listener;
    }

    public void a(g listener) {
        monitoringListener = listener;
    }

    /** Connects to the scanning service and calls back once it is ready. */
    public void a(i callback) {
        // Calls back at once on the caller's thread, unlike the SDK, which binds its scanning
        // service and calls back only later, once Android reports the service connected.
        connected = true;
        callback.a();
    }

    /** Starts ranging the region. */
    public void a(j region) throws RemoteException {
        if (!connected) {
            throw new RemoteException("not connected");
        }
        if (!rangedRegions.contains(region)) {
            rangedRegions.add(region);
        }
    }

    /** Stops ranging the region. */
    public void b(j region) throws RemoteException {
        rangedRegions.remove(region);
    }

    /** Disconnects from the scanning service; ranging stops. */
    public void d() {
        connected = false;
        rangedRegions.clear();
    }
}
