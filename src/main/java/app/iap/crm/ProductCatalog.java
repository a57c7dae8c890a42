package app.iap.crm;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.iap.billing.core.model.BaseBilling;

import com.solsatra.android2d.iap.wrapper.Image;

/** One shop item of the CRM feed: its properties and its billing methods by billing name. */
public class ProductCatalog {
	public String itemType = "", contentId, entryId, itemCode, itemKey, storeName, imagePath, billingType;
	public Image image;
	public LinkedHashMap<String, BaseBilling> billings = new LinkedHashMap<String, BaseBilling>();
	public Set<String> billingTypes = billings.keySet();
	public Hashtable<String, String> properties = new Hashtable<String, String>();

	/** The billing the item is bought with: the last method the feed lists. */
	public BaseBilling getBilling() {
		BaseBilling last = null;
		for (BaseBilling b : billings.values())
			last = b;
		return last;
	}

	public boolean hasBilling(String name) {
		return billings.containsKey(name);
	}

	public void setProperty(String key, String value) {
		if (key != null && value != null)
			properties.put(key, value);
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public void setItemName(String name) {
		itemType = name;
	}

	public String getName() {
		String name = getProperty("name");
		return name != null ? name : itemType;
	}

	public long getAmount() {
		return parseLong(getProperty("amount"));
	}

	public long getOldAmount() {
		return parseLong(getProperty("old_amount"));
	}

	static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** "0" consumable, "1" non-consumable, "2" subscription, "3" revolving. */
	public String getCustomPageType() {
		return getProperty("managed");
	}

	public String getItemJson() {
		return getProperty("item_json");
	}

	public String toJson() {
		return getItemJson();
	}

	/** The content information sent with the CRM pre-transaction. */
	public String getCInfo() {
		String json = getItemJson();
		return json != null ? json : "";
	}

	/** Key of the item this one replaces in a promotion. */
	public String getOldItemKey() {
		return getProperty("replaced_content_id");
	}

	/** Items given with the purchase: the bundle's items, or the item itself. */
	public String[] getOfflineItems() {
		try {
			JSONArray bundle = new JSONObject(getItemJson()).getJSONArray("bundle");
			String[] items = new String[bundle.length()];
			for (int i = 0; i < items.length; i++)
				items[i] = bundle.getJSONObject(i).optString("item");
			return items;
		} catch (Exception e) {
			return new String[] { itemType };
		}
	}

	/** The bundle's entries as JSON, or null for a single item. */
	public String getChildItemsInfo() {
		try {
			return new JSONObject(getItemJson()).getJSONArray("bundle").toString();
		} catch (Exception e) {
			return null;
		}
	}
}
