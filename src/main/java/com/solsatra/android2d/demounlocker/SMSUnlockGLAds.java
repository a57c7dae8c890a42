/*
 * Ad hooks with no behaviour: every method has an empty body or returns a fixed value, so the
 * boolean queries always answer false and the int queries always answer -1. The only state is the
 * adsEnabled flag, which none of these methods read or set.
 */
package com.solsatra.android2d.demounlocker;

public class SMSUnlockGLAds
{

	public static boolean adsEnabled;

	public static boolean isOfflineFullScreenAdsAvailable()
	{
		return false;
	}
	
	public static void EnableBannerCaching(boolean enable)
	{
	}
	
	public static void DisableBannerCachingWithoutCRM(boolean enable)
	{
	}
	
	public static void EnableFullscreenCaching(boolean enable)
	{
	}
	
	public static void DisableFullscreenCachingWithoutCRM(boolean enable)
	{
	}

	public static void manualEnableTnBAds()
	{
	}

	public static void manualDisableTnBAds()
	{
	}

	/**
	 * The id and flag are ignored; -1 is the only value either int query yields.
	 */
	public static int NotifyAdAvailable(String id, boolean value)
	{
		return -1;
	}

	public static int isAdsLocationAvailable()
	{
		return -1;
	}

	public static void reset_AdsLocationAvailable()
	{
	}

	public static void reset_NotifyAdAvailable()
	{
	}

	public static boolean GLAds_isAvailable()
	{
		return false;
	}

	public static boolean getReward()
	{
		return false;
	}

	public static void checkAdAvailable(String id)
	{
	}
	
	public static void SetGDID(String gdid)
	{
	}
	
	public static void SetGGI(String ggi)
	{
	}

	public static void initGLAds()
	{
	}

	public static void setAdsPopupLanguage(String language)
	{
	}

	public static void setAllowAdultContent(boolean allow)
	{
	}

	public static void setAnonymousAccount(String account)
	{
	}

	public static void setDataCenter(String dataCenter)
	{
	}

	public static void setFacebookAccessToken(String token)
	{
	}

	public static void setFacebookID(String id)
	{
	}

	public static void setGameCenterUID(String uid)
	{
	}

	public static void setGliveAccount(String account)
	{
	}

}
