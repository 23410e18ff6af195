package com.devs.party.domain;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A guest package as the store sells it.
 */
public class FestInAppBilling {

    private String productId;
    private String title;
    private String desc;
    private String price;

    /**
     * The store's product ids, in the order the guest package spinner shows them.
     */
    public static ArrayList<String> getProductList() {
        return new ArrayList<>(Arrays.asList("guest_0", "guest_1", "guest_2", "guest_3", "guest_4", "guest_5", "guest_6"));
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
