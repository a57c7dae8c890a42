/*
 * Holds the store catalogue read from the IAP_StoreInfo asset and picks the active store key for
 * the device. The first getInstance call parses the asset, gathers the distinct country names and
 * preselects a store from the SIM operator code through selectStore. selectStore and getStoreNames
 * both walk the shared storeInfo object, and both treat a missing or broken catalogue as no match.
 * setSpinnerItems fills a picker with the lists built here.
 */
package com.solsatra.android2d.iap.offlinefeed;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.SUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class CRMStoreInfo {
	public static CRMStoreInfo instance = null;
	public Dialog dialog;
	public Spinner countrySpinner;
	public Spinner storeSpinner;
	public String selectedStoreKey = "";
	public ArrayList<String> countries = null;
	public JSONObject storeInfo = null;
	public boolean loaded = false;
	/** True while the country/operator picker is open. */
	public boolean dialogShowing = false;
	
	public static CRMStoreInfo getInstance()
	{
		if( instance == null )
		{
			instance = new CRMStoreInfo();
			
			if( instance != null )
			{
				try
				{
					// Any failure from here on is swallowed, leaving storeInfo null or countries
					// partly filled, while the instance is still returned.
					JSONObject info = new JSONObject( new String( SUtils.readAsset( "IAP_StoreInfo", false, true ) ) );
					instance.storeInfo = info;

					Iterator<String> iter = instance.storeInfo.keys();
					while(iter.hasNext()){
						String key = iter.next().toString();
						JSONObject store = instance.storeInfo.getJSONObject(key);
						
						
						// countries starts empty from the constructor; the contains check keeps
						// each country name once.
						if(!instance.countries.contains(store.getString("country_name")))
							instance.countries.add(store.getString("country_name"));
					}

					// Case-insensitive sort, so "chile" and "Chile" order together.
					Collections.sort(instance.countries,String.CASE_INSENSITIVE_ORDER);
					
					
					//select the store matching the mcc/mnc of the SIM operator
					String mcc_mnc = Device.getSimOperator1();
					// The store is preselected only when the operator code parses to a value other
					// than -1.
					if(SUtils.parseIntNumber(mcc_mnc)!=-1)
						instance.selectStore(mcc_mnc,  true);
				}
				catch( Exception e )
				{
				}
			}
		}
		return instance;
	}

	public CRMStoreInfo(){
		this.countries = new ArrayList<String>();
	}
	
	
	/**
	 * With selectbyCountryId the parameter is an operator code matched against each store's
	 * "mccmnc" list; otherwise it is a substring of the store "name". Only stores whose "sources"
	 * contain the GameShop property qualify, and a later qualifying store overwrites an earlier
	 * one in selectedStoreKey.
	 */
	public final void selectStore(String parameter, boolean selectbyCountryId){
		try
		{
			String shop_source = SUtils.getJADProperty(SUtils.getStringRS(R.string.k_GameShop));
			String ISstores = SUtils.getJADProperty(SUtils.getStringRS(R.string.k_IAPStores));
			Iterator<String> iter = this.storeInfo.keys();
			// Holds key and store-name pairs, so its size is twice the number of stores matched by
			// operator code.
			ArrayList<String> tempSelectedStore = new ArrayList<String>();
			while(iter.hasNext()){
				String key = iter.next().toString();
				JSONObject store = this.storeInfo.getJSONObject(key);

				if(selectbyCountryId){
					String mccmnc = "," + store.getString("mccmnc") + ",";
					mccmnc = mccmnc.trim();
					int a = mccmnc.indexOf(parameter);
					// Both the list and the parameter are wrapped in commas, so only whole entries
					// match: with mccmnc "310,311", "311" matches but "31" does not.
					int b = mccmnc.indexOf("," + parameter + ",");
					if( b != -1 )
					{
						if( store.getString("sources").indexOf(shop_source) != -1 )
						{
							// The pair is recorded before the IAPStores filter, so a store the
							// filter rejects below still counts in tempSelectedStore.
							if(!tempSelectedStore.contains(key)){
								tempSelectedStore.add(key);
								tempSelectedStore.add(store.getString("store"));
							}
							
							if(!TextUtils.isEmpty(ISstores)){
								if( ISstores.indexOf( store.getString("store") ) != -1 ){
									if(!tempSelectedStore.contains(key)){
										tempSelectedStore.add(key);
										tempSelectedStore.add(store.getString("store"));
									}
								}else{
									// Skips a store whose name is absent from a non-empty
									// IAPStores property, leaving selectedStoreKey unchanged for
									// it.
									continue;
								}
							}
							
							this.selectedStoreKey = key;
							continue;
						}
					}
				}
				else
				if( store.getString("name").indexOf(parameter) != -1 )
				{
					// Name mode never fills tempSelectedStore, so the size checks below do not
					// change its result.
					if( store.getString("sources").indexOf(shop_source) != -1 )
					{
						this.selectedStoreKey = key;	
					}	
				}
			}
		
		//a single store matched: use it if none was selected yet
		if(tempSelectedStore.size() == 2 && TextUtils.isEmpty(selectedStoreKey))
			selectedStoreKey = tempSelectedStore.get(0);
		
		// Exactly two matched stores: if the first one's name contains "open_market", it wins when
		// IAPStores holds "gl_shop_" exactly once, otherwise the second wins; if not, the choice
		// is reversed.
		if(tempSelectedStore.size() == 4){
			if( tempSelectedStore.get(1).indexOf("open_market") != -1 ){
				if(SUtils.getOccurenceOfPattern(ISstores,"gl_shop_")==1)
					selectedStoreKey = tempSelectedStore.get(0);
				else
					selectedStoreKey = tempSelectedStore.get(2);
			}
			else{
				if(SUtils.getOccurenceOfPattern(ISstores,"gl_shop_")==1)
					selectedStoreKey = tempSelectedStore.get(2);
				else
					selectedStoreKey = tempSelectedStore.get(0);
			}
		}

		}
		catch(Exception ex){
			
		}
	}

	/**
	 * Binds items to the spinner through an adapter on the SUtils context, using the platform's
	 * stock spinner layouts.
	 */
	public void setSpinnerItems(Spinner spinner, List<String> items){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(SUtils.getContext(), android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	//names of the stores of the given country, sorted and without duplicates
	public ArrayList<String> getStoreNames(String countryName){
		ArrayList<String> storeNames = new ArrayList<String>();
		try
		{
			Iterator<String> iter = this.storeInfo.keys();
			while(iter.hasNext()){
				String key = iter.next().toString();
				JSONObject store = this.storeInfo.getJSONObject(key);

				// Countries are compared ignoring case, and each store name is added once.
				if(!storeNames.contains(store.getString("name")) && store.getString("country_name").equalsIgnoreCase(countryName))
					storeNames.add(store.getString("name"));
			}

			Collections.sort(storeNames,String.CASE_INSENSITIVE_ORDER);
		}
		catch(Exception ex){
			
		}
		// Returns an empty list when storeInfo is null or unreadable, because the exception is
		// caught above.
		return storeNames;
	}

}
