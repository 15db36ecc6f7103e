package com.solvovo.eventanalytics.sdk.service;

import android.view.View;

import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;

class BluetoothNotifierListener implements View.OnClickListener {
	final BluetoothReminderAlertService service;

	BluetoothNotifierListener(BluetoothReminderAlertService bluetoothReminderAlertService) {
		this.service = bluetoothReminderAlertService;
	}

	@Override
	public void onClick(View v) {
		// 837 and 838 are the view ids of the two radio buttons
		if (service.radioGroup.getCheckedRadioButtonId() == 837) {
			EventPreferenceStore.setBooleanPreference("BlueToothNotifier", true, service.appContext);
			service.stopSelf();
		} else if (service.radioGroup.getCheckedRadioButtonId() == 838) {
			EventPreferenceStore.setBooleanPreference("BlueToothNotifier", false, service.appContext);
			service.stopSelf();
		}
	}

}
