/*
 * Touch handler that drags the service's overlay: a press records the window position and the raw
 * finger position, and each move sets the window to that position plus the finger's offset and
 * applies it through the service's WindowManager.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class OverlayDragListener implements View.OnTouchListener {
	private float startRawX;
	private float startRawY;
	private WindowManager.LayoutParams layoutParams;
	private int startX;
	private int startY;
	final BluetoothReminderAlertService service;

	OverlayDragListener(BluetoothReminderAlertService bluetoothNotifierOverlay) {
		this.service = bluetoothNotifierOverlay;
		layoutParams = bluetoothNotifierOverlay.layoutParams;
	}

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
			// Window x 100, press at raw x 300, move to 340: x becomes 140.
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
