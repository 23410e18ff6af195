/*
 * Stand-in for the Play store's billing service, which cannot be had here. It lists the
 * store's catalogue of guest packages and answers unpaid: nothing is owned, a buy is refused
 * as billing unavailable, and there is nothing to consume. owns() is the one way to change
 * that, and only test code overrides it.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Answers the billing calls in process from a fixed catalogue of seven guest packages, none owned
 * unless a subclass overrides owns(). Its sku details carry only id, type, title, description and
 * price, without the store's price micros and currency fields.
 */
public class InAppBillingServiceStandIn extends IInAppBillingService.Stub {

    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private static final String[][] CATALOGUE = {
            {"guest_0", "Fest for 50 guests", "$4.99"},
            {"guest_1", "Fest for 1 guest", "$0.99"},
            {"guest_2", "Fest for 100 guests", "$8.99"},
            {"guest_3", "Fest for 200 guests", "$14.99"},
            {"guest_4", "Fest for 300 guests", "$19.99"},
            {"guest_5", "Fest for 150 guests", "$11.99"},
            {"guest_6", "Fest for 250 guests", "$17.99"},
    };

    /**
     * Whether the user has paid for this product. No payment can be made here.
     */
    protected boolean owns(String sku) {
        return false;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        for (String[] product : CATALOGUE) {
            if (skus != null && skus.contains(product[0])) {
                details.add(json("productId", product[0], "type", type, "title", product[1] + " (MyFest)",
                        "description", product[1], "price", product[2]));
            }
        }
        Bundle answer = answer(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // The store answers a product that is not owned with a BUY_INTENT PendingIntent, but this
        // never offers one: the answer is either already owned or billing unavailable.
        return answer(owns(sku) ? ITEM_ALREADY_OWNED : BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] product : CATALOGUE) {
            if (owns(product[0])) {
                items.add(product[0]);
                data.add(json("packageName", packageName, "productId", product[0], "purchaseToken", product[0]));
                signatures.add("");
            }
        }
        Bundle answer = answer(OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /**
     * The purchase token is the product id.
     */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owns(purchaseToken) ? OK : ITEM_NOT_OWNED;
    }

    private static Bundle answer(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        return bundle;
    }

    private static String json(String... namesAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                object.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }
}
