/*
 * Holds the shop built from the CRM feed. addItem lists an item and keys it by content id, while
 * addHiddenItem only keys it. sortItems orders the list by each item's "position" property, and
 * initItems then files the list into per-type tables indexed 0, 1, 2 in list order, so sorting has
 * to come first for the indexes to follow shop position. initPricePoints turns the tier strings
 * into arrays, but only for types that initItems has already filed. The price-point getters answer
 * -1 when nothing is known.
 */
package app.iap.crm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/** The shop built from the CRM feed: its items by type and key, its texts, price points and promotion. */
public class ProductDetails {
	public Hashtable<String, Hashtable<Integer, ProductCatalog>> itemsByType = new Hashtable<String, Hashtable<Integer, ProductCatalog>>();
	public Hashtable<String, ProductCatalog> allProducts = new Hashtable<String, ProductCatalog>();
	public List<ProductCatalog> itemsList = new ArrayList<ProductCatalog>();
	public Hashtable<String, Integer> keyIndexes = new Hashtable<String, Integer>();
	public Hashtable<String, String> info = new Hashtable<String, String>();
	public int[] cashPricePoints, coinPricePoints;
	public String cashTiers, coinTiers;
	public int flowType;
	public String storeName = "", promoDescription, promoEndTime, serverTime;
	public boolean promoEnabled;
	public String platformId, platformIdUpdated, limitValidationUrl, checkLimitUrl;

	public void addItem(ProductCatalog item) {
		// Key and code both become the content id. A second item with the same content id replaces
		// the first in allProducts, while itemsList keeps both. A null content id makes
		// Hashtable.put throw.
		item.itemKey = item.itemCode = item.contentId;
		itemsList.add(item);
		allProducts.put(item.itemKey, item);
	}

	/**
	 * Hidden items reach only allProducts, so initItems never gives them an index and hasNoItems
	 * ignores them.
	 */
	public void addHiddenItem(ProductCatalog item) {
		item.itemKey = item.itemCode = item.contentId;
		allProducts.put(item.itemKey, item);
	}

	public void addInfo(String key, String value) {
		info.put(key, value);
	}

	public String getText(String key) {
		return info.get(key);
	}

	public String getTncTitle() {
		return getText("tnc_title");
	}

	/** The price JSON stored for an item key, or null. */
	public String getItemJson(String key) {
		// Price JSON shares the info table with the feed's texts, keyed by item key. The null
		// check matters because Hashtable.get throws on a null key.
		return key == null ? null : getText(key);
	}

	public Hashtable<Integer, ProductCatalog> getItems(String type) {
		return itemsByType.get(type);
	}

	public ProductCatalog getItem(String type, int index) {
		// The type is lowercased here but filed by initItems as given, so only items whose
		// itemType is lowercase can be found.
		Hashtable<Integer, ProductCatalog> items = getItems(type.toLowerCase());
		return items == null ? null : items.get(index);
	}

	public ProductCatalog getItemByEntryId(String entryId) {
		// Scans listed and hidden items alike, and a null entryId matches nothing. If several
		// items share an entry id, the table's iteration order decides which one is returned.
		for (ProductCatalog item : allProducts.values())
			if (entryId != null && entryId.equals(item.entryId))
				return item;
		return null;
	}

	public Hashtable<String, ProductCatalog> getProductTable() {
		return allProducts;
	}

	public boolean hasNoItems() {
		return itemsList.isEmpty();
	}

	public boolean isDisabled() {
		return hasNoItems();
	}

	public boolean isInitialized() {
		// Becomes true once initItems has filed at least one item.
		return !itemsByType.isEmpty();
	}

	/** Puts every item in its type's table under the next free index. */
	public void initItems() {
		for (ProductCatalog item : itemsList) {
			// Running initItems a second time files every item again under new indexes, because
			// the tables are never cleared.
			Hashtable<Integer, ProductCatalog> items = itemsByType.get(item.itemType);
			if (items == null)
				itemsByType.put(item.itemType, items = new Hashtable<Integer, ProductCatalog>());
			// items.size() is the next free index, since indexes start at 0 and are added one
			// after another. For example, the third "coin" item gets key "coin_2" and index 2.
			keyIndexes.put(item.itemType + "_" + items.size(), items.size());
			// Each listed item needs at least one billing here. getBilling gives the last one
			// listed, and only that billing is stamped with the index.
			item.getBilling().itemIndex = "" + items.size();
			items.put(items.size(), item);
		}
	}

	/** Orders the items by their shop position. */
	public void sortItems() {
		Collections.sort(itemsList, new Comparator<ProductCatalog>() {
			public int compare(ProductCatalog a, ProductCatalog b) {
				// A missing or non-numeric position counts as 0 through parseLong.
				// Collections.sort is stable, so items with equal positions keep their feed order.
				return Long.compare(ProductCatalog.parseLong(a.getProperty("position")), ProductCatalog.parseLong(b.getProperty("position")));
			}
		});
	}

	/** Price points (tiers) of the cash and coin items, from the feed's "a,b,c," lists. */
	public void initPricePoints(String cash, String coin) {
		// A type that initItems has not filed leaves its points null, so the getters below answer
		// -1.
		cashPricePoints = itemsByType.containsKey(cash) ? parseTiers(cashTiers) : null;
		coinPricePoints = itemsByType.containsKey(coin) ? parseTiers(coinTiers) : null;
	}

	static int[] parseTiers(String tiers) {
		if (tiers == null)
			return null;
		// "10,20,30," gives [10, 20, 30], because split drops trailing empty parts. An empty part
		// in the middle becomes 0.
		String[] parts = tiers.split(",");
		int[] points = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			points[i] = (int) ProductCatalog.parseLong(parts[i]);
		return points;
	}

	public int getCashPricePoint(int index) {
		// The index must not be negative; only the upper bound is checked.
		return cashPricePoints != null && index < cashPricePoints.length ? cashPricePoints[index] : -1;
	}

	public int getCoinPricePoint(int index) {
		return coinPricePoints != null && index < coinPricePoints.length ? coinPricePoints[index] : -1;
	}

	int tierOf(ProductCatalog item) {
		// Gives -1 when there is no item or no billing. A missing or non-numeric tier makes
		// parseLong return 0, so the result is 0, not -1.
		return item == null || item.getBilling() == null ? -1 : (int) ProductCatalog.parseLong(item.getBilling().tier);
	}

	public int getBundlePricePoint(int index) {
		// The bundle type's name comes from a string resource and is lowercased by getItem.
		return tierOf(getItem(com.solsatra.android2d.iap.utils.SUtils.getStringRS(com.solsatra.android.GloftLBPH.R.string.k_ItemBundle), index));
	}

	public int getSubscriptionPricePoint(int index) {
		return tierOf(getItem(com.solsatra.android2d.iap.utils.SUtils.getStringRS(com.solsatra.android.GloftLBPH.R.string.k_ItemSubscription), index));
	}

	public int getPrimaryPricePoint(String type) {
		// The primary price point is the tier of the type's item at index 0.
		return tierOf(getItem(type, 0));
	}
}
