/*
 * Persists purchase state as strings in one SharedPreferences file, each entry stored under a name
 * taken by index from the rmsKeys array. rmsSave encrypts every non-empty value with XXTEA under
 * the key from GetEncryptionKey, and rmsLoad decrypts it, returning "" when the entry is absent or
 * any step throws. Most getters and setters wrap these two calls, mostly differing in the index
 * and in what they give for an empty value: null, "", a default or a parsed number. Values are
 * read back with whatever key GetEncryptionKey returns at load time, so it has to match the one
 * used when they were saved.
 */
package com.solsatra.android2d.iap.utils;

import android.content.SharedPreferences;

import app.config.AppConfig;
import app.iap.billing.core.model.BaseBilling;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;

public class RMS implements AppConfig
{
  public static String getWAPPurchaseID()
  {
    String str = rmsLoad(rmsKeys[34]);
    // rmsLoad returns the literal "" when nothing is stored, so this reference comparison maps
    // that case to null; the same pattern recurs below.
    return str != "" ? str : null;
  }

  public static void saveWAPPurchaseID(String paramString)
  {
    rmsSave(rmsKeys[34], paramString);
  }

  public static void saveIAPLimtation(String paramString)
  {
    rmsSave(rmsKeys[27], paramString);
  }

  public static String getIAPLimtation()
  {
    String str = rmsLoad(rmsKeys[27]);
    return str != "" ? str : null;
  }

  public static String getPendingTransactionResult()
  {
    String str = rmsLoad(rmsKeys[11]);
    return str != "" ? str : null;
  }

  public static void savePendingTransactionResult(String paramString)
  {
    rmsSave(rmsKeys[11], paramString);
  }

  public static void saveDevPayload(String paramString)
  {
    rmsSave(rmsKeys[57], paramString);
  }

  public static String getDevPayload()
  {
    String str = rmsLoad(rmsKeys[57]);
    return str != "" ? str : null;
  }

  public static void saveExtraData(String paramString)
  {
    rmsSave(rmsKeys[70], paramString);
  }

  public static String getExtraData()
  {
    // rms_LoadInfo(n) is rmsLoad(rmsKeys[n]), so this gives "" rather than null when unset.
    return rms_LoadInfo(70);
  }

  public static void saveVerificationInformation(BaseBilling paramBaseBilling)
  {
    // Indices 20 to 26 hold the billing fields read back by the getLast... getters below; pack
    // order info goes to 52 and bill type to 64.
    rms_SaveInfo(paramBaseBilling.billingType, 20);

    rms_SaveInfo(paramBaseBilling.money, 21);

    rms_SaveInfo(paramBaseBilling.verifyUrl, 22);

    rms_SaveInfo(paramBaseBilling.contentId, 23);

    rms_SaveInfo(paramBaseBilling.proxyServer, 24);

    rms_SaveInfo(paramBaseBilling.proxyPort, 25);

    rms_SaveInfo(paramBaseBilling.billingResultUrl, 26);

    rms_SaveInfo(paramBaseBilling.getPackOrderInfo(), 52);

    // Mutates the passed billing object, so its billType keeps the MO value after this call.
    if (IAPLib.isBillTypeMOEnabled()) {
      paramBaseBilling.billType = SUtils.getStringRS(R.string.k_BillTypeMO);
    }

    rms_SaveInfo(paramBaseBilling.billType, 64);

    String str = paramBaseBilling.getPrice();
    // Commas become dots before saving, so "1,99" is stored as "1.99".
    saveLastPrice(str != null ? str.replace(',', '.') : str);
  }

  public static String getLastBillingType()
  {
    return rms_LoadInfo(20);
  }

  public static String getLastMoney()
  {
    return rms_LoadInfo(21);
  }

  public static String getLastPrice()
  {
    String str = rmsLoad(rmsKeys[8]);
    return str != null ? str : "";
  }

  public static void saveLastPrice(String paramString)
  {
    rmsSave(rmsKeys[8], paramString);
  }

  public static String getLastVerifyURL()
  {
    return rms_LoadInfo(22);
  }

  public static String getLastContentID()
  {
    return rms_LoadInfo(23);
  }

  public static String getLastProxyServer()
  {
    return rms_LoadInfo(24);
  }

  public static String getLastProxyPort()
  {
    return rms_LoadInfo(25);
  }

  public static String getLastBillingResultURL()
  {
    return rms_LoadInfo(26);
  }

  public static String getLastPackOrderPurchased()
  {
    // Reads index 51, which saveLastPackOrderPurchased writes, and gives "-1" when nothing is
    // stored.
    String str = rms_LoadInfo(51);
    return str != "" ? str : "-1";
  }

  public static String getLastBillType()
  {
    return rms_LoadInfo(64);
  }

  public static String getLastItemName() {
    return rms_LoadInfo(67);
  }

  public static String getLastItemDescription() {
    return rms_LoadInfo(68);
  }

  public static void saveOppoAttach(String paramString) {
    rmsSave(rmsKeys[69], paramString);
  }

  public static String getOppoAttach() {
    return rms_LoadInfo(69);
  }

  public static void saveLastPurchasedSubscriptionItemInfo(String paramString) {
    rmsSave(rmsKeys[65], paramString);
  }

  public static String getLastPurchasedSubscriptionItemInfo() {
    String str = rmsLoad(rmsKeys[65]);
    return str != "" ? str : null;
  }

  public static void saveLastPurchasedSubscriptionRewardItemInfo(String paramString) {
    rmsSave(rmsKeys[66], paramString);
  }

  public static String getLastPurchasedSubscriptionRewardItemInfo() {
    String str = rmsLoad(rmsKeys[66]);
    return str != "" ? str : null;
  }

  public static void saveLastPurchasedBundleInfo(String paramString) {
    rmsSave(rmsKeys[56], paramString);
  }

  public static String getLastPurchasedBundleInfo() {
    String str = rmsLoad(rmsKeys[56]);
    return str != "" ? str : null;
  }

  public static void saveLastPackOrderPurchased(String paramString)
  {
    rmsSave(rmsKeys[51], paramString);
  }

  public static String getLastCurrency()
  {
    String str = rmsLoad(rmsKeys[13]);
    return str != null ? str : "";
  }

  public static void saveLastCurrency(String paramString)
  {
    rmsSave(rmsKeys[13], paramString);
  }

  public static String getLastItemTrackingUID()
  {
    String str = rmsLoad(rmsKeys[50]);
    return str != null ? str : "";
  }

  public static void increaseSMSCounter()
  {
    // With nothing stored the counter reads 1, so the first increase saves "2".
    int i = getSMSCounter() + 1;
    rmsSave(rmsKeys[17], "" + i);
  }

  public static int getSMSCounter()
  {
    String str = rmsLoad(rmsKeys[17]);
    if (str != "") {
      return SUtils.parseIntNumber(str);
    }
    return 1;
  }

  public static void saveLastVirtualCurrency(String paramString)
  {
    // Encrypted here with the one-argument XXTEA form and again by rmsSave, so
    // getLastVirtualCurrency must undo both layers.
    paramString = XXTEA.EncryptString(paramString);
    rmsSave(rmsKeys[18], paramString);
  }

  public static long getLastVirtualCurrency()
  {
    String str1 = rmsLoad(rmsKeys[18]);

    if ((str1 == null) || (str1.length() == 0)) {
      return 0L;
    }

    // rmsLoad has already removed the outer layer; this removes the inner one, and a value that
    // doesn't parse as a long yields 0.
    str1 = XXTEA.DecryptString(str1);
    long l = 0L;
    try {
      l = Long.parseLong(str1);
    } catch (Exception localException) {
    }
    return l;
  }

  public static void saveLastOfflineItems(String[] paramArrayOfString)
  {
    String str = "";

    if (paramArrayOfString != null) {
      for (int i = 0; i < paramArrayOfString.length; i++) {
        // Each item is followed by ';', so {"a","b"} becomes "a;b;".
        str = new StringBuilder().append(str).append(paramArrayOfString[i]).append(";").toString();
      }
    }

    rmsSave(rmsKeys[19], XXTEA.EncryptString(str));
  }

  public static String[] getLastOfflineItems()
  {
    String[] arrayOfString = null;

    String str = rmsLoad(rmsKeys[19]);
    if ((str != null) && (!str.equals(""))) {
      str = XXTEA.DecryptString(str);
      // split drops the trailing empty field, so "a;b;" gives {"a","b"}; the method returns null
      // when nothing is stored.
      arrayOfString = str.split(";");
    }
    return arrayOfString;
  }

  public static boolean isSMSSent()
  {
    String str = rmsLoad(rmsKeys[0]);
    // Flags are stored as "1"; any other value, or no value, reads as false.
    return (str != null) && (str.equals("1"));
  }

  public static boolean isRedeemUnlocked()
  {
    String str = rmsLoad(rmsKeys[4]);
    return (str != null) && (str.equals("1"));
  }

  public static boolean itemUnlocked()
  {
    String str = rmsLoad(rmsKeys[5]);
    return (str != null) && (str.equals("1"));
  }

  public static String getLastProfileID()
  {
    String str = rmsLoad(rmsKeys[9]);
    return str != null ? str : "";
  }

  public static void saveLastProfileID(String paramString)
  {
    rmsSave(rmsKeys[9], paramString);
  }

  public static int getLastFlowType()
  {
    String str = rms_LoadInfo(40);
    // An empty value gives flow type 0; a non-numeric one throws NumberFormatException.
    return str != "" ? Integer.parseInt(str) : 0;
  }

  public static void saveLastFlowType(int paramInt)
  {
    rmsSave(rmsKeys[40], "" + paramInt);
  }

  public static String getTransactionID()
  {
    String str = rms_LoadInfo(39);
    // When unset, gives "" if the device has connectivity and the fixed string "11111" otherwise.
    return str != "" ? str : Device.hasConnectivity() ? "" : "11111";
  }

  public static String getTextResendConfirmation()
  {
    return rms_LoadInfo(41);
  }

  public static String getTextResendYes()
  {
    return rms_LoadInfo(42);
  }

  public static String getTextResendNo()
  {
    return rms_LoadInfo(43);
  }

  public static String getMoneySpent()
  {
    String str = rmsLoad(rmsKeys[7]);
    if (str != null)
    {
      // Index 7 holds the money and profile ID joined by '_' and is split at the first '_':
      // "500_abc" gives "500" here and "abc" from getProfileID. No '_', or one at position 0,
      // gives null.
      int i = str.indexOf('_');
      if (i > 0) {
        return str.substring(0, i);
      }
    }
    return null;
  }

  public static String getProfileID()
  {
    String str = rmsLoad(rmsKeys[7]);
    if (str != null)
    {
      int i = str.indexOf('_');
      if (i > 0) {
        return str.substring(i + 1);
      }
    }
    return null;
  }

  public static void saveMoneySpentAndProfileID(String paramString1, String paramString2)
  {
    rmsSave(rmsKeys[7], paramString1 + "_" + paramString2);
  }

  public static int getPackageId()
  {
    String str = rmsLoad(rmsKeys[2]);
    // Stays -1 when the value is unset or unparsable.
    int i = -1;
    try {
      if ((str != null) && (str.length() != 0)) {
        i = Integer.parseInt(str);
      }
    }
    catch (Exception localException)
    {
    }
    return i;
  }

  public static String getPackageType()
  {
    String str = rmsLoad(rmsKeys[6]);
    return str != null ? str : "";
  }

  public static String getSecurityString()
  {
    String str = rmsLoad(rmsKeys[12]);
    return str != "" ? str : null;
  }

  public static void saveSecurityString(String paramString)
  {
    rmsSave(rmsKeys[12], paramString);
  }

  public static String getUserID()
  {
    String str = rmsLoad(rmsKeys[15]);
    return str != "" ? str : null;
  }

  public static void saveUserID(String paramString)
  {
    rmsSave(rmsKeys[15], paramString);
  }

  public static void saveSku(String paramString)
  {
    rmsSave(rmsKeys[45], paramString);
  }

  public static String getSku()
  {
    String str = rmsLoad(rmsKeys[45]);
    return str != "" ? str : "";
  }

  public static String getOrderID()
  {
    String str = rmsLoad(rmsKeys[14]);
    return str != "" ? str : "";
  }

  public static void saveOrderID(String paramString)
  {
    rmsSave(rmsKeys[14], paramString);
  }

  public static String getNotifyID()
  {
    String str = rmsLoad(rmsKeys[10]);
    return str != "" ? str : null;
  }

  public static void saveNotifyID(String paramString)
  {
    rmsSave(rmsKeys[10], paramString);
  }

  public static String getUnlockCodeStored()
  {
    String str = rmsLoad(rmsKeys[1]);
    return str != null ? str : "";
  }

  public static String getLastFormattedPrice()
  {
    String str = rmsLoad(rmsKeys[49]);
    return str != null ? str : "";
  }

  public static boolean isDemoBuild()
  {
    boolean bool = false;
    try
    {
      SharedPreferences localSharedPreferences = SUtils.getContext().getSharedPreferences(SUtils.getStringRS(R.string.k_DemoPrefsName), 0);
      // A missing flag defaults to true, so the method returns false; if reading the preferences
      // throws, bool stays false and the method returns true.
      bool = localSharedPreferences.getBoolean(SUtils.getStringRS(R.string.k_DemoRecord), true);
    }
    catch (Exception localException)
    {
    }
    return !bool;
  }

  public static String GetEncryptionKey() {
    // Starts from the library's default key and replaces it with the device ID if that ID is
    // non-empty; the ID is HDIDFV when Get_HDIDFV_Update() returns 2 and IMEI otherwise.
    String str1 = IAPLib.GetIAPKey(SUtils.getStringRS(R.string.k_kdefaultKey));
    try {
      String str2 = IAPLib.Get_HDIDFV_Update() == 2 ? "HDIDFV" : "IMEI";
      String str3 = Device.getDeviceId(str2);
      str1 = (str3 == null) || (str3.equals("")) ? str1 : str3;
      // Longer keys are cut to their first 16 characters; any exception leaves the last assigned
      // value.
      str1 = str1.length() > 16 ? str1.substring(0, 16) : str1;
    } catch (Exception localException) {
    }
    return str1;
  }

  public static void rmsSave(String paramString1, String paramString2)
  {
    try {
      SharedPreferences.Editor localEditor = SUtils.getContext().getSharedPreferences(SUtils.getStringRS(R.string.k_RmsPrefsName), 0).edit();
      // Null and empty values are stored unencrypted; putString with null removes the key, so
      // later loads give "".
      if ((paramString2 != null) && (!paramString2.equals(""))) {
        paramString2 = XXTEA.EncryptString(paramString2, GetEncryptionKey());
      }
      localEditor.putString(paramString1, paramString2);
      // commit writes synchronously; any exception here is caught and ignored.
      localEditor.commit();
    }
    catch (Exception localException) {
    }
  }

  public static String rmsLoad(String paramString) {
    try {
      // A missing key reads as "", which is returned as is; otherwise the stored text is decrypted
      // with the current encryption key.
      String str = SUtils.getContext().getSharedPreferences(SUtils.getStringRS(R.string.k_RmsPrefsName), 0).getString(paramString, "");
      if ((str != null) && (!str.equals("")))
        return XXTEA.DecryptString(str, GetEncryptionKey());
    }
    catch (Exception localException) {
    }
    return "";
  }

  public static void rms_SaveInfo(String paramString, int paramInt) {
    rmsSave(rmsKeys[paramInt], paramString);
  }

  public static String rms_LoadInfo(int paramInt) {
    return rmsLoad(rmsKeys[paramInt]);
  }
}
