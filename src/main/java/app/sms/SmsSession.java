/*
 * Holds the SMS state of one SIM. It keeps the MCC and MNC split from the device's SIM operator, a
 * profile manager, status flags exposed through getters, and the player used to send. setDevice
 * has to run before createPlayer, which reads the device, and before isNetworkReady can return
 * true. isNetworkReady combines checks on the operator text with whether the SIM's current profile
 * is a WAP profile.
 */
package app.sms;

import app.log.TextHelper;
import com.solsatra.android2d.demounlocker.SMSDevice;
import com.solsatra.android2d.demounlocker.SMSModel;
import com.solsatra.android2d.demounlocker.SMSProfileManager;
import com.solsatra.android2d.demounlocker.SMSUtils;
import com.solsatra.android2d.demounlocker.SMSXPlayer;
import com.solsatra.android2d.demounlocker.Start;

public class SmsSession {
   public String mcc;
   public String mnc;
   public SMSXPlayer primaryPlayer;
   public SMSXPlayer activePlayer;
   public Thread pollThread;
   public Thread retryThread;
   public boolean balanceOk;
   public boolean errorGeneric;
   public boolean ready;
   public boolean sending;
   public SMSProfileManager profileManager;
   public SMSDevice device;
   /** Set by SmsSentReceiver: the last SMS failed with an error worth a retry on this SIM. */
   public boolean retryAllowed;
   /** Profile lists of this SIM being loaded (DIGP / unlock). */
   public boolean initProfileListForDIGP;
   public boolean initProfileListForTnB;

   /**
    * The device starts null and mcc/mnc stay null until setDevice reads a non-blank SIM operator;
    * balanceOk starts true, the other flags false.
    */
   public SmsSession() {
      this.mcc = null;
      this.mnc = null;
      this.primaryPlayer = null;
      this.activePlayer = null;
      this.pollThread = null;
      this.retryThread = null;
      this.sending = false;
      this.ready = false;
      this.balanceOk = true;
      this.errorGeneric = false;
      this.profileManager = new SMSProfileManager();
      this.primaryPlayer = null;
      this.activePlayer = null;
      this.pollThread = null;
   }

   /** The SIM's profiles are loaded and it can send. */
   public boolean isActive() {
      return this.ready;
   }

   public boolean isSendFailed() {
      return this.retryAllowed;
   }

   /**
    * Logs the flag before returning it, so each status query leaves a trace in the log.
    */
   public boolean getBalanceStatus() {
      boolean status = this.balanceOk;
      TextHelper.appendBoolAndLog(TextHelper.newBuilderWith(" Balance Status= "), status);
      return this.balanceOk;
   }

   public boolean hasGenericError() {
      boolean error = this.errorGeneric;
      TextHelper.appendBoolAndLog(TextHelper.newBuilderWith(" getErrorGeneric "), error);
      return this.errorGeneric;
   }

   /**
    * Returns true only if mcc, mnc and the device are all set, the operator text passes the checks
    * below, and the profile is not a WAP profile.
    */
   public boolean isNetworkReady() {
      String message;
      if(this.device != null) {
         SMSUtils.log(TextHelper.newBuilderWith(" mDevice.getNetworkOperator(): ").append(this.device.operator).toString());
         message = " m_MCC= " + this.mcc + " m_MNC " + this.mnc;
      } else {
         message = " mDevice is null";
      }

      SMSUtils.log(message);
      boolean result = true;
      int networkUsable;
      // "No service" only counts as usable while airplane mode is on
      if(this.mcc != null && this.mnc != null && this.device != null
            && (!this.device.operator.contains("No service")
               || this.device.operator.contains("No service") && SMSModel.isAirplaneModeOn(Start.instance.getApplicationContext()))
            && !this.device.operator.contains("Emergency calls only")
            && !this.device.operator.contains("SIM_ERROR_UNKNOWN")) {
         // For example, an operator of "No service" with airplane mode off leaves networkUsable at
         // 0, so the method returns false.
         networkUsable = 1;
      } else {
         networkUsable = 0;
      }

      boolean isWapProfile;
      SMSProfileManager manager = this.profileManager;
      if(manager != null) {
         SMSProfile profile;
         // Which profile is checked depends on the global SMSModel.useLocalProfilesMap switch.
         if(SMSModel.useLocalProfilesMap) {
            profile = manager.digpProfile;
         } else {
            profile = manager.getCurrentProfile();
         }

         isWapProfile = SMSModel.checkWapProfile(profile);
         String profileMessage;
         if(isWapProfile) {
            profileMessage = "****** Profile of sim  is wap profile";
         } else {
            profileMessage = "****** Profile of sim  detectable";
         }

         SMSUtils.log(profileMessage);
      } else {
         // Without a profile manager the WAP check counts as passed.
         isWapProfile = false;
      }

      SMSUtils.log(" isWapProfile= " + isWapProfile);
      // result never changes from true, so this returns true exactly when networkUsable is 1 and
      // the profile is not WAP.
      return networkUsable == 0 || isWapProfile ? false : result;
   }

   /**
    * The device must be non-null, because the log line below reads its fields. The profile manager
    * is given the same device.
    */
   public void setDevice(SMSDevice device) {
      this.device = device;
      this.profileManager.m_device = device;
      StringBuilder builder = TextHelper.newBuilderWith("setCurrentDevice simoperator = ")
            .append(this.device.simOperator)
            .append(" s_operator ")
            .append(this.device.simOperatorName)
            .append(" simoperator name  ")
            .append(this.device.simOperatorName)
            .append(" lineNum ");
      TextHelper.appendAndLog(builder, this.device.phoneNumber);
      String simOperator = this.device.simOperator;
      // For example, "310260" gives an mcc of "310" and an mnc of "260". A null or blank operator
      // leaves the earlier mcc/mnc in place, and a non-blank operator shorter than three
      // characters makes substring throw.
      if(simOperator != null && simOperator.trim().length() != 0) {
         this.mcc = simOperator.substring(0, 3);
         this.mnc = simOperator.substring(3, this.device.simOperator.length());
      }

   }

   /**
    * Replaces activePlayer with a new player for the current device and leaves primaryPlayer
    * untouched; it needs setDevice to have run first.
    */
   public void createPlayer() {
      SMSUtils.log(TextHelper.newBuilderWith("set mDevice with simoperator = ").append(this.device.simOperator).toString());
      this.activePlayer = new SMSXPlayer(this.device);
   }
}
