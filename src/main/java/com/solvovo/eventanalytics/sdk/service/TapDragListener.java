/*
 * Overlay drag handler that also writes gesture points into the service: a press stores the raw
 * start point in touchStartX and touchStartY, a release stores the raw end point in lastX and
 * lastY, and each move repositions the window by the finger's offset from the press.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.Calendar;

class TapDragListener implements View.OnTouchListener {
	final BluetoothReminderAlertService service;
	long lastMoveTime;

	TapDragListener(BluetoothReminderAlertService bluetoothReminderAlertService) {
		this.service = bluetoothReminderAlertService;
		layoutParams = bluetoothReminderAlertService.layoutParams;
	}

	private float startRawX;
	private float startRawY;
	private WindowManager.LayoutParams layoutParams;
	private int startWindowX;
	private int startWindowY;
	private static final int TAP_SLOP = 1;
	private static final int LONG_PRESS_MS = 400;
	private long downTime;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Press and move times come from Calendar in epoch milliseconds.
			downTime = Calendar.getInstance().getTimeInMillis();

			service.touchStartX = event.getRawX();
			service.touchStartY = event.getRawY();

			startWindowX = layoutParams.x;
			startWindowY = layoutParams.y;
			startRawX = event.getRawX();
			startRawY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			service.lastX = event.getRawX();
			service.lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			lastMoveTime = Calendar.getInstance().getTimeInMillis();

			// Window at (10, 20), press at raw (200, 500), move to (230, 480): window goes to (40,
			// 0).
			layoutParams.x = (startWindowX + (int) (event.getRawX() - startRawX));
			layoutParams.y = (startWindowY + (int) (event.getRawY() - startRawY));
			service.windowManager.updateViewLayout(service.overlayView, layoutParams);
			break;
		default:
			break;
		}
		return false;
	}
}
