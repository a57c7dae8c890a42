/*
 * Checks whether the device's Build.MODEL and Build.MANUFACTURER match a supported pair, taken
 * from comma-separated lists in Start.pendingMessage and Start.pendingSender with entries paired
 * by position. When no pair matches, it shows a dialog with no way out other than closing the game
 * through Start.instance.exitGame().
 */
package com.solsatra.android2d.demounlocker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;

import com.solsatra.android.GloftLBPH.R;

public class SMSAntiPiracy {

    public static String supportedModels = "";
    public static String supportedManufacturers = "";
 

    public static boolean CheckPiracy()
    {

    	supportedModels = Start.pendingMessage; 
    	supportedManufacturers = Start.pendingSender;
		
        String[] models = supportedModels.split(",");
        String[] manufactures = supportedManufacturers.split(",");

        String deviceManufacturer = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;

        SMSUtils.log("GameInstaller","------------- Build.MANUFACTURER: " + deviceManufacturer + " -----------------");
        SMSUtils.log("GameInstaller","------------- Build.MODEL: " + deviceModel + " -----------------");

        SMSUtils.log("GameInstaller","------------- supportedManufactures: " + supportedManufacturers + " -----------------");
        SMSUtils.log("GameInstaller","------------- supportedModels: " + supportedModels + " -----------------");

        // Only indexes present in both lists are compared. For example, models "A, B" with
        // manufacturers "X" checks just index 0, so the device must be model A made by X.
        int size2Check = models.length;
        if(manufactures.length<size2Check)
        {
        	size2Check = manufactures.length;
        }

        boolean valid = false;
        for(int i=0; i< size2Check; i++)
        {

        	// Entries are trimmed, but the comparison with the Build values is exact and
        	// case-sensitive.
        	if(models[i].trim().equals(deviceModel) && manufactures[i].trim().equals(deviceManufacturer))
        	{
        		valid = true;
        		break;
        	}

        }


		if(!valid)
		{
			PaintMessagePiracy();
		}
		
		return valid;
    }

    public static void PaintMessagePiracy()
    {

        String dataString = Start.instance.getResources().getString(R.string.HEP_DEVICE_INVALID);
        // The raw model list, commas included, replaces the (DEVICE_NAMES) placeholder.
        dataString = dataString.replace("(DEVICE_NAMES)", supportedModels);

        AlertDialog.Builder alert = new AlertDialog.Builder(Start.instance)
            .setMessage(dataString)
			.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				{
					// Back has to be handled here because setCancelable(false) stops the back key
					// from cancelling the dialog.
					if(keyCode == KeyEvent.KEYCODE_BACK)
					{
						
						Start.instance.exitGame();
					}
					return false;
				}})
            .setCancelable(false)
            .setOnCancelListener(new DialogInterface.OnCancelListener(){

                @Override
                public void onCancel(DialogInterface dialog) {
                    Start.instance.exitGame();                
                }
                
            })
            .setNeutralButton(Start.instance.getResources().getString(R.string.COMMAND_OK), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    Start.instance.exitGame();
                }
            });


		// show does not block, so CheckPiracy has already returned false by the time the user
		// responds.
		alert.create().show();
		
    }
}
