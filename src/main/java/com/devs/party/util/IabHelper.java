/*
 * Keeps three pieces of shared state: the bound service, set by the connection callback; the name
 * of the one running operation; and a disposed flag that silences late results. startSetup has to
 * connect before launchPurchaseFlow, queryInventoryAsync or consumeAsync can do anything useful;
 * if one is called earlier, it reports billing unavailable (3) instead of throwing. Queries and
 * consumes are posted to a main-looper Handler and free the operation slot before their listener
 * runs. The purchase flow holds the slot until someone calls flagEndAsync, because its result
 * arrives outside this class.
 */
package com.devs.party.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3) for one screen. startSetup binds
 * the service; the queries and the consume then run one at a time, later on the main thread,
 * and a second one started meanwhile is refused with IabAsyncInProgressException. Every failure
 * reaches the listener as a failing IabResult with the store's response code (0 OK, 1 user
 * canceled, 3 billing unavailable, 7 item already owned, ...) or one of the helper's own
 * negative codes. The purchase flow's result comes back to the activity's onActivityResult.
 */
public class IabHelper {
    /**
     * Store codes are passed through unchanged; the helper's own failures use the negative codes
     * below, which getResponseDesc maps by their distance from -1000.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Indexed by the store's response code, so entry n must stay the text for code n, e.g. index 7
     * is the text for code 7.
     */
    private static final String[] RESPONSE_DESCRIPTIONS = {
            "OK", "User canceled", "Unknown", "Billing unavailable", "Item unavailable",
            "Developer error", "Error", "Item already owned", "Item not owned"};
    /**
     * Indexed by -1000 - code: -1001 reads entry 1 and -1004 reads entry 4. Entry 0 pairs with
     * -1000.
     */
    private static final String[] HELPER_DESCRIPTIONS = {
            "", "Remote exception during initialization", "Bad response received",
            "Purchase signature verification failed", "Send intent failed"};

    private final Context mContext;
    /**
     * Work posted here runs after the calling method has returned, on the main thread, whichever
     * thread made the call.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or dispose; each
     * operation checks it and reports not connected when it is null.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set only by dispose. The setup, query and consume paths check it before calling their
     * listener.
     */
    private boolean mDisposed;
    /**
     * Name of the operation holding the slot, or null when the slot is free.
     */
    private String mAsyncOperation;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        /**
         * May throw JSONException; the query runnable catches and logs it, so the exception never
         * reaches the Handler.
         */
        void onQueryInventoryFinished(IabResult result, Inventory inv) throws JSONException;
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown at the very start of an operation while another one holds the slot; nothing is posted
     * or launched in that case.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * base64PublicKey is the store's key for purchase signatures. The helper keeps no purchase
     * it would have to verify: the screen that takes a purchase checks its signature itself.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context rather than the one passed in, so binding and
        // getPackageName hold no reference to the calling screen.
        mContext = ctx.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The operation slot and the disposed flag are left as they are; later operations
                // see the null service and report not connected.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The connection completed after dispose, so the service is not stored and the
                // listener is never called.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(service);
                // Starts as 3 for the case where asInterface returns null; a RemoteException turns
                // it into -1001.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                if (mService != null) {
                    try {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    } catch (RemoteException e) {
                        response = IABHELPER_REMOTE_EXCEPTION;
                    }
                }
                // Only 0 counts as success; any other code, e.g. 3 from the default above, reaches
                // the listener as a failure.
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "In-app billing is not available."));
            }
        };
        // setPackage makes the bind intent explicit, naming only the store's package.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // A false return means no connection will ever come, so the listener hears about it
        // synchronously, before startSetup returns. mServiceConn then stays null, so dispose does
        // not unbind.
        if (mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            mServiceConn = connection;
        } else {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds the service; a result still pending is dropped.
     */
    public void dispose() throws IabAsyncInProgressException {
        // Set before unbinding, so runnables already posted find it set and skip their listeners.
        mDisposed = true;
        if (mServiceConn != null) {
            // mServiceConn is non-null only when bindService succeeded, so this unbinds only a
            // connection that exists.
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
    }

    /**
     * Starts the store's buy screen for sku; its result reaches act.onActivityResult with
     * requestCode. A refusal by the store reaches listener at once, without a purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Takes the slot first; a second call before flagEndAsync throws and launches nothing.
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            if (mService == null) {
                failure = notConnected();
            } else {
                Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                        ITEM_TYPE_INAPP, extraData);
                // Bundle.getInt returns 0 for a missing key, so an answer without RESPONSE_CODE
                // reads as OK.
                int response = buyIntentBundle.getInt("RESPONSE_CODE");
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // This path returns while still holding the slot. The result arrives in the
                    // activity's onActivityResult, and flagEndAsync must be called before another
                    // operation can start.
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
                failure = new IabResult(response, "Unable to buy item");
            }
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        }
        // Each failure path frees the slot before calling the listener, so the listener can start
        // another operation at once.
        flagEndAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Finds the owned products and, with querySkuDetails, the details of them and of
     * moreItemSkus. Subscriptions are not sold here, so moreSubsSkus is not asked for.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // The slot is taken now, synchronously, even though the query runs only when the Handler
        // reaches it.
        flagStartAsync("refresh inventory");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result = queryInventory(inventory, querySkuDetails, moreItemSkus);
                // Freed before the disposed check, so a query that finishes after dispose still
                // leaves the slot free.
                flagEndAsync();
                if (mDisposed) {
                    return;
                }
                try {
                    listener.onQueryInventoryFinished(result, inventory);
                } catch (JSONException e) {
                    Log.e("IabHelper", "Inventory listener failed", e);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    if (mService == null) {
                        result = notConnected();
                    } else {
                        // Purchase reads the token with optString, so a purchase JSON without a
                        // token sends an empty string here.
                        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " + purchase.getSku()
                                : "Error consuming sku " + purchase.getSku());
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming");
                }
                flagEndAsync();
                if (!mDisposed) {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    /**
     * Ends the running operation, so that the next one is not refused.
     */
    public void flagEndAsync() {
        mAsyncOperation = null;
    }

    public static String getResponseDesc(int code) {
        // Store codes 0 through 8 index the table directly, e.g. 7 gives "7:Item already owned".
        if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length) {
            return code + ":" + RESPONSE_DESCRIPTIONS[code];
        }
        // Helper codes map by -1000 - code: -1002 gives index 2, "-1002:Bad response received".
        // Codes from -999 to -1, codes of 9 and up, and codes of -1005 and below all give "Unknown
        // response code".
        if (code <= -1000 && -1000 - code < HELPER_DESCRIPTIONS.length) {
            return code + ":" + HELPER_DESCRIPTIONS[-1000 - code];
        }
        return code + ":Unknown response code";
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // Only one name is kept, so the message names both the refused operation and the one
        // holding the slot.
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private IabResult notConnected() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not connected.");
    }

    private IabResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreItemSkus) {
        if (mService == null) {
            return notConnected();
        }
        try {
            String packageName = mContext.getPackageName();
            Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> skus = new ArrayList<>();
            // Each owned item is parsed and indexed by product id, and its id also starts the list
            // for the details query.
            for (String purchaseData : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                Purchase purchase = new Purchase(purchaseData);
                inventory.addPurchase(purchase);
                skus.add(purchase.getSku());
            }
            if (querySkuDetails) {
                // Precondition: moreItemSkus must not be null when querySkuDetails is true. Ids
                // are added without duplicates, e.g. owned [guest_1] plus [guest_0, guest_1] gives
                // [guest_1, guest_0].
                for (String sku : moreItemSkus) {
                    if (!skus.contains(sku)) {
                        skus.add(sku);
                    }
                }
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", skus);
                Bundle details = mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
                response = details.getInt("RESPONSE_CODE");
                // Returns after the purchases were already added, so the listener gets an
                // inventory holding purchases but no details, together with the failing code.
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying prices of items).");
                }
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    inventory.addSkuDetails(new SkuDetails(json));
                }
            }
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            // A malformed purchase or details entry ends the whole query with -1002; entries
            // parsed before it stay in the inventory.
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }
}
