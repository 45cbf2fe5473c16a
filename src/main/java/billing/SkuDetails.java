/*
 * Parses one item's JSON description into fields and keeps the raw JSON and the passed item type
 * beside them. Missing keys become empty strings through optString, and malformed JSON makes the
 * constructor throw JSONException.
 */
package billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String productId;
    String type;

    String price;
    String title;
    String description;
    /**
     * Holds the itemType argument, not the JSON "type" field.
     */
    String sku;
    String json;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        sku = itemType;
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);

        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
