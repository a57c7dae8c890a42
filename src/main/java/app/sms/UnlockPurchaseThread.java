/*
 * Background thread that performs an unlock purchase over the mobile data connection and shows the
 * outcome. It creates fresh shared SMSDevice and SMSXPlayer instances. If Wi-Fi is on, it turns it
 * off and waits for mobile data or the owner's timeout. It sends an "unlockpurchase" HTTP request
 * and polls every 50 ms until it finishes, mapping the reply to SMSXPlayer.lastErrorCode. It then
 * restores Wi-Fi, validates the unlock code, and posts either the unlocked or the failed layout to
 * the UI thread. owner.isProgressShowing records that Wi-Fi was turned off, and
 * owner.startTimeMillis is reused for both timeouts.
 */
package app.sms;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.log.TextHelper;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.demounlocker.SMSDevice;
import com.solsatra.android2d.demounlocker.SMSGLOT3;
import com.solsatra.android2d.demounlocker.SMSUtils;
import com.solsatra.android2d.demounlocker.SMSXPlayer;
import com.solsatra.android2d.demounlocker.Start;

public class UnlockPurchaseThread extends Thread
{
	public final Start			owner;
	public final String		serverUrl;
	public final String		productId;
	public final String		subscriberId;
	public final String		countryCode;
	public final String		phoneNumber;
	public final String		offlineProfile;
	public final String		deviceKey;

	public UnlockPurchaseThread( Start start, String serverUrl, String productId, String subscriberId, String countryCode, String phoneNumber, String offlineProfile, String deviceKey )
	{
		this.owner = start;
		this.serverUrl = serverUrl;
		this.productId = productId;
		this.subscriberId = subscriberId;
		this.countryCode = countryCode;
		this.phoneNumber = phoneNumber;
		this.offlineProfile = offlineProfile;
		this.deviceKey = deviceKey;
	}

	@Override
	public void run()
	{
		SMSUtils.log( "Creating device instance in oncreate" );
		// Both instances are stored in static fields of Start, replacing any earlier ones. Later
		// steps read them from there, not from locals.
		Start.smsDevice = new SMSDevice();

		SMSUtils.log( "Creating xplayer instance in oncreate" );
		Start.smsXPlayer = new SMSXPlayer( Start.model.getSimDeviceInfoFormCurrentSlot() );

		if ( SMSDevice.IsWifiEnable()  )
		{
			// isProgressShowing set here is what later tells this thread to turn Wi-Fi back on.
			SMSDevice.wifiManager.setWifiEnabled( false );
			this.owner.startTimeMillis = System.currentTimeMillis();
			this.owner.isProgressShowing = true;
		}
		else
		{
			this.owner.isProgressShowing = false;
		}

		if ( this.owner.isProgressShowing )
		{
			// Waits for Wi-Fi to finish turning off before checking mobile data, so the state
			// check below is not reading a transitional network.
			while ( SMSDevice.wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING )
			{
				SMSUtils.log( "Disabling Wi-Fi" );
				try
				{
					Thread.sleep( 50L );
				}
				catch( Exception e )
				{
				}
			}
			
			boolean connected = false;
			while( true )
			{
				NetworkInfo.State state = SMSDevice.connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE ).getState();
				if ( state == NetworkInfo.State.CONNECTED )
				{
					SMSUtils.log( "IAP-Device", "Phone Data Connection READY!!!" );
					connected = true;
				}
				else
				{
					SMSUtils.log( "IAP-Device", "Phone Data Connection HANDSHAKING!!!" );
					connected = false;
				}
				
				// Stops when mobile data is CONNECTED or the timeout passes. For example, with
				// timeoutMillis of 10000 and no connection, it ends after about 200 polls of 50
				// ms. It then goes on either way.
				if ( connected || ( (System.currentTimeMillis() - this.owner.startTimeMillis) > this.owner.timeoutMillis ) )
				{
					break;
				}
				else
				{
					SMSUtils.log( "Waiting for transference on Phone Data Service" );
					try
					{
						Thread.sleep( 50L );
					}
					catch( Exception e )
					{
					}
				}
			}
		}

		// Stays -1 when there was no connectivity, or when the reply code is -2. Both cases lead
		// to the failed layout.
		int errorCode = -1;
		boolean connectionFailed = true;
		if ( SMSDevice.hasConnectivity() )
		{
			SMSXPlayer player = Start.smsXPlayer;
			SMSUtils.log( "sendHTTPPurchaseRequest" );
			// Cancels any earlier request on the shared connection before reusing it.
			player.connection.cancel();
			// The query is built from "b=unlockpurchase|", the product id, subscriber id, country
			// code and phone number with "|" literals between them. "&offline_profile=" and the
			// offline profile come after that.
			String query = TextHelper.concatThree( TextHelper.concatPair( TextHelper.concatThree( TextHelper.concatThree( "b=unlockpurchase|" + this.productId + "|", this.subscriberId, "|" ), this.countryCode, "|" ), this.phoneNumber ), "&offline_profile=", this.offlineProfile );
			// The device key is added as "&d=" only when it is neither null nor empty.
			if ( this.deviceKey != null && !this.deviceKey.equals( "" ) )
			{
				query = TextHelper.concatThree( query, "&d=", this.deviceKey );
			}
			SMSUtils.log( "HTTP: url = " + this.serverUrl + " query= " + query );
			// -100 is written before sending; the loop below replaces it only when a non-timed-out
			// reply is read.
			SMSXPlayer.lastErrorCode = -100;
			player.connection.sendRequest( this.serverUrl, query );

			// Poll until the request is no longer pending, then map the response to an error code
			while ( true )
			{
				SMSXPlayer current = Start.smsXPlayer;
				SMSUtils.log( "handleHTTPPurchaseRequest" );
				PurchaseRequest request = current.connection;
				// Re-reads Start.smsXPlayer each pass and exits only once the request is no longer
				// pending. A timed-out request leaves the error code untouched.
				if ( !request.pending )
				{
					if ( !request.timedOut )
					{
						String response = request.response;
						// A null or empty reply counts as error 40.
						if ( response != null && response != "" )
						{
							// Field 0 is the status. "FAILURE" takes its numeric code from field
							// 1, "SUCCESS" maps to 0, and any other status maps to 40.
							String status = current.getField( response, 0 );
							try
							{
								if ( status.equals( "FAILURE" ) )
								{
									SMSXPlayer.lastErrorCode = Integer.parseInt( current.getField( current.connection.response, 1 ) );
								}
								else if ( status.equals( "SUCCESS" ) )
								{
									SMSXPlayer.lastErrorCode = 0;
								}
								else
								{
									SMSXPlayer.lastErrorCode = 40;
								}
							}
							catch ( NumberFormatException e )
							{
								// When field 1 is not a plain number, the code falls back to 40.
								// If it contains "PB", the digits from index 2 are tried instead,
								// so "PB12" yields 12, while "PBx" stays 40.
								SMSXPlayer.lastErrorCode = 40;
								String code = current.getField( current.connection.response, 1 );
								if ( code.indexOf( "PB" ) != -1 )
								{
									try
									{
										SMSXPlayer.lastErrorCode = Integer.parseInt( code.substring( 2, code.length() ) );
									}
									catch ( NumberFormatException e2 )
									{
									}
								}
							}
						}
						else
						{
							SMSXPlayer.lastErrorCode = 40;
						}
					}
					break;
				}
				try
				{
					Thread.sleep( 50L );
				}
				catch ( Exception e )
				{
				}
			}
			// Set once a request was sent and finished, whatever its outcome.
			connectionFailed = false;
		}

		if ( this.owner.isProgressShowing )
		{
			// Restores Wi-Fi only when this thread turned it off, and restarts startTimeMillis so
			// the enabling wait has its own full timeout.
			SMSDevice.wifiManager.setWifiEnabled( true );
			this.owner.isProgressShowing = false;
			this.owner.startTimeMillis = System.currentTimeMillis();

			// Wait while Wi-Fi is still enabling, up to the timeout
			while ( SMSDevice.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING )
			{
				if ( ( System.currentTimeMillis() - this.owner.startTimeMillis ) > this.owner.timeoutMillis )
				{
					break;
				}
				SMSUtils.log( "ENABLING Wi-Fi!!!" );
				try
				{
					Thread.sleep( 50L );
				}
				catch( Exception e )
				{
				}
			}
		}
		
		if ( connectionFailed )
		{
			SMSUtils.log( "IAP_ERROR_CONNECTION 1!!!" );
		}
		else
		{
			// A zero code still needs field 2 of the reply to pass owner.validateUnlockCode. An
			// empty reply checks "0" instead.
			if ( SMSXPlayer.getLastErrorCode() == 0 )
			{
				try
				{
					String response = Start.smsXPlayer.connection.response;
					String termCode = response != null && response != "" ? Start.smsXPlayer.getField( response, 2 ) : "0";
					if ( this.owner.validateUnlockCode( termCode ) )
					{
						errorCode = 0;
						SMSUtils.log( "SUCCESS 2!!!" );
					}
					else
					{
						// A rejected code and an exception during validation both give -5.
						errorCode = -5;
						SMSUtils.log( "IAP_INVALID_REQUEST 2!!!" );
					}
				}
				catch ( Exception e )
				{
					errorCode = -5;
					SMSUtils.log( "Exception when verify Unlock code!!!" );
				}
			}
			else
			{
				// -2 leaves errorCode at -1; any other nonzero code is passed through as the
				// result.
				if ( SMSXPlayer.getLastErrorCode() != -2 )
				{
					errorCode = SMSXPlayer.getLastErrorCode();
				}
				SMSUtils.log( "IAP_ERROR_CONNECTION 2!!! " + SMSXPlayer.getLastErrorCode() );
			}
		}

		TextHelper.logWithInt( " HTTP ErrorCode = ", errorCode );

		// Only 0 unlocks. Every other value, such as -1 after a lost connection, shows the
		// sms-sent-failed layout.
		if( errorCode == 0 )
		{
			Start.instance.runOnUiThread( new Thread()
			{
				@Override
				public void run()
				{
					// Runs on the UI thread, which saves the unlocked preference, switches to the
					// silent-unlocked layout and then sends the buy event.
					SMSUtils.setPreference( "PREFERENCES_GAME_UNLOCKED", Boolean.valueOf( true ) );
					Start.model.setLayout( R.layout.layout_unlocked_silent );

                    SMSGLOT3.sendBuyEvent();

                }
			} );
		}
		else
		{
			Start.instance.runOnUiThread( new Thread()
			{
				@Override
				public void run()
				{
					Start.model.setLayout( R.layout.layout_sms_sent_failed );
				}
			} );
		}
	}
}
