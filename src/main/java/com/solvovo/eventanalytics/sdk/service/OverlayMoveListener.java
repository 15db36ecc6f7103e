/*
 * Drags the service's overlay window with the finger: on press it saves the window's x and y and
 * the raw touch point, on move it offsets the window by the distance moved and updates the layout.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class OverlayMoveListener implements View.OnTouchListener {
	final BluetoothReminderAlertService service;

	OverlayMoveListener(BluetoothReminderAlertService bluetoothAlertService) {
		this.service = bluetoothAlertService;
		// Shares the service's LayoutParams object, so each move changes the params the service
		// itself holds.
		layoutParams = bluetoothAlertService.layoutParams;
	}

	private float startRawX;
	private float startRawY;
	private WindowManager.LayoutParams layoutParams;
	private int startX;
	private int startY;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = layoutParams.x;
			startY = layoutParams.y;
			startRawX = event.getRawX();
			startRawY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			layoutParams.x = (startX + (int) (event.getRawX() - startRawX));
			layoutParams.y = (startY + (int) (event.getRawY() - startRawY));
			service.windowManager.updateViewLayout(service.overlayView, layoutParams);
			break;
		default:
			break;
		}
		return false;
	}
}
