package jp.melviria.tracking.android.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.melviria.tracking.android.utils.Encoder;

/**
 * Items of an order, sent by Rest.order as the od parameter.
 *
 * Rest adds the value to the query without encoding it, so getParameterValeu returns it already
 * URL-encoded: a JSON array of {"itemCode", "price", "quantity"} objects, percent-encoded.
 */
public class AdstoreOrderDetail {

	private final List<Item> items = new ArrayList<Item>();

	public AdstoreOrderDetail() { }

	/**
	 * Creates a detail holding one item.
	 */
	public AdstoreOrderDetail(String itemCode, int price, int quantity) {
		addItem(itemCode, price, quantity);
	}

	/**
	 * Adds an item line.
	 *
	 * @param itemCode item code; null is sent as ""
	 * @param price unit price
	 * @param quantity number of units
	 * @return this detail
	 */
	public AdstoreOrderDetail addItem(String itemCode, int price, int quantity) {
		items.add(new Item(itemCode == null ? "" : itemCode, price, quantity));
		return this;
	}

	/**
	 * @return the items as a URL-encoded JSON array, ready to be placed in a query string
	 */
	public String getParameterValeu() {
		JSONArray array = new JSONArray();
		try {
			for (Item item : items) {
				JSONObject object = new JSONObject();
				object.put("itemCode", item.itemCode);
				object.put("price", item.price);
				object.put("quantity", item.quantity);
				array.put(object);
			}
		} catch (JSONException e) {
			// Only non-finite numbers make put fail, and every value here is a string or an int.
			throw new IllegalStateException(e);
		}
		return Encoder.encode(array.toString());
	}

	private static final class Item {
		final String itemCode;
		final int price;
		final int quantity;

		Item(String itemCode, int price, int quantity) {
			this.itemCode = itemCode;
			this.price = price;
			this.quantity = quantity;
		}
	}
}
