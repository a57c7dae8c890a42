/*
 * Handles plugin lifecycle events for the in-app purchase library and mostly acts on activity
 * results. onInit must run first: it stores the host activity, which the settings intents and
 * finish() in onActivityResult rely on, and refreshes UtilsWrapper's permission status. Each
 * result is passed to IAPLib. For request code 60, the result code decides whether to clear
 * UtilsWrapper.permissionRequestPending, open this app's system details screen, or shut the app
 * down.
 */
package com.solsatra.android2d.iap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import app.plugin.loader.Plugin;

import com.solsatra.android.GloftLBPH.UtilsWrapper;

public class IAPLibPlugin implements Plugin {

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// IAPLib sees every result before request code 60 is checked, and the method returns false
		// in all cases.
		IAPLib.handleActivityResult(requestCode, resultCode, data);
        if (requestCode == 60){
        	switch (resultCode){
        	    case Activity.RESULT_OK:
				case Activity.RESULT_FIRST_USER:
				// RESULT_OK (-1), RESULT_FIRST_USER (1) and -2 all clear the pending flag. Only
				// RESULT_FIRST_USER also opens the settings screen, and any exception from that
				// launch is ignored.
				case -2:
					if(resultCode == Activity.RESULT_FIRST_USER){
						try{
							Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							i .setData(Uri.parse("package:"+ activity.getPackageName()));
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(i);
						}catch(Exception e){}
					}
					UtilsWrapper.permissionRequestPending = false;
            	break;
        	    // RESULT_CANCELED (0) opens the settings screen as a new task, then finishes the
        	    // activity and exits the process, so the break is never reached.
        	    case Activity.RESULT_CANCELED:
        		try{
    				Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    				i .setData(Uri.parse("package:"+ activity.getPackageName()));
    				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				activity.startActivity(i);
    			}catch(Exception e){}
        		
        		activity.finish();
        		System.exit(0);
        		break;
        	}
        }
		return false;
	}

	@Override
	public void onStart() {
				
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onPause() {
		
	}
	
	

	@Override
	public void onInit(Activity initActivity, ViewGroup mainLayoutId) {
		activity = initActivity;
        
		UtilsWrapper.updateStatusListPermission();
	}

	@Override
	public void onDestroy() {
		
	}
	
	public Activity activity = null;

}
