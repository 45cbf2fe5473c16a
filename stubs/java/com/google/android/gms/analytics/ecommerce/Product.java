// Stand-in for Google Analytics' ecommerce Product: the product fields a hit carries.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
    final Map<String, String> fields = new HashMap<>();

    public Product setId(String id) {
        fields.put("id", id);
        return this;
    }

    public Product setName(String name) {
        fields.put("nm", name);
        return this;
    }

    public Product setCategory(String category) {
        fields.put("ca", category);
        return this;
    }

    public Product setQuantity(int quantity) {
        fields.put("qt", String.valueOf(quantity));
        return this;
    }

    /** The fields under the hit parameter names of product number n. */
    public Map<String, String> build(String prefix) {
        Map<String, String> m = new HashMap<>();
        for (Map.Entry<String, String> e : fields.entrySet()) m.put(prefix + e.getKey(), e.getValue());
        return m;
    }
}
