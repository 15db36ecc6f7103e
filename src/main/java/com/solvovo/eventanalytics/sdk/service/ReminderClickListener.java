/*
 * Click handler that, for any clicked view, calls the service's launchBluetoothSettings with the
 * service's application context field.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.view.View;

class ReminderClickListener implements View.OnClickListener {
	final BluetoothReminderAlertService service;

	ReminderClickListener(BluetoothReminderAlertService bluetoothReminderAlertService) {
		this.service = bluetoothReminderAlertService;
	}

	@Override
	public void onClick(View v) {

		service.launchBluetoothSettings(service.appContext);

	}

}
