/*
 * Turns a CRM price feed in JSON into a ProductDetails profile of ProductCatalog items, each
 * holding one BaseBilling per billing method that BillingFactory can create. parseProducts walks
 * the "prices" array, where each entry becomes an item. For each item it normalises bundle entries
 * and reads category and promotion hints. It then maps each billing method type to a local name,
 * creates the billing and fills it from the feed's store_info and the method's own fields, and
 * finally files the item as hidden or available. Feed-wide accumulators become profile fields
 * after the loop: the first billing name, the store names, the cash and coin tier tables and a
 * promotion flag. Any exception ends parsing silently, leaving the profile as built so far, so
 * callers read the public profile field after the call.
 */
package app.iap.crm;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.Links;
import com.solsatra.android2d.iap.billings.BillingFactory;
import com.solsatra.android2d.iap.utils.SUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.iap.billing.core.model.BaseBilling;

public class CrmFeedParser {
	
	/**
	 * Last ProductCatalog built; it is replaced for every entry of prices, so after parsing it
	 * holds the final entry's item whether or not that item was filed.
	 */
	public ProductCatalog item = null;
	/**
	 * Most recently created billing; it survives across methods and items, and the code after the
	 * billing loop reads it for tracking id and currency.
	 */
	public BaseBilling billing = null;
	/**
	 * Result of parsing; the constructor makes an empty one so it is never null before the first
	 * parse, and a null feed leaves the previous one in place.
	 */
	public ProductDetails profile = null;
	
	public CrmFeedParser(){
		profile = new ProductDetails();
	}
	
	/**
	 * Reads the feed's "prices" array, plus the optional "store_info" and "promotion" objects,
	 * into a fresh profile; a null argument does nothing.
	 */
	public void parseProducts(JSONObject jsonObject){
		try {
			if (jsonObject != null){ 
				String storeNames = "";
				String carrierNames = "";
				// Six slots indexed by position minus one, each holding the tier number parsed for
				// the cash or coin item at that position; unfilled slots stay 0.
				int fixedCashTiers[] = {0,0,0,0,0,0}; 
				int fixedCoinTiers[] = {0,0,0,0,0,0}; 
				String tier;
				// Each turns false for good once any cash or coin entry fails its tier lookup,
				// which switches the whole feed to the fixed fallback tier list at the end.
				boolean freeCash = true, freeCoin = true;
				
				profile = new ProductDetails();		
				profile.platformId = profile.platformIdUpdated = SUtils.getPlatformId();
				JSONArray prices = jsonObject.getJSONArray("prices");
				// Set by any replaced price, replaced display price or replaced quantity in any
				// item; it gates reading the feed-level promotion after the loop.
				boolean hasPromotion = false;
				
				for (int i=0; i < prices.length(); i++){
					item = new ProductCatalog();
					JSONObject item_obj = prices.getJSONObject(i);
					boolean isBundle = false;
					// A bundle entry gets its item set to the subscription or bundle type name and
					// its quantity set to 1, overwriting any given values, so it passes the item
					// check below and skips tier parsing later.
					if(item_obj.has("bundle")){
						String itemType = item_obj.has("subscription") 
								&& item_obj.getString("subscription").trim().equalsIgnoreCase("true") ?
								SUtils.getStringRS(R.string.k_ItemSubscription).toLowerCase() : SUtils.getStringRS(R.string.k_ItemBundle).toLowerCase();
						item_obj.put("item", itemType);
						item_obj.put("quantity", 1);
						isBundle = true;
					}
					if (item_obj.has("item")){
						// Holds the position value, which later picks the tier table slot; it
						// stays empty when no position is given.
						String _category = "";
						if (item_obj.has("category")){
							// a malformed category entry stops category parsing for this item only
							try {
								// For example "[tag:new, position:2]" becomes "tag:new" and "
								// position:2", which give tag "new" and position "2". Only
								// position is trimmed, and the tests use substrings, so the first
								// matching test wins.
								String[] categorys = item_obj.getString("category").replace("[", "").replace("]", "").split(",");
								for(int c=0;c<categorys.length;c++){
									if (categorys[c].indexOf("tag") != -1){
										item.setProperty("tag", categorys[c].split(":")[1]);
									} else if (categorys[c].indexOf("position") != -1){
										_category = categorys[c].split(":")[1].trim();
										item.setProperty("position", _category);                                
									} else if (categorys[c].indexOf("da") != -1){
										item.setProperty("da", categorys[c].split(":")[1]);
									}
								}
							} catch (Exception e) {
							}
						}
						
						JSONObject promotion = null;
						if (item_obj.has("promotion")){
							promotion = item_obj.getJSONObject("promotion");
							// Only the item's own end date is copied here; the feed-level
							// promotion is read after the loop.
							if (promotion.has("end_date")){
								item.setProperty("end_date", promotion.getString("end_date").trim());
							}
						}
						
						Iterator priceIt = item_obj.keys();
						// Read before walking the keys so itemName is already set even if
						// billing_methods comes before the item key.
						String itemName = item_obj.getString("item").toLowerCase(); 
						
						boolean isSubscription = false;
						while (priceIt.hasNext()){
							String key = priceIt.next().toString().trim();
							if (key.equals("billing_methods")){
								JSONArray billing_methods = item_obj.getJSONArray("billing_methods");
								
								for (int j=0; j< billing_methods.length() ; j++ ){
									JSONObject billing_obj = billing_methods.getJSONObject(j);
									Iterator billingIt = billing_obj.keys();
									// A method without type makes getString throw, which ends the
									// whole parse through the outer catch.
									String billing_name = billing_obj.getString("type").trim();
									
                                    //map the CRM billing type to the local billing name
                                    if(billing_name.equalsIgnoreCase(SUtils.getStringRS(R.string.k_GoogleBillingCRM))){
                                        billing_name = SUtils.getStringRS(R.string.k_GoogleBilling);
                                    } else if(billing_name.equalsIgnoreCase(SUtils.getStringRS(R.string.k_SMSBillingCRM))){
                                        billing_name = SUtils.getStringRS(R.string.k_SMSBilling);
                                    } else if(billing_name.equalsIgnoreCase(SUtils.getStringRS(R.string.k_HTTPBillingCRM))){
                                        billing_name = SUtils.getStringRS(R.string.k_HTTPBilling);
                                    } else if(billing_name.equalsIgnoreCase(SUtils.getStringRS(R.string.k_WAPCCBillingCRM))){
                                        billing_name = SUtils.getStringRS(R.string.k_WAPCCBilling);
                                    } else if(billing_name.equalsIgnoreCase(SUtils.getStringRS(R.string.k_WAPPayPalBillingCRM))){
                                        billing_name = SUtils.getStringRS(R.string.k_WAPPayPalBilling);
                                    } else if(billing_name.equalsIgnoreCase(SUtils.getStringRS(R.string.k_BazaarBillingCRM))){
                                        billing_name = SUtils.getStringRS(R.string.k_BazaarBilling);
                                    }
									
									// billing is replaced per method; the last one parsed is what
									// later code uses for the item. A method with no billing class here is skipped.
									BaseBilling created = BillingFactory.CreateBilling(billing_name);
									if (created == null) continue;
									billing = created;
									// storeNames is not reset per item, so it keeps the first
									// billing name created anywhere in the feed, and every item
									// gets that same value.
									if (storeNames.equals("")){
										storeNames = billing_name;
									}
									
									// store_info parsing
									if (!jsonObject.isNull("store_info")){
										JSONObject storeInfo = jsonObject.getJSONObject("store_info");
										Iterator store_info_ite = storeInfo.keys();
										while (store_info_ite.hasNext()) {
											String storeName = store_info_ite.next().toString().trim();
											// Builds a list like "storeA;storeB;"; the substring
											// test also skips a name that already appears inside
											// an earlier one.
											if (carrierNames.indexOf(storeName) == -1){
												carrierNames += storeName + ";";
											}
                                            
                                            // For CC billings only stores whose name contains the
                                            // method's raw feed type are applied; other stores
                                            // leave this billing untouched.
                                            if(IAPLib.isCCBilling(billing_name) && storeName.indexOf(billing_obj.getString("type").trim()) == -1) {
                                                continue;
                                            }
                                            
											// With several applied stores, each overwrites the
											// previous one's values, so the last store read wins
											// for shared keys, carrier_name included.
											billing.setDetail("carrier_name", storeName);

											JSONObject carrierInfoObj = storeInfo.getJSONObject(storeName);
											
											Iterator carrierIterator = carrierInfoObj.keys();
											while (carrierIterator.hasNext()){
												String key0 = carrierIterator.next().toString().trim(); 
												String val0 = carrierInfoObj.getString(key0).trim(); 
												if (key0.equals("tnc")){
													billing.tnc = val0;
													billing.setDetail(key0, val0);
												} else if (key0.equals("billing_url")){
													billing.billingUrl = val0;
												} else {
													billing.setDetail(key0, val0);
												}
												// Every carrier key, tnc and billing_url included,
												// also goes into the profile info.
												profile.addInfo(key0, val0);
												
											}
										}
									}						
									
									while (billingIt.hasNext()){
										String key1 =  billingIt.next().toString().trim(); 
										String val1 =  billing_obj.getString(key1).trim();
										// custom_info is unpacked key by key; keys matching none
										// of the tests below are dropped.
										if(key1.equals("custom_info")){
											JSONObject custom_info = billing_obj.getJSONObject("custom_info");
											Iterator billingDetailIter = custom_info.keys();
											while (billingDetailIter.hasNext()){
												String key2 = billingDetailIter.next().toString().trim(); 
												String val2 = custom_info.getString(key2).trim();
												
												if (key2.equals("alias")){
													billing.smsKeyword = val2;
												}
												
												else if (key2.equals("shortcode")){
													billing.shortcode = val2;
												}
												
												else if (key2.equals("flow_type")){
													// flow_type goes to both the billing and the
													// profile, so the profile keeps the value of the
													// last method that had one.
													billing.flowType = SUtils.parseIntNumber(val2);
                                                        profile.flowType = SUtils.parseIntNumber(val2);
												}
												
												else if (key2.equals("billing_type")){
													billing.billingType = val2;
												}
												
												else if (key2.indexOf("purchase_confirm") != -1){
													billing.setDetail(key2, val2);
													profile.addInfo(key2, val2);
												}

												else if (key2.indexOf("build_price_postfix") != -1){
													billing.setDetail(key2, val2);													
												}

												else if (key2.indexOf("ok") != -1){
													billing.setDetail(key2, val2);	
												}
												
												else if (key2.indexOf("later") != -1){
													billing.setDetail(key2, val2);
												}
												
											}
										}
										
										else if (key1.equals("content_id")){
											// content_id fills the tracking id, the billing
											// content id and the item's content id at once.
											billing.trackingUid = val1;
											billing.contentId = val1;
											item.contentId = val1;
										}
										
										else if (key1.equals("currency")){
											billing.currency = val1;
										}
										
										else if (key1.equals("display_price")){
											billing.formattedPrice = val1;
										}
										
										else if (key1.equals("price")){
											billing.price = val1;
										}
	
										else if (key1.equals("price_id")){
											billing.priceId = val1;
										}
										
										else if (key1.equals("replaced_price")){
											// A replaced value marks the feed as having a
											// promotion, and the old value goes on both the item
											// and the billing.
											item.setProperty("old_price", val1);
											billing.setAttribute("old_price", val1);
											hasPromotion = true;
										}
										
										else if (key1.equals("replaced_display_price")){
											item.setProperty("old_formatted_price", val1);
											billing.setAttribute("old_formatted_price", val1);
											hasPromotion = true;
										}
										
										else if (key1.equals("multiplier")){
											item.setProperty("multiplier", val1);
										}
										
										else {
											if (key1.equals("replaced_content_id")){
												item.setProperty(key1, val1);
											}
											billing.setAttribute(key1, val1);
										}
										
									}
									
									// Carries whatever item.contentId holds so far, which may come
									// from an earlier method of the same item.
									billing.itemContentId = item.contentId;
									
									if (!isBundle){ 
										// A non-bundle entry without tier makes getString throw,
										// ending the whole parse.
										tier = item_obj.getString("tier").trim();
										// Keeps the text after the marker: "GL_tier5" gives k = 7
										// and tier "5"; with no marker indexOf is -1, so k = 6 and
										// the first six characters are cut off.
										int k = tier.indexOf("GL_tier")+7;
										tier = tier.substring(k, tier.length());
										
										billing.tier = tier;
		
										// For a cash item with position "2" and tier "5", slot 1
										// becomes 5. A position that parses outside 1 to 6 indexes
										// past the array and throws, which turns freeCash false.
										try{
											if (itemName.equalsIgnoreCase(SUtils.getStringRS(R.string.k_ItemCash))){ //cash
												fixedCashTiers[SUtils.parseIntNumber(_category)-1] = SUtils.parseIntNumber(tier);
											}
										} catch (Exception e){
											freeCash = false;
										}	
										
										try{
											if (itemName.equalsIgnoreCase(SUtils.getStringRS(R.string.k_ItemCoin))){ //coin
												fixedCoinTiers[SUtils.parseIntNumber(_category)-1] = SUtils.parseIntNumber(tier);
											}
										} catch (Exception e){
											freeCoin = false;
										}
										
									}
                                    
                                    billing.setAttribute("item_type", itemName);
																		
									if (billing != null){
										// Keyed by billingId, so a later method with the same id
										// replaces the earlier one.
										item.billings.put(billing.billingId, billing);
									}
								}
								
							} else {
								
								String val = item_obj.getString(key).trim();
								if (key.equals("entry_id")){
									item.entryId = val;
								}

								else if (key.equals("item")){
									itemName = val.toLowerCase();
									item.setItemName(itemName);
									
									if (!isBundle){
										// The managed code is chosen from the item's IAP
										// parameters: 0 for consumable, 3 for consumable and
										// revolving, 2 for subscription, 1 for any other
										// non-consumable.
										if (IAPLib.GetParamIAPObject(itemName, "consumable").equalsIgnoreCase("true")){ //item is consumable
											if (IAPLib.GetParamIAPObject(itemName, "revolving").equalsIgnoreCase("true")){ //item is revolving
												item.setProperty("managed", "3");
											} else {
												item.setProperty("managed", "0");
											}
											
										} else { //item is non-consumable
											
											if (IAPLib.GetParamIAPObject(itemName, "subscription").equalsIgnoreCase("true")){ //item is a subscription
												item.setProperty("managed", "2");
											} else {
												item.setProperty("managed", "1");
											}
										}
									} else {
										if (!isSubscription){
											
											// A bundle gets 3 unless any of its components is not
											// consumable, which makes it 1.
											JSONArray bundle = item_obj.getJSONArray("bundle");
											item.setProperty("managed", "3");
											for (int k=0; k<bundle.length(); k++){
												JSONObject bundleItem = bundle.getJSONObject(k);
												String _type = IAPLib.GetParamIAPObject(bundleItem.getString("item"), "consumable");
												if (!_type.equalsIgnoreCase("true")){ //bundle contains a non-consumable item
													item.setProperty("managed", "1");
												}
											}
											
										}
									}
									
								} 

								else if (key.equals("subscription")){
									if (val.equalsIgnoreCase("true")){
										item.setProperty("managed", "2"); // 2 is subscription
										isSubscription = true;
									}
								}					
										
								else if (key.equals("quantity")){
									// quantity is stored under amount, and replaced_quantity below
									// under old_amount.
									item.setProperty("amount", val);
								}	
								
								else if (key.equals("replaced_quantity")){
									item.setProperty("old_amount", val);
									hasPromotion = true;
								} 
								
								else if (key.equals("icon")){
									// The raw icon value is kept, and the image URL that Links
									// resolves from it is stored as image.
									item.setProperty(key, val);
									val = Links.IAP_GetImageUrl(val);
									item.setProperty("image", val);
								}
										
								else {
									// tier and category stay out of the item properties because
									// they are handled separately above.
									if (key.equals("tier") || key.equals("category")){
										
									} else {										
										item.setProperty(key, val);
									}									
								}
									
							}
							
						}
						
						// billing may come from an earlier item when this one lists no billing
						// methods; an item with no billing known here is skipped.
						if (item.billings.isEmpty()) continue;
						// billing here is this item's last created method, since a non-empty
						// billings map means this item created one.
						item.setProperty("tracking_uid", billing.trackingUid);
						// The locale is written into the feed entry before the entry is saved as
						// item_json; region "US" with currency "USD" gives "US@currency=USD".
						item_obj.put("locale", SUtils.getIAPRegion() + "@currency=" + billing.currency);
						item.setProperty("item_json", item_obj.toString());
                        item.storeName = storeNames;						
						
						if (billing != null){
							// Only a hidden property equal to "true", ignoring case, hides the
							// item; a missing property counts as false.
							if(Boolean.valueOf(item.getProperty("hidden"))) { //hidden
								profile.addHiddenItem(item);
							} else { //available item
								profile.addItem(item);
							}
						}
					} // end if item_obj has item
				}
				
				// The feed-level promotion is read only when some item carried a replaced value;
				// otherwise the promo fields and serverTime are left as they were.
				if (!jsonObject.isNull("promotion") && hasPromotion){
					JSONObject promotionInfo = jsonObject.getJSONObject("promotion");
					Iterator promotionIt = promotionInfo.keys();
					while (promotionIt.hasNext()){
						String key = promotionIt.next().toString().trim();
						String val = promotionInfo.getString(key).trim();
						if (key.equals("description")){
							profile.promoDescription = val;
						} else if (key.equals("end_date")){
							profile.promoEndTime = val;
						}
					}
					profile.serverTime = Links.IAP_GetLastResponseTimestamp();
					profile.promoEnabled = hasPromotion;
				}
                
                // Semicolon-separated list of every store name seen in store_info.
                profile.storeName = carrierNames;
				
				//save that we got tier for cash/coin
				profile.cashTiers = freeCash ? SUtils.convertIntArrayToString(fixedCashTiers, ",") : "1,2,3,4,5,6,";
				profile.coinTiers = freeCoin ? SUtils.convertIntArrayToString(fixedCoinTiers, ",") : "1,2,3,4,5,6,";				
			}

		} catch (Exception e) {
		}
		
	}
	
	
}
