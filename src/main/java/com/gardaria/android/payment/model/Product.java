/*
 * Value object for a purchasable product that holds the id, title, description and price as
 * strings, built either from SkuDetails or from four given values. Identity rests on the product
 * id alone, so lists and sets treat products with the same id as one.
 */
package com.gardaria.android.payment.model;

import com.android.billingclient.api.SkuDetails;

/**
 * One row of the purchase screen: a store product (from its SkuDetails) or a product the app
 * builds itself, such as the evaluation. Two products are equal when their ids are, so adding a
 * product again replaces the old row.
 */
public class Product {

    private final String productId;
    private final String title;
    private final String description;
    private final String price;

    /**
     * The store's token of a purchase of this product; none of the two sources below carries one,
     * so it stays null.
     */
    private String purchaseToken;

    public Product(SkuDetails skuDetails) {
        // Copies the four values out of SkuDetails; the details object itself is not kept.
        this(skuDetails.getSku(), skuDetails.getTitle(), skuDetails.getDescription(), skuDetails.getPrice());
    }

    public Product(String productId, String title, String description, String price) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Product)) {
            return false;
        }
        Product other = (Product) o;
        // Example: two products with id "x" but prices "1" and "2" are equal, and two products
        // with null ids are equal to each other.
        return productId != null ? productId.equals(other.productId) : other.productId == null;
    }

    @Override
    public int hashCode() {
        // Hashes the id only, which matches equals; a null id hashes to 0.
        return productId != null ? productId.hashCode() : 0;
    }
}
