/*
 * Value holder for one store product: id, display price string, numeric price, title and
 * description, all set once by the constructor and only read through getters.
 * AmazonPurchaseService fills it from store data, deriving the number from the price string, and
 * PurchaseManager sends everything except the number to the web layer.
 */
package com.cydavan.modules.purchase;

public class Product {

    private String id = null;
    private String priceAsString = null;
    private double priceAsNumber = 0d;
    private String title = null;
    private String description = null;

    public Product( String id, String priceAsString, double priceAsNumber, String title, String description ) {
        this.id = id;
        this.priceAsString = priceAsString;
        this.priceAsNumber = priceAsNumber;
        this.title = title;
        this.description = description;
    }

    /** product id */
    public String getId() {
        return this.id;
    }

    /** price as string */
    public String getPriceAsString() {
        return this.priceAsString;
    }

    /** price as number */
    public double getPriceAsNumber() {
        return this.priceAsNumber;
    }

    /** product title */
    public String getTitle() {
        return this.title;
    }

    /** product description */
    public String getDescription() {
        return this.description;
    }
}
