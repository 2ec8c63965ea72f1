/*
 * The billing client's example, run under Robolectric: `mvn -q test -Dtest=BillingExample`. It does
 * the host's part (the gateway stand-in on a loopback port under "linebilling.gateway", products in the
 * Play billing stand-in, the main looper run, Unit returned from the callbacks) and runs setup, a
 * purchase the user cancels, a purchase with no order id, product and purchase queries, a subscription
 * validation, a restore and a confirmation the stopped gateway does not answer, printing each result.
 * The Play stand-in is never set to pay, so nothing is bought.
 */
package com.linecorp.billing.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.linecorp.billing.google.api.LineBillingClient;
import com.linecorp.billing.google.api.LineBillingClientBuilder;
import com.linecorp.billing.google.api.LineBillingPurchaseResult;
import com.linecorp.billing.google.data.PurchaseInfo;
import com.linecorp.billing.host.BillingGatewayServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingExample {
    private final List<String> printed = new CopyOnWriteArrayList<>();

    @Test
    public void run() throws Exception {
        BillingGatewayServer gateway = new BillingGatewayServer();
        System.setProperty("linebilling.gateway", gateway.baseUrl());
        BillingClient.purchases.clear(); // a fresh Play account: nothing bought yet
        BillingClient.products.clear();
        BillingClient.products.add(new SkuDetails("{\"productId\":\"gem\",\"type\":\"inapp\"}"));
        BillingClient.products.add(new SkuDetails("{\"productId\":\"pass\",\"type\":\"subs\"}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            LineBillingClient client = new LineBillingClientBuilder(RuntimeEnvironment.getApplication())
                    .setShowDebugLog(true)
                    .build();
            client.setup("user-hash",
                    setup -> print("setup: Play billing " + setup.getBillingResult().getResponseCode()),
                    this::purchaseResult);
            client.launchPurchase(activity, new PurchaseInfo("gem", true, "ORDER-1"));
            settle(2);
            client.launchPurchase(activity, new PurchaseInfo("gem", true, ""));
            settle(3);
            client.querySkuDetailsAsync("inapp", List.of("gem", "pass"),
                    (result, details) -> print("in-app products: " + details.size() + " " + details.get(0).getSku()));
            client.querySkuDetailsAsync("subs", List.of("gem", "pass"),
                    (result, details) -> print("subscriptions: " + details.size() + " " + details.get(0).getSku()));
            print("purchases held: in-app " + client.queryPurchases("inapp").getPurchasesList().size()
                    + ", subs " + client.queryPurchases("subs").getPurchasesList().size());
            client.validateSubscriptionAsync("pass", r -> print("validate pass: " + r.getLineBillingResponseStatus()
                    + " \"" + r.getMessage() + "\""));
            settle(7);
            client.restorePurchasesAsync(new PurchaseInfo("", true, "RESTORE-1"), r -> print("restore: "
                    + r.getLineBillingResponseStatus() + " \"" + r.getMessage() + "\" " + r.getProducts()));
            settle(8);
            gateway.stop();
            client.confirmPurchase(new PurchaseInfo("gem", true, "ORDER-2"));
            settle(9);
        } finally {
            System.clearProperty("linebilling.gateway");
            gateway.stop();
        }
    }

    private Unit purchaseResult(LineBillingPurchaseResult r) {
        return print("purchase: " + r.getLineBillingResponseStep() + " " + r.getLineBillingResponseStatus()
                + " \"" + r.getLineBillingMessage() + "\" (order " + r.getOrderId() + ")");
    }

    private Unit print(String line) {
        System.out.println(line);
        printed.add(line);
        return Unit.INSTANCE;
    }

    /** Runs the main looper (results come on Dispatchers.Main) until that many lines are printed. */
    private void settle(int lines) throws InterruptedException {
        for (int i = 0; i < 1000 && printed.size() < lines; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (printed.size() < lines) throw new AssertionError("no result in time after " + printed);
    }
}
