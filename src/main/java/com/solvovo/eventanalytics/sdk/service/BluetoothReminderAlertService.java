/*
 * Service that shows a floating BluetoothPromptView over other apps through WindowManager.
 * onCreate builds the view, hides its form container, adds the view at the top-left and hands this
 * service to each click and touch listener; onDestroy removes the view. launchBluetoothSettings
 * opens the system enable-Bluetooth request and stops the service, which triggers that removal.
 * The dp helpers turn raw pixel movement into a density-independent distance.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.solvovo.eventanalytics.sdk.core.ErrorReporter;
import com.solvovo.eventanalytics.sdk.utils.ErrorCodes;
import com.solvovo.eventanalytics.sdk.view.BluetoothPromptView;

public class BluetoothReminderAlertService extends Service {

	private static final String TAG = BluetoothReminderAlertService.class.getSimpleName();
	private static final int NOTIFICATION_ID = 1234;
	WindowManager windowManager;
	 
	public WindowManager.LayoutParams layoutParams;
	 
	 public Context appContext;
	 float touchStartX,touchStartY,lastX,lastY;
	 
	private ImageView iconView;

	private Button actionButton;
	
	private LinearLayout container;
    
	BluetoothPromptView overlayView;
	RadioGroup radioGroup;

	 /**
	  * Divides by the screen density: 30 px at density 2.0 gives 15 dp. It needs appContext, so it
	  * works only after onCreate.
	  */
	 private float pxToDp(float px) {
	        Resources resources = appContext.getResources();
	        DisplayMetrics metrics = resources.getDisplayMetrics();
	        return px / metrics.density;
	    }

	    /**
	     * Euclidean distance between two points, converted to dp: offsets of 3 and 4 px give 5 px,
	     * which is 2.5 dp at density 2.0.
	     */
	    private float dpDistance(float dx, float dy, float fdx, float fdy) {
	        float deltaX = dx-fdx;
	        float deltaY = dy-fdy;
	        return pxToDp((float) Math.sqrt((deltaX*deltaX)+(deltaY*deltaY)));
	    }
	    
	    public int getAppThemeId(Context context){
	        //reads the theme resource id declared for the application
	        int themeId=0;
	        // Any failure is printed and leaves 0 as the result.
	        try {
	            themeId= context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).applicationInfo.theme;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return themeId;
	    }
	    
	    
	    public void launchBluetoothSettings(Context context) {
	        Intent bluetoothIntent =  new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		    bluetoothIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    // NEW_TASK is required because a Service is not an Activity context.
		    context.startActivity(bluetoothIntent);
		    // Stopping the service runs onDestroy, which takes the overlay off the screen.
		    BluetoothReminderAlertService.this.stopSelf();
	    }
	    
	    
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
		
		@Override
		public void onCreate() {
		
			super.onCreate();
			
			// The service itself serves as the context for the view and for pxToDp.
			appContext = BluetoothReminderAlertService.this;
			
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			
			overlayView = new BluetoothPromptView(appContext);
			iconView = overlayView.iconView;
			container = overlayView.formLayout;
			actionButton = overlayView.okButton;
			radioGroup = overlayView.optionsGroup;
			
			// hide by default
			container.setVisibility(View.GONE);
			
			// TYPE_PHONE places the view above ordinary app windows, and FLAG_NOT_FOCUSABLE keeps
			// key input with the app underneath.
			layoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_PHONE,
					 WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
					PixelFormat.TRANSLUCENT); 

			// Top-left gravity makes the x and y of layoutParams offsets from the screen's
			// top-left corner.
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			
			// Added to the window here; onDestroy must remove it.
			windowManager.addView(overlayView, layoutParams);
			
			((LinearLayout.LayoutParams)container.getLayoutParams()).width = 0;
			((LinearLayout.LayoutParams)container.getLayoutParams()).height = 0;
			
			iconView.setOnClickListener(new ReminderClickListener(BluetoothReminderAlertService.this));
			
			actionButton.setOnClickListener(new BluetoothNotifierListener(BluetoothReminderAlertService.this));
			
			// Each touch listener is attached in its own try block, so one failure is logged and
			// the remaining listeners are still set.
			try {
				
				overlayView.setOnTouchListener(new OverlayTouchListener(BluetoothReminderAlertService.this));
				
			} catch (Exception e) {
				ErrorReport report = new ErrorReport(ErrorCodes.classifyError(e),e);
				ErrorReporter.logError(appContext, TAG, report);
			}
			
			try {
				
				container.setOnTouchListener(new OverlayDragListener(BluetoothReminderAlertService.this));
				
			} catch (Exception e) {
				ErrorReport report = new ErrorReport(ErrorCodes.classifyError(e),e);
				ErrorReporter.logError(appContext, TAG, report);
			}
			try {
				
				radioGroup.setOnTouchListener(new OverlayMoveListener(BluetoothReminderAlertService.this));
				
			} catch (Exception e) {
				ErrorReport report = new ErrorReport(ErrorCodes.classifyError(e),e);
				ErrorReporter.logError(appContext, TAG, report);
			}
			
			try {
				
				iconView.setOnTouchListener(new TapDragListener(BluetoothReminderAlertService.this));
				
			} catch (Exception e) {
				ErrorReport report = new ErrorReport(ErrorCodes.classifyError(e),e);
				ErrorReporter.logError(appContext, TAG, report);
			}
		}
		
		@Override
		public void onDestroy() {
		
			super.onDestroy();
			
			//remove overlay!
	        if (overlayView != null) {
	         // The null check matters because onCreate may have failed before overlayView was set.
	         windowManager.removeView(overlayView);
            }
            
		}
}
