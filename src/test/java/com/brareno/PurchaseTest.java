package com.brareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: purchases through PPFacade, the stand-in stores and the stand-in server; each test leaves the stores empty. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends HostTestBase {

    private static Purchase googlePurchase(String order, String sku, String token, String extra) throws Exception {
        return new Purchase("{\"orderId\":\"" + order + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + extra + "}", "sig");
    }

    private static String field(String message, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":\"?([^\",}]*)").matcher(message);
        assertTrue(message, m.find());
        return m.group(1);
    }

    private String answered(String key, String callback) {
        String message = answer(key, callback);
        assertNotNull(callback + " in " + host.messages, message);
        return message;
    }

    @Test
    public void unpaidPurchasesEndInTheStoresError() throws Exception {
        assertEquals(false, host.call("purchase gem1"));
        assertTrue(host.screens.isEmpty());
        host.call("loginByGlobalGuest k1");
        host.call("purchase unlisted1");
        assertTrue(answered("main", "onPurchaseFail").contains("API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE"));
        BillingClient.listProduct("gem1", "$1.00", 1000000, "USD");
        for (String call : new String[] {"purchase gem1", "purchase gem1 p1", "purchase gem1 true", "purchase gem1 true p1 uuid hash",
                "purchaseSub gem1 old1 p1 50"}) {
            host.messages.clear();
            assertEquals(call, true, host.call(call));
            assertTrue(call, answered("main", "onPurchaseFail").contains("API_ERR_PAY_USER_CANCEL"));
            assertEquals(call, "PPBillingActivity", host.screens.get(host.screens.size() - 1).getClass().getSimpleName());
        }
    }

    @Test
    public void paidPurchaseIsVerifiedDeliveredAndFinished() throws Exception {
        host.call("loginByGlobalGuest k1");
        BillingClient.listProduct("gem2", "$2.00", 2000000, "USD");
        BillingClient.addPurchaseForTest("inapp", googlePurchase("GPA.2", "gem2", "tok2", ",\"purchaseState\":0"));
        host.call("purchase gem2 p2");
        String bought = answered("main", "onPurchase");
        assertTrue(bought, bought.contains("\"transaction_id\":\"GPA.2\"") && bought.contains("\"user_payload\":\"p2\""));
        host.call("finishPurchase GPA.2 " + field(bought, "pay_id"));
        host.call("retryUnfinishedPurchase r1");
        assertTrue(answered("r1", "onRetryUnfinishedPurchase").endsWith("\"value\":[]}"));
        // the server holds the pay finished: the same order shown again is not delivered again
        BillingClient.addPurchaseForTest("inapp", googlePurchase("GPA.2", "gem2", "tok2", ",\"purchaseState\":0"));
        host.call("retryUnfinishedPurchase r2");
        assertTrue(answered("r2", "onRetryUnfinishedPurchase").endsWith("\"value\":[]}"));
        host.call("finishPurchaseWithToken tok2 " + field(bought, "pay_id"));
    }

    @Test
    public void purchaseTheServerDoesNotVerifyIsNotDelivered() throws Exception {
        host.call("loginByGlobalGuest k1");
        BillingClient.listProduct("gem3", "$3.00", 3000000, "USD");
        BillingClient.addPurchaseForTest("inapp", googlePurchase("GPA.3", "gem3", "tok3", ",\"purchaseState\":1"));
        host.call("purchase gem3 p3");
        assertTrue(answered("main", "onPurchaseFail").contains("API_ERR_PAY_VERIFY"));
        assertEquals(null, answer("main", "onPurchase"));
        host.call("finishPurchase GPA.3");
    }

    @Test
    public void boughtSubscriptionIsListedByCheckSubscriptionStatus() throws Exception {
        host.call("loginByGlobalGuest k1");
        BillingClient.listProduct("sub4", "$4.00", 4000000, "USD");
        BillingClient.addPurchaseForTest("subs", googlePurchase("GPA.4", "sub4", "tok4", ",\"purchaseState\":0,\"autoRenewing\":true"));
        host.call("purchaseSub sub4 old4 p4 50");
        String bought = answered("main", "onPurchase");
        assertTrue(bought, bought.contains("\"store_product_type\":\"subs\"") && bought.contains("\"subs_auto_renewing_yn\":\"Y\""));
        host.call("checkSubscriptionStatus s1 1");
        String status = answered("s1", "onCheckSubscriptionStatus");
        assertTrue(status, status.contains("\"inappId\":\"sub4\"") && status.contains("\"active\":true"));
        host.call("finishPurchaseWithToken tok4 " + field(bought, "pay_id"));
        host.call("retryUnfinishedPurchase r2");
        assertTrue(answered("r2", "onRetryUnfinishedPurchase").endsWith("\"value\":[]}"));
    }

    @Test
    public void unfinishedPurchaseIsRetriedAtLoginAndOnCall() throws Exception {
        BillingClient.addPurchaseForTest("inapp", googlePurchase("GPA.5", "gem5", "tok5", ",\"purchaseState\":0"));
        host.call("loginByGlobalGuest k1");
        assertNotNull(answered("main", "onRetryUnfinishedPurchaseStart"));
        assertTrue(answered("main", "onUnfinishedPurchaseItemCount").endsWith("|1"));
        assertTrue(answered("main", "onRetryPurchase").contains("\"transaction_id\":\"GPA.5\""));
        assertNotNull(answered("main", "onRetryUnfinishedPurchaseEnd"));
        host.call("retryUnfinishedPurchase r1");
        String retried = answered("r1", "onRetryUnfinishedPurchase");
        assertTrue(retried, retried.contains("\"transaction_id\":\"GPA.5\"") && retried.contains("\"result_code\":\"000\""));
        host.call("finishPurchase GPA.5");
        host.call("retryUnfinishedPurchase r2");
        assertTrue(answered("r2", "onRetryUnfinishedPurchase").endsWith("\"value\":[]}"));
    }

    @Test
    public void oneStorePurchaseIsRefusedUnpaidAndDeliveredPaid() throws Exception {
        host.call("setProperties '{\"android_target_market\":\"ONESTORE\",\"android_onestore_application_id\":\"OA1\","
                + "\"android_onestore_license_key\":\"KEY\"}'");
        host.call("loginByGlobalGuest k1");
        host.call("purchase os6 p6");
        assertTrue(answered("main", "onPurchaseFail").contains("API_ERR_PAY_ONESTORE_USERCANCEL"));
        PurchaseClient.addPurchaseForTest(new PurchaseData("{\"orderId\":\"OS.6\",\"purchaseId\":\"pid6\",\"productId\":\"os6\","
                + "\"packageName\":\"com.brareno\",\"purchaseToken\":\"otok6\"}"));
        host.call("purchase os6 p6");
        String bought = answered("main", "onPurchase");
        assertTrue(bought, bought.contains("\"transaction_id\":\"OS.6\"") && bought.contains("\"purchase_id\":\"pid6\""));
        host.call("retryUnfinishedPurchase r1");
        assertTrue(answered("r1", "onRetryUnfinishedPurchase").contains("\"order_id\":\"OS.6\""));
        host.call("finishPurchase OS.6 " + field(bought, "pay_id"));
        host.call("retryUnfinishedPurchase r2");
        assertTrue(answered("r2", "onRetryUnfinishedPurchase").endsWith("\"value\":[]}"));
    }
}
