/*
 * Loads the JSON configuration of one store into a lazily created singleton. The store id picks an
 * asset chunk by integer division with IAPLib.nosStatus, so neighbouring ids share one chunk file.
 */
package com.solsatra.android2d.iap.offlinefeed;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.utils.SUtils;

import org.json.JSONObject;

public class CRMStoreConfig {
	public static CRMStoreConfig instance = null;
	public JSONObject config = null;
	public boolean loaded = false;
	public boolean ready = false;
	
	public static CRMStoreConfig getInstance()
	{
		if( instance == null )
		{
			instance = new CRMStoreConfig();
		}
		return instance;
	}
	
	public void loadConfig(String storeId)
	{
		if( !storeId.equals("") )
		{
			try {
				// Integer division drops the remainder, so all ids in the same range give one
				// chunk index.
				int storeIndex = SUtils.parseIntNumber(storeId)/IAPLib.nosStatus;
				//read the config asset chunk that holds this store id and keep the entry of the store
				JSONObject masterJSON = new JSONObject( new String( SUtils.readAsset( "IAP_StoreConfig_"+(storeIndex), false, true ) ) );
				// The entry under the store id is a string that holds JSON, so it is parsed a
				// second time; on any failure config keeps its previous value.
				this.config = new JSONObject(masterJSON.getString(storeId));
			} catch (Exception e) {}
		}
		
	}
}
