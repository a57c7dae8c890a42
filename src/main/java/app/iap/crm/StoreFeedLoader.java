/*
 * Loads the in-app store catalog from a JSON feed and prepares it for display. loadShopData picks
 * a feed: the live CRM feed, or a stored offline config when that feed is missing or unusable. It
 * hands the feed to feedParser, then reworks the shared profile from IAPLib.getShopProfile(): it
 * merges per-item prices into each product and groups products by type with index lookups. The
 * constructor sets up the XML reader and the feedParser that loadShopData relies on, so it must
 * run first.
 */
package app.iap.crm;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.Links;
import com.solsatra.android2d.iap.offlinefeed.CRMStoreConfig;
import com.solsatra.android2d.iap.offlinefeed.CRMStoreInfo;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.XPlayer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class StoreFeedLoader {

	/**
	 * Set from feedParser.profile only when parseProducts returns normally; if parsing throws, it
	 * keeps its previous value.
	 */
	public ProductDetails shopProfile = null;
	public CrmFeedParser feedParser;
	public SAXParserFactory saxFactory;
	public SAXParser saxParser;
	public XMLReader xmlReader;
	public Device device;
	public FeedContentHandler feedHandler;
	public InputSource pendingProfileSource = null;

	/**
	 * Returns false when no feed can be found, or when the image download or image load fails on
	 * the same-host path. Otherwise it returns true, including when parsing threw or the profile
	 * is disabled.
	 */
	public boolean loadShopData() {
		
		// Clears promoExpired and the config ready flag so a failed or partial load does not keep
		// state from an earlier load.
		IAPLib.promoExpired = false;
		CRMStoreConfig.getInstance().ready = false;
		
		JSONObject shopDetails = null;

		shopDetails = Links.IAP_GetCRMFeed();

		// When offline, a stored feed is kept only if the SIM operator parses as a number and
		// matches the operator saved in RMS slot 37 at the last load. If nothing was saved yet
		// (stime is null), the feed is kept.
		if (Links.IAP_IsFederationOffline()) {

			// sim operator saved when the last feed was loaded
			String stime = RMS.rms_LoadInfo(37);

			CRMStoreConfig.getInstance().ready = true;
			CRMStoreConfig.getInstance().loaded = true;

			// show stored feed if offline and saved rms carrier name is the same as sim operator name
			if (shopDetails != null) {
				// reset feed if sim operator is not available
				if (SUtils.parseIntNumber(Device.getSimOperator1()) == -1) {
					shopDetails = null;
				}
				else if(SUtils.parseIntNumber(Device.getSimOperator1()) != -1){
					if(stime != null && !stime.equals(Device.getSimOperator1())){
						shopDetails = null;
					}
				}
			}

		}

		boolean parsingFailed = false;
		// A null shopDetails makes getJSONArray throw, which the catch turns into a failure. Both
		// a missing feed and an empty "prices" array therefore set parsingFailed.
		try {
			// failed parsing when prices are not returned
			JSONArray prices = shopDetails.getJSONArray("prices");
			if (prices.length() > 0) {
				parsingFailed = false;
			} else {
				parsingFailed = true;
			}
		} catch (Exception e) {
			parsingFailed = true;
		}

		// reset feed if parsing for shopDetails was not successful
		if (parsingFailed && shopDetails != null) {
			shopDetails = null;
		}

		/**
		 * if crm json feed was offline/not available initiate a new attempt to fetch CRM offline feed
		 **/
		if (shopDetails == null && IAPLib.nosStatus > 0) {
			String selectedStoreKey = CRMStoreInfo.getInstance().selectedStoreKey;

			CRMStoreConfig.getInstance().ready = true;
			CRMStoreConfig.getInstance().loaded = false;

			CRMStoreConfig.getInstance().loadConfig(selectedStoreKey);

			shopDetails = CRMStoreConfig.getInstance().config;
		}
		
		if (shopDetails == null)
			return false;

		// Parse errors are swallowed, so the rest of the method still runs on whatever profile
		// IAPLib already holds.
		try {
			feedParser.parseProducts(shopDetails);

			shopProfile = feedParser.profile;
		} catch (Exception exception1) {
		}

		// The promo is marked expired whenever the store config reports loaded, as the offline
		// branch above sets it.
		if (IAPLib.promoIsEnabled() && CRMStoreConfig.getInstance().loaded) {
			IAPLib.promoExpired = true;
		}

		if (!IAPLib.getShopProfile().isDisabled()) {
			// The operator is saved only with connectivity, so the next offline load compares
			// against the SIM seen while online.
			if (Device.hasConnectivity())
				RMS.rms_SaveInfo("" + Device.getSimOperator1(), 37);
			// add locale prices to all items
			// Saving the price data to item_json
			ProductDetails sp = IAPLib.getShopProfile();
			// Walks every product, skipping those without price JSON. A JSONException stops the
			// whole loop, so later items keep their earlier billing data.
			if (!sp.itemsList.isEmpty()) {
				Enumeration<String> items = sp.allProducts.keys();
				while (items.hasMoreElements()) {
					ProductCatalog currentItem = sp.allProducts.get(items.nextElement());
					String key = currentItem.itemKey;
					try {
						String shop_item_json = sp.getItemJson(key);
						if (shop_item_json != null) {
							JSONObject priceJson = new JSONObject(sp.getItemJson(key));
							JSONObject shopItemJson = new JSONObject(currentItem.getItemJson());

							JSONArray billing_methods = shopItemJson.getJSONArray("billing_methods");
							boolean showPriceReplacement = false;
							String replacePrice = "";
							String replaceDisplayPrice = "";
							// If the product replaces an older item that has price JSON, that
							// older price is carried as replaced_price and replaced_display_price
							// on every billing method.
							String oldKey = currentItem.getOldItemKey();
							if (oldKey != null) {
								if (sp.getItemJson(oldKey) != null) {
									JSONObject oldItemJson = new JSONObject(sp.getItemJson(oldKey));
									replacePrice = oldItemJson.getString("price");
									replaceDisplayPrice = oldItemJson.getString("display_price");
									showPriceReplacement = true;
								}

							}
							for (int i = 0; i < billing_methods.length(); i++) {
								JSONObject iap = billing_methods.getJSONObject(i);
								iap.put("price", priceJson.get("price"));
								iap.put("display_price", priceJson.get("display_price"));
								iap.put("currency", priceJson.get("currency"));
								iap.put("currency_symbol", priceJson.get("currency_symbol"));
								if (showPriceReplacement) {
									iap.put("replaced_price", replacePrice);
									iap.put("replaced_display_price", replaceDisplayPrice);
								}
							}
							shopItemJson.put("billing_methods", billing_methods);
							// Builds the locale from the language and the first two letters of the
							// currency, for example "en" and "USD" give "en_US@currency=USD".
							shopItemJson.put("locale",
									IAPLib.getLanguage() + "_" + priceJson.get("currency").toString().substring(0, 2) + "@currency=" + priceJson.get("currency"));

							// The merged prices are written both into the stored item_json and
							// into the billing fields, so either source shows the same price.
							sp.allProducts.get(key).setProperty("item_json", shopItemJson.toString());
							sp.allProducts.get(key).getBilling().price = priceJson.getString("price");
							sp.allProducts.get(key).getBilling().formattedPrice = priceJson.getString("display_price");
							sp.allProducts.get(key).getBilling().currency = priceJson.getString("currency");

							if (showPriceReplacement) {
								sp.allProducts.get(key).setProperty("old_price", replacePrice);
								sp.allProducts.get(key).getBilling().setAttribute("old_price", replacePrice);
								sp.allProducts.get(key).setProperty("old_formatted_price", replaceDisplayPrice);
								sp.allProducts.get(key).getBilling().setAttribute("old_formatted_price", replaceDisplayPrice);
							}

						}
					} catch (JSONException e1) {
						break;
					}
				}
			}
			ProductDetails sp1 = IAPLib.getShopProfile();
	        try {	            
                // Groups items by itemType and records a lookup of lowercase type plus position to
                // item index. An explicit index is used as the key in the type's table, for
                // example the third "Cash" item with index "5" gives cash_2 -> 5 and Cash[5]. A
                // non-numeric index throws and the catch abandons the remaining items.
                List<ProductCatalog> itemList = sp1.itemsList;
                for (ProductCatalog shopItem : itemList) {
                    if (shopItem != null) {
                        String category = shopItem.itemType;
                        String index = shopItem.getBilling().itemIndex;

                        if (sp1.itemsByType.containsKey(category)) {
                            if(!"".equals(index)) {
                                sp1.keyIndexes.put(category.toLowerCase() + "_" + sp1.itemsByType.get(category).size(), Integer.parseInt(index));
                                sp1.itemsByType.get(category).put(Integer.parseInt(index), shopItem);
                            } else {
                            	// Without an index, the item takes the table's current size as its
                            	// index and writes it back to itemIndex. For example, a fourth
                            	// item gives cash_3 -> 3. An item using an existing index replaces
                            	// the earlier entry.
                            	int size = sp1.itemsByType.get(category).size();
                                String sizeStr = "" + size;
                                sp1.keyIndexes.put(category.toLowerCase() + "_" + size, Integer.parseInt(sizeStr));
                                shopItem.getBilling().itemIndex = "" + sizeStr;
                                sp1.itemsByType.get(category).put(Integer.parseInt(sizeStr), shopItem);
                            }
                        } else {
                            // The first item of a new type starts a fresh table at position 0.
                            Hashtable<Integer, ProductCatalog> tmp_category = new Hashtable<Integer, ProductCatalog>();
                            if (!"".equals(index)) {
                                tmp_category.put(Integer.parseInt(index), shopItem);
                                sp1.keyIndexes.put(category.toLowerCase() + "_" + 0, Integer.parseInt(index));
                            } else {
                                shopItem.getBilling().itemIndex = "" + 0;
                                tmp_category.put(0, shopItem);
                                sp1.keyIndexes.put(category.toLowerCase() + "_" + 0, 0);
                            }
                            sp1.itemsByType.put(category, tmp_category);
                        }

                        // Each item is put back into allProducts under its itemKey.
                        sp1.allProducts.put(shopItem.itemKey, shopItem);
                    }
                }
	        } catch (Exception e) {
	            
	        }
			
			// Items are sorted before price points are set up with the localized, lowercased cash
			// and coin names.
			IAPLib.getShopProfile().sortItems();
			
			// Change currency names to cash and coin
	        IAPLib.getShopProfile().initPricePoints(SUtils.getStringRS(R.string.k_ItemCash).toLowerCase(), SUtils.getStringRS(R.string.k_ItemCoin).toLowerCase());

			// load image data for all items
	        if(IAPLib.sameHostFlag){
		        if (SUtils.downloadImageItems()) {
		        	return (SUtils.LoadImageData()) ? true : false;
		        } else {
		        	return false;
		        }
	        }

		}
		return true;
	}

	/**
	 * The SAX factory, parser and reader are created only when WP IAP is not used, and only then
	 * is feedHandler attached to the reader. Any exception is swallowed, so some fields may stay
	 * null.
	 */
	public StoreFeedLoader() {
		try {
			// XML parsing is not set up when WPIAP is used
			if (!IAPLib.IsUseWPIAP()) {
				saxFactory = SAXParserFactory.newInstance();
				saxParser = saxFactory.newSAXParser();
				xmlReader = saxParser.getXMLReader();
			}
			feedHandler = new FeedContentHandler();
			feedParser = new CrmFeedParser();
			if (!IAPLib.IsUseWPIAP()) {
				xmlReader.setContentHandler(feedHandler);
			}
			device = new Device();
			// The XPlayer is built with the device and the gzip type string but is not kept in a
			// field.
			new XPlayer(device, true, SUtils.getStringRS(R.string.k_GZipType));
		} catch (Exception exception) {
		}

	}

}
