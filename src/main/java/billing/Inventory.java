package billing;

import java.util.HashMap;
import java.util.Map;

/** The app's products as Google Play describes them, by product id. */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getProductId(), details);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }
}
