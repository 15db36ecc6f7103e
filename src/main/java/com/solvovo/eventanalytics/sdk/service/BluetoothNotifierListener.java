/*
 * Click handler for the Bluetooth prompt: it reads the service's radio group, stores true under
 * BlueToothNotifier for the remind-later button or false for the don't-remind button, and then
 * stops the service.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.view.View;

import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.view.BluetoothPromptView;

class BluetoothNotifierListener implements View.OnClickListener {
	final BluetoothReminderAlertService service;

	BluetoothNotifierListener(BluetoothReminderAlertService bluetoothReminderAlertService) {
		this.service = bluetoothReminderAlertService;
	}

	@Override
	public void onClick(View v) {
		// With no button checked the id is -1, so nothing is stored and the service keeps running.
		if (service.radioGroup.getCheckedRadioButtonId() == BluetoothPromptView.RADIO_ID_REMIND_LATER) {
			EventPreferenceStore.setBooleanPreference("BlueToothNotifier", true, service.appContext);
			service.stopSelf();
		} else if (service.radioGroup.getCheckedRadioButtonId() == BluetoothPromptView.RADIO_ID_DONT_REMIND) {
			EventPreferenceStore.setBooleanPreference("BlueToothNotifier", false, service.appContext);
			service.stopSelf();
		}
	}

}
