/*
 * Passes purchase events from Java into native code. Each public IAP_ method forwards its
 * arguments unchanged to the native NIAP_ method of the same suffix. The native side must be
 * registered before any call, or the JVM throws UnsatisfiedLinkError.
 */
package com.solsatra.android2d.iap;

public class IAP_CallBack {
	
	public static native void NIAP_GetSubscriptionStatusCB(String result);
	
	/**
	 * The restore item and info arrays are passed to native code as they are, without a null or
	 * length check.
	 */
	public static native void NIAP_GetListItemsRestoreCB(String[] items);

	public static native void NIAP_GetListInfoRestoreCB(String[] items);
	
	public static native void NIAP_OnPurchaseRequestCancelCallback();
	
	public static native void NIAP_OnReLoadFeedCallback();
	
	public static native void NIAP_OnPurchaseRequestSentCallback();
	
	/**
	 * Carries only a success flag; no details of the validation cross the boundary.
	 */
	public static native void NIAP_GetLimitsValidationCB(boolean success);
	
	public static native void NIAP_OnLimitRequestCallback(String productId);
	
	
	public static void IAP_GetSubscriptionStatusCB(String items){
		NIAP_GetSubscriptionStatusCB(items);
	}
	
	public static void IAP_GetListItemsRestoreCB(String[] items){
		NIAP_GetListItemsRestoreCB(items);
	}
	
	public static void IAP_GetListInfoRestoreCB(String[] items){
		NIAP_GetListInfoRestoreCB(items);
	}
	
	public static void IAP_OnPurchaseRequestCancelCallback(){
		NIAP_OnPurchaseRequestCancelCallback();
	}
	
	public static void IAP_OnReLoadFeedCallback(){
		NIAP_OnReLoadFeedCallback();
	}
	
	public static void IAP_OnPurchaseRequestSentCallback(){
		NIAP_OnPurchaseRequestSentCallback();
	}
	
	public static void IAP_GetLimitsValidationCB(boolean success){
		NIAP_GetLimitsValidationCB(success);
	}
	
	public static void IAP_OnLimitRequestCallback(String productId){
		NIAP_OnLimitRequestCallback(productId);
	}
}
