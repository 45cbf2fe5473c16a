/*
 * Immutable: all six values are set once by the constructor and kept as strings, so price and
 * credits are not parsed here.
 */
package models;

/** A bag of credits for sale (row of listar_bolsas); sku names it in Google Play. */
public class Bag {
    private final String id, name, description, price, credits, sku;

    public Bag(String id, String name, String description, String price, String credits, String sku) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.price = price;
        this.credits = credits;
        this.sku = sku;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getPrice() { return price; }
    public String getCredits() { return credits; }
    public String getSku() { return sku; }
}
