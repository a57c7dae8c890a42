package com.solsatra.android2d.iap.utils;

import android.app.Activity;
import android.content.Context;

import app.iap.crm.request.tasks.TaskResultDelivery;

public abstract class IABAsyncTask {
	
	public Context context=null;
	public boolean cancelled = false;
	
	public IABAsyncTask()
	{
		this.cancelled = false;
	}

	//hands the result over on the UI thread of the owning activity, if there is one
	public void postResult(Integer result)
	{
		if( context != null )
		{
			((Activity) context).runOnUiThread(new TaskResultDelivery(this, result));
		}
	}
	
	public void onExecute(){}

}
