/*
 * Moves the overlay window by dragging: press stores the starting window and raw screen
 * coordinates, and every move recomputes x and y from them and calls updateViewLayout on the
 * service's overlay view.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class OverlayTouchListener implements View.OnTouchListener {
	private float startRawX;
	private float startRawY;
	private WindowManager.LayoutParams layoutParams;
	private int startX;
	private int startY;
	final BluetoothReminderAlertService service;

	OverlayTouchListener(BluetoothReminderAlertService bluetoothNotifierOverlay) {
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
			// Offsets come from the press point, not the previous move, so rounding in the int
			// casts does not accumulate.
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
