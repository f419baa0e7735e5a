/*
 * Runs the Google Play cleanup for purchases: confirming a payment with the backend, consuming
 * one-time products, acknowledging subscriptions, and replaying purchases the store still reports
 * as unfinished. Each public entry point builds its own BillingClient, starts its connection, and
 * does all further work inside the setup callback. Most paths then call queryPurchaseAsync to list
 * the store's purchases for one product type. The retry methods query in-app products and then
 * subscriptions, send both lists to the backend, and act on each returned result. Those actions
 * call back into the acknowledge and force-finish methods and record tokens in the shared
 * purchaseTokenMap.
 */
package com.brareno.ui.internal.googleplay;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.PayErrorCode;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.dto.QueryPurchaseResult;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers never make an instance; each call creates and tears down its
 * own billing connection, and only purchaseTokenMap is shared between calls.
 */
public class PPBillingUtil {
    private final static String TAG_FINISH = "pplus_gg_finish";
    private final static String TAG_RETRY = "pplus_gg_retry";

    /**
     * Maps a backend pay id to its Google purchase token; both retryUnfinishedTransaction variants
     * write it for each successful result, and a repeated pay id replaces the older token. It is a
     * plain HashMap with no locking.
     */
    public static final Map<String, String> purchaseTokenMap = new HashMap<>();

    /**
     * Asks the backend to force-finish the given order ids, and consumes the matching store
     * purchases only once the backend reports success; on a backend error nothing is consumed and
     * only a log line is written.
     */
    public static void forceFinishPurchase(List<String> orderId) {
        PPLog.d(TAG_FINISH, "[finishPurchase] purchaseToken:" + orderId);

        // If there is no core instance, the method stops before any backend or store call is made.
        final PPCore ppCore = PPCore.getInstance();
        if (ppCore == null) {
            PPLog.e(TAG_FINISH, "ppCore is null");
            return;
        }

        // Returns before the backend call, so a null list never reaches consumeToGoogle.
        if (orderId == null) {
            PPLog.e(TAG_FINISH, "orderId is null");
            return;
        }

        PPCore.getInstance().forceFinishPurchase(orderId, new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                PPLog.d(TAG_FINISH, "finishPurchase success! pay_id:" + orderId);
                // Consuming runs only inside the success callback, so the store purchase is
                // consumed only after the backend has accepted the force finish.
                consumeToGoogle(ppCore, orderId);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                PPLog.d(TAG_FINISH, "finishPurchase error! pay_id:" + orderId);
            }
        });
    }

    /**
     * Consumes every in-app purchase whose order id appears in orderId. It connects, lists INAPP
     * purchases, then compares each requested id with each listed purchase; for example, two ids
     * and three purchases make six comparisons, with one consumeAsync call for each match.
     */
    private static void consumeToGoogle(PPCore ppCore, final List<String> orderId) {
        // The update listener is required by the builder but only logs, since this client is used
        // just to query and consume existing purchases.
        BillingClient billingClient = BillingClient.newBuilder(ppCore.getCtx()).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> list) {
                PPLog.e("PPBillingUtill consumeToGoogle onPurchasedUpdated");
            }
        }).enablePendingPurchases().build();

        final BillingClient finalBillingClient = billingClient;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup returns without querying, so nothing is consumed and the
                // connection is not ended on this path.
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                    PPLog.e("startSetup error : " + billingResult.getResponseCode());
                    return;
                }else{
                    PPLog.e("The BillingClient is ready.");
                }

                // The query runs only after setup has reported OK, because the client cannot query
                // before it is connected.
                queryPurchaseAsync(new PPCallbackAdapter<QueryPurchaseResult>() {
                    @Override
                    public void onSuccess(QueryPurchaseResult queryPurchaseResult) {
                        List<com.android.billingclient.api.Purchase> listPurchase = queryPurchaseResult.getPurchasesList();

                        if(listPurchase == null){
                            PPLog.e("listPurchase is null");
                            return;
                        }else if(listPurchase.isEmpty()){
                            PPLog.e("Unconsumed item is none.");
                            finalBillingClient.endConnection();
                            return;
                        }

                        // The last matched token is kept here; each consume request reads its own
                        // token when it is built.
                        String purchaseToken = "";
                        for(int i = 0; i < orderId.size(); i++){
                            for(com.android.billingclient.api.Purchase purchase : listPurchase){
                                // Matching is by order id, so an order id that Play does not list
                                // is simply never consumed.
                                if(purchase.getOrderId().equals(orderId.get(i))){
                                    purchaseToken = purchase.getPurchaseToken();
                                    PPLog.e("member force_finish purchaseToken : " + purchaseToken);

                                    ConsumeParams consumeParams =
                                            ConsumeParams.newBuilder()
                                                    .setPurchaseToken(purchaseToken)
                                                    .build();

                                    // Consume calls are asynchronous and not chained, so several
                                    // matches can be in flight together; the first one that
                                    // succeeds ends the shared connection.
                                    finalBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(BillingResult billingResult, String s) {
                                            // Response code 0 is the billing library's OK code;
                                            // only on OK is the connection ended, so a failed
                                            // consume leaves the connection open.
                                            if(billingResult.getResponseCode() != 0){
                                                PPLog.e(TAG_FINISH, "member consumeAsync error : "  +billingResult);
                                            }else{
                                                PPLog.e(TAG_FINISH, "consumeAsync success. purchase process termination.");
                                                finalBillingClient.endConnection();
                                            }
                                        }
                                    });

                                }else{
                                    // Logs every pair that does not match, which makes it possible
                                    // to see why a requested order id found no purchase.
                                    PPLog.e("Input purchase order id: " +orderId.get(i));
                                    PPLog.e("Diff google purchase order id:" + purchase.getOrderId() + ", purchase Token:" + purchase.getPurchaseToken());
                                }
                            }
                        }
                    }
                }, finalBillingClient, BillingClient.SkuType.INAPP);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logs the disconnect; the connection is not restarted here.
                PPLog.e("The BillingClient is fail. Try to restart the connection on the next request to Google Play by calling the startConnection() method.");
            }
        });
    }

    /**
     * Confirms the pay id with the backend, if one is given, and separately acknowledges the
     * subscription whose Google token equals purchaseToken. The backend request and the billing
     * connection start one after another without waiting for each other, so they can finish in any
     * order.
     */
    public static void acknowledgePurchase(String purchaseToken, String payId) {
        PPLog.d(TAG_FINISH, "[acknowledgePurchase] purchaseID:" + purchaseToken + ",payId:" + payId);

        final PPCore ppCore = PPCore.getInstance();
        if (ppCore == null) {
            PPLog.e(TAG_FINISH, "ppCore is null");
            return;
        }

        // Both finalPurchaseToken and finalPurchaseToken2 hold the same purchaseToken value and
        // are read inside the anonymous listeners below.
        final String finalPurchaseToken = purchaseToken;
        // A null payId skips the backend step only; the store acknowledgement still runs.
        if (payId != null) {
            PPCore.getInstance().finishPurchase(payId, new ApiCallbackAdapter<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    super.onSuccess(result);
                    PPLog.d(TAG_FINISH, "finishPurchase success! pay_id:" + payId);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    PPLog.d(TAG_FINISH, "finishPurchase error! pay_id:" + payId);
                }
            });
        }

        // The listener only logs, because this client is used just to query and acknowledge
        // existing subscriptions.
        BillingClient billingClient = BillingClient.newBuilder(ppCore.getCtx()).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> list) {
                PPLog.e("PPBillingUtill acknowledgePurchase onPurchasedUpdated");
            }
        }).enablePendingPurchases().build();

        final BillingClient finalBillingClient = billingClient;
        final String finalPurchaseToken2 = purchaseToken;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On failed setup the connection is ended before returning, so no client stays
                // open when nothing can be acknowledged.
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                    PPLog.e("startSetup error : " + billingResult.getResponseCode());
                    finalBillingClient.endConnection();
                    return;
                }else{
                    PPLog.e("The BillingClient is ready.");
                }

                // Only SUBS purchases are listed, so an in-app product with the same token is
                // never acknowledged by this path.
                queryPurchaseAsync(new PPCallbackAdapter<QueryPurchaseResult>() {
                    @Override
                    public void onSuccess(QueryPurchaseResult queryPurchaseResult) {
                        List<com.android.billingclient.api.Purchase> listPurchase = queryPurchaseResult.getPurchasesList();

                        // A null or empty list ends the connection, because no purchase can match
                        // the token.
                        if(listPurchase == null){
                            PPLog.e("listPurchase is none.");
                            finalBillingClient.endConnection();
                            return;
                        }else if(listPurchase.isEmpty()){
                            PPLog.e("Unconsumed item is none.");
                            finalBillingClient.endConnection();
                            return;
                        }

                        for (com.android.billingclient.api.Purchase purchase : listPurchase) {
                            // Matching is by purchase token rather than order id, the same token
                            // that retryUnfinishedTransaction passes in from the backend result.
                            if (purchase.getPurchaseToken().equals(finalPurchaseToken2)) {
                                PPLog.e("member force_finish purchaseToken : " + purchase.getPurchaseToken());

                                // The params are built from purchaseToken, which equals the
                                // matched purchase's token because of the equals check above.
                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(finalPurchaseToken).build();
                                finalBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        // The connection is ended only on a 0 (OK) response; the
                                        // log text says consume, but this is the acknowledge
                                        // result.
                                        if (billingResult.getResponseCode() != 0) {
                                            PPLog.e(TAG_FINISH, "member consumeAsync error : " + billingResult);
                                        } else {
                                            PPLog.e(TAG_FINISH, "acknowledge success. purchase process termination.");
                                            finalBillingClient.endConnection();
                                        }
                                    }
                                });

                            }
                            // Runs for every listed subscription, matched or not, so each token
                            // the store returned appears in the debug log.
                            PPLog.d("Diff google purchase order id:" + purchase.getOrderId() + ", purchase Token:" + purchase.getPurchaseToken());
                        }
                    }
                }, finalBillingClient, BillingClient.SkuType.SUBS);
            }

            @Override
            public void onBillingServiceDisconnected() {
                PPLog.e("The BillingClient is fail. Try to restart the connection on the next request to Google Play by calling the startConnection() method.");
            }
        });
    }

    /**
     * Confirms the pay id with the backend, if one is given, and consumes the in-app purchase
     * whose Google order id equals purchaseId. The backend step and the billing connection run
     * independently, just as in acknowledgePurchase.
     */
    public static void finishPurchase(String purchaseId, String payId) {
        PPLog.d(TAG_FINISH, "[finishPurchase] purchaseID:" + purchaseId + ",payId:" + payId);

        final PPCore ppCore = PPCore.getInstance();
        if (ppCore == null) {
            PPLog.e(TAG_FINISH, "ppCore is null");
            return;
        }

        // When payId is null the backend is never told, but the consume below still happens.
        if (payId != null) {
            PPCore.getInstance().finishPurchase(payId, new ApiCallbackAdapter<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    super.onSuccess(result);
                    PPLog.d(TAG_FINISH, "finishPurchase success! pay_id:" + payId);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    PPLog.d(TAG_FINISH, "finishPurchase error! pay_id:" + payId);
                }
            });
        }

        // The listener only logs; this client serves just the INAPP query and the consume that
        // follows.
        BillingClient billingClient = BillingClient.newBuilder(ppCore.getCtx()).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> list) {
                PPLog.e("PPBillingUtill finishPurhcase onPurchasedUpdated");
            }
        }).enablePendingPurchases().build();

        final BillingClient finalBillingClient = billingClient;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup ends the connection and stops, so no consume is tried.
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                    PPLog.e("startSetup error : " + billingResult.getResponseCode());
                    finalBillingClient.endConnection();
                    return;
                }else{
                    PPLog.e("The BillingClient is ready.");
                }

                // Only INAPP purchases are listed here, since subscriptions are acknowledged
                // rather than consumed.
                queryPurchaseAsync(new PPCallbackAdapter<QueryPurchaseResult>() {
                    @Override
                    public void onSuccess(QueryPurchaseResult queryPurchaseResult) {
                        List<com.android.billingclient.api.Purchase> listPurchase = queryPurchaseResult.getPurchasesList();

                        if(listPurchase == null){
                            PPLog.e("listPurchase is null");
                            finalBillingClient.endConnection();
                            return;
                        }else if(listPurchase.isEmpty()){
                            PPLog.e("Unconsumed item is none.");
                            finalBillingClient.endConnection();
                            return;
                        }

                        for(com.android.billingclient.api.Purchase purchase : listPurchase){
                            // Matching uses the Google order id, so purchaseId must be the store's
                            // order id and not the backend pay id.
                            if (purchase.getOrderId().equals(purchaseId)) {
                                PPLog.d("Diff google purchase order id:" + purchase.getOrderId() + ", purchase Token:" + purchase.getPurchaseToken());
                                ConsumeParams consumeParams =
                                        ConsumeParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();

                                // Each match gets its own consume call, and the connection is
                                // ended only when a consume returns 0 (OK).
                                finalBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String s) {
                                        if(billingResult.getResponseCode() != 0){
                                            PPLog.e(TAG_FINISH, "member consumeAsync error : "  +billingResult);
                                        }else{
                                            PPLog.e(TAG_FINISH, "consumeAsync success. purchase process termination.");
                                            finalBillingClient.endConnection();
                                        }
                                    }
                                });
                            }
                            // Logs every listed purchase after the match check, so a matched
                            // purchase is logged twice.
                            PPLog.d("Diff google purchase order id:" + purchase.getOrderId() + ", purchase Token:" + purchase.getPurchaseToken());
                        }
                    }
                }, finalBillingClient, BillingClient.SkuType.INAPP);
            }

            @Override
            public void onBillingServiceDisconnected() {
                PPLog.e("The BillingClient is fail. Try to restart the connection on the next request to Google Play by calling the startConnection() method.");
            }
        });
    }

    /**
     * Consumes the given token directly, with no query first, so it works even when the caller
     * knows the token but not the order id; the pay id is confirmed with the backend as in
     * finishPurchase.
     */
    public static void finishPurchaseWithToken(String purchaseToken, String payId) {
        PPLog.d(TAG_FINISH, "[finishPurchase] purchaseToken:" + purchaseToken + ",payId:" + payId);

        final PPCore ppCore = PPCore.getInstance();
        if (ppCore == null) {
            PPLog.e(TAG_FINISH, "ppCore is null");
            return;
        }

        final String finalPurchaseToken = purchaseToken;
        // The backend confirmation is independent of the consume below; a null payId skips only
        // the backend step.
        if (payId != null) {
            PPCore.getInstance().finishPurchase(payId, new ApiCallbackAdapter<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    super.onSuccess(result);
                    PPLog.d(TAG_FINISH, "finishPurchase success! pay_id:" + payId);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    PPLog.d(TAG_FINISH, "finishPurchase error! pay_id:" + payId);
                }
            });
        }

        BillingClient billingClient = BillingClient.newBuilder(ppCore.getCtx()).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> list) {
                PPLog.e("PPBillingUtill finishPurchaseWithToken onPurchasedUpdated");
            }
        }).enablePendingPurchases().build();

        final BillingClient finalBillingClient = billingClient;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                    PPLog.e("startSetup error : " + billingResult.getResponseCode());
                    finalBillingClient.endConnection();
                    return;
                }else{
                    PPLog.e("The BillingClient is ready.");
                }

                // The token is used as given; any token that Play rejects shows up as a nonzero
                // code in the consume response.
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(finalPurchaseToken)
                                .build();

                // The connection is ended only on a 0 (OK) consume result; on an error it is left
                // open and only logged.
                finalBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String s) {
                        if(billingResult.getResponseCode() != 0){
                            PPLog.e(TAG_FINISH, "member consumeAsync error : "  +billingResult);
                        }else{
                            PPLog.e(TAG_FINISH, "consumeAsync success. purchase process termination.");
                            finalBillingClient.endConnection();
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                PPLog.e("The BillingClient is fail. Try to restart the connection on the next request to Google Play by calling the startConnection() method.");
            }
        });
    }

    /**
     * Replays unfinished store purchases through the backend and reports the results through
     * Utility delegate calls instead of a callback. The steps run in a fixed order: connect, list
     * INAPP purchases, list SUBS purchases, register both with the backend, handle each result,
     * then end.
     */
    public static void retryUnfinishedTransaction() {
        PPLog.d(TAG_FINISH,"[retryUnfinishedPurchaseTransaction()]");

        final PPCore ppCore = PPCore.getInstance();
        if (ppCore == null) {
            PPLog.e(TAG_FINISH, "ppCore is null");

            // The end delegate is still called when there is no core instance, so listeners
            // waiting for the retry to finish are told it finished.
            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            return;
        }

        // The listener only logs, because this client only reads purchases the store already
        // holds.
        BillingClient billingClient = BillingClient.newBuilder(ppCore.getCtx()).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> list) {
                PPLog.e("PPBillingUtill retryUnfinishedPurchase() onPurchasedUpdated");
            }
        }).enablePendingPurchases().build();

        final BillingClient finalBillingClient = billingClient;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On failed setup the end delegate fires and the connection is closed, which ends
                // the flow.
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                    PPLog.e("startSetup error : "+billingResult.getResponseCode());
                    Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                    finalBillingClient.endConnection();
                    return;
                }else{
                    PPLog.e("The BillingClient is ready.");
                }

                // The SUBS query starts only inside the INAPP callback, so both results are in
                // hand before anything is sent to the backend.
                queryPurchaseAsync(new PPCallbackAdapter<QueryPurchaseResult>() {
                    @Override
                    public void onSuccess(QueryPurchaseResult QueryPurchaseResult_inapp) {
                        queryPurchaseAsync(new PPCallbackAdapter<QueryPurchaseResult>() {
                            @Override
                            public void onSuccess(QueryPurchaseResult success) {
                                // If either query result object is null, the flow goes to the end
                                // delegate in the final else branch.
                                if (QueryPurchaseResult_inapp != null && success != null) {
                                    // The flow ends early only when both queries fail; if just one
                                    // fails, the code continues with the lists it has.
                                    if ((QueryPurchaseResult_inapp.getBillingResult().getResponseCode() != BillingClient.BillingResponseCode.OK) && (success.getBillingResult().getResponseCode() != BillingClient.BillingResponseCode.OK)) {
                                        callDelegateEndTransaction(finalBillingClient);
                                        return;
                                    }

                                    PPLog.e(TAG_RETRY, "queryInventoryAsync_inapp list : " + QueryPurchaseResult_inapp.getPurchasesList().toString());
                                    PPLog.e(TAG_RETRY, "queryInventoryAsync_subs list : " + success.getPurchasesList().toString());
                                    // The in-app list becomes the combined list: subscriptions are
                                    // appended to the same list object that the in-app result
                                    // returned.
                                    List<com.android.billingclient.api.Purchase> listPurchase = QueryPurchaseResult_inapp.getPurchasesList();

                                    // Any exception while appending is swallowed, so the combined
                                    // list keeps whatever was added before the failure and the
                                    // flow continues.
                                    try{
                                        for(com.android.billingclient.api.Purchase purchase : success.getPurchasesList()){
                                            listPurchase.add(purchase);
                                        }
                                    }catch(Exception e){
                                        ;
                                    }

                                    // The count is reported before the empty check, so listeners
                                    // receive 0 when there is nothing to retry.
                                    Utility.callDelegateOnUnfinishedPurchaseItemCount(listPurchase.size());
                                    if(listPurchase.isEmpty()){
                                        PPLog.e("Unconsumed item is none.");
                                        callDelegateEndTransaction(finalBillingClient);
                                        return;
                                    }

                                    //Create order array
                                    JSONArray jsonArray = null;
                                    // Each purchase adds its original JSON and signature through
                                    // Utility.getAccArrayParamsOne, which starts from a null array
                                    // and returns the updated array each time; for example, two
                                    // in-app purchases and one subscription give three entries.
                                    for(com.android.billingclient.api.Purchase purchase : listPurchase){
                                        PPLog.d("Diff google purchase order id:" + purchase.getOrderId() + ", purchase Token:" + purchase.getPurchaseToken());
                                        jsonArray = Utility.getAccArrayParamsOne(jsonArray, purchase.getOriginalJson(), purchase.getSignature());
                                    }
                                    // The array is wrapped under the key orders, and that whole
                                    // object is sent to the backend as one string.
                                    JSONObject jsonObject = new JSONObject();
                                    try{
                                        jsonObject.put("orders",jsonArray);
                                    }catch(JSONException e){
                                        PPLog.e(TAG_RETRY,"JSONException error : "+e.toString());
                                        callDelegateEndTransaction(finalBillingClient);
                                        return;
                                    }

                                    String data = jsonObject.toString();
                                    // One backend call registers every unfinished purchase at once
                                    // and returns one GoogleIAPResult for each purchase it
                                    // handled.
                                    PPCore.getInstance().registerProductOfGooglePlayMarketV4_NEW("notelk",data,"", new ApiCallbackAdapter<List<GoogleIAPResult>>() {
                                        @Override
                                        public void onSuccess(List<GoogleIAPResult> iapResultList) {
                                            super.onSuccess(iapResultList);

                                            List<String> forceFinish = new ArrayList<>();

                                            // Results are handled in the order the backend returns
                                            // them, and each one can both request a force finish
                                            // and be reported.
                                            for(GoogleIAPResult result : iapResultList){
                                                PPLog.d(TAG_RETRY,"pp registerMarketV3 result:"+result.toString());
                                                // A result marked as effected is skipped entirely:
                                                // it is not force-finished, reported, acknowledged
                                                // or stored in the token map.
                                                if(result.getIsEffected()){
                                                    continue;
                                                }
                                                // Force-finish order ids are collected here and sent
                                                // in one batch after the loop, no matter whether the
                                                // result succeeded.
                                                if(result.getForceReceipt()){
                                                    forceFinish.add(result.getOrderId());
                                                }

                                                if(result.getResult()) {
                                                    // The token is stored before the result is reported,
                                                    // so code that runs from invokeOnRetryPurchase can
                                                    // already look it up by pay id.
                                                    purchaseTokenMap.put(result.getPayId(), result.getGooglePurchaseToken());

                                                    JSONManager.invokeOnRetryPurchase(result.getProductId(), result.getOrderId(),
                                                            result.getProductType(), result.getPayId(), null,
                                                            result.getUserPayload(), result.getPurchaseToken(), result.getTime(),false,
                                                            "", "", result.getGooglePurchaseToken(), result.getIsTokenFinish(),ErrorCode.API_OK.code);

                                                    // Only subscriptions are acknowledged here; in-app
                                                    // products are left for the finish methods to
                                                    // consume.
                                                    if (BillingClient.SkuType.SUBS.equals(result.getProductType())) {
                                                        PPBillingUtil.acknowledgePurchase(result.getGooglePurchaseToken(), result.getPayId());
                                                    }
                                                }else{
                                                    PPLog.d(TAG_RETRY,"pp registerMarketV3 result error! productId:"+result.getProductId());
                                                    // A failed result is reported only when it has a
                                                    // nonzero wrong-member value; other failures are
                                                    // logged and dropped.
                                                    if(result.getWrongMember() != 0){
                                                        JSONManager.invokeOnRetryPurchase(result.getProductId(), result.getOrderId(),
                                                                result.getProductType(), result.getPayId(), null,
                                                                result.getUserPayload(), result.getPurchaseToken(), result.getTime(),false,
                                                                PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code, String.valueOf(result.getWrongMember()), result.getGooglePurchaseToken(), result.getIsTokenFinish(),PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code);
                                                    }
                                                }
                                            }

                                            // Runs one force-finish request for all collected
                                            // order ids; that request continues on its own after
                                            // the end delegate below fires.
                                            if(!forceFinish.isEmpty()){
                                                forceFinishPurchase(forceFinish);
                                            }

                                            // The end delegate fires once the loop is done,
                                            // whether or not any result succeeded.
                                            callDelegateEndTransaction(finalBillingClient);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            // Both exception types lead to the same ending, so
                                            // every backend error reaches the end delegate and
                                            // closes the connection.
                                            if (e instanceof TimeoutException) {
                                            } else if (e instanceof RequestFailException) {
                                            }
                                            callDelegateEndTransaction(finalBillingClient);
                                        }
                                    });
                                } else {
                                    // Reached when either query result is null; it still closes
                                    // the connection and calls the end delegate.
                                    callDelegateEndTransaction(finalBillingClient);
                                }
                            }
                        }, finalBillingClient, BillingClient.SkuType.SUBS);
                    }
                },finalBillingClient, BillingClient.SkuType.INAPP);
            }

            @Override
            public void onBillingServiceDisconnected() {
                PPLog.e("The BillingClient is fail. Try to restart the connection on the next request to Google Play by calling the startConnection() method.");
            }
        });
    }

    /**
     * Does the same steps as the no-argument retry, but gathers the reportable results into one
     * list and passes it to callback once, instead of reporting each result as it is handled.
     */
    public static void retryUnfinishedTransaction(final PPCallback callback) {
        PPLog.d(TAG_FINISH,"[retryUnfinishedPurchaseTransaction()]");

        final PPCore ppCore = PPCore.getInstance();
        if (ppCore == null) {
            PPLog.e(TAG_FINISH, "ppCore is null");

            // With no core instance the callback gets a null list, which is the same value used
            // below for every failure or empty case.
            JSONManager.invokeOnRetryPurchase(null, callback);
            return;
        }

        BillingClient billingClient = BillingClient.newBuilder(ppCore.getCtx()).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> list) {
                PPLog.e("PPBillingUtill retryUnfinishedTransaction onPurchasedUpdated");
            }
        }).enablePendingPurchases().build();

        final BillingClient finalBillingClient = billingClient;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                    PPLog.e("startSetup error : "+billingResult.getResponseCode());
                    // invokeRetryPurchaseEnd both notifies the callback with null and closes the
                    // connection, so failed setup still ends the flow.
                    invokeRetryPurchaseEnd(finalBillingClient, null, callback);
                    return;
                }else{
                    PPLog.e("The BillingClient is ready.");
                }

                queryPurchaseAsync(new PPCallbackAdapter<QueryPurchaseResult>() {
                    @Override
                    public void onSuccess(QueryPurchaseResult QueryPurchaseResult_inapp) {
                        queryPurchaseAsync(new PPCallbackAdapter<QueryPurchaseResult>() {
                            @Override
                            public void onSuccess(QueryPurchaseResult success) {
                                if (QueryPurchaseResult_inapp != null && success != null) {
                                    // The flow stops early only when both queries fail; one failed
                                    // list still lets the other list go on.
                                    if ((QueryPurchaseResult_inapp.getBillingResult().getResponseCode() != BillingClient.BillingResponseCode.OK) && (success.getBillingResult().getResponseCode() != BillingClient.BillingResponseCode.OK)) {
                                        invokeRetryPurchaseEnd(finalBillingClient, null, callback);
                                        return;
                                    }

                                    PPLog.e(TAG_RETRY, "queryInventoryAsync_subs list : " + success.getPurchasesList().toString());
                                    PPLog.e(TAG_RETRY, "queryInventoryAsync_inapp list : " + QueryPurchaseResult_inapp.getPurchasesList().toString());
                                    // Subscriptions are appended onto the in-app result's own
                                    // list, and any exception while appending is swallowed below.
                                    List<com.android.billingclient.api.Purchase> listPurchase = QueryPurchaseResult_inapp.getPurchasesList();

                                    try{
                                        for(com.android.billingclient.api.Purchase purchase : success.getPurchasesList()){
                                            listPurchase.add(purchase);
                                        }
                                    }catch(Exception e){
                                        ;
                                    }

                                    // Unlike the delegate variant, the count is only logged here;
                                    // the callback receives just the final list.
                                    PPLog.d(TAG_RETRY, "Purchase count : "+listPurchase.size());
                                    if(listPurchase.isEmpty()){
                                        PPLog.e("Unconsumed item is none.");
                                        invokeRetryPurchaseEnd(finalBillingClient, null, callback);
                                        return;
                                    }

                                    //Create order array
                                    JSONArray jsonArray = null;
                                    // Builds the same orders payload as the no-argument retry, one
                                    // entry per purchase from its original JSON and signature.
                                    for(com.android.billingclient.api.Purchase purchase : listPurchase){
                                        PPLog.d("Diff google purchase order id:" + purchase.getOrderId() + ", purchase Token:" + purchase.getPurchaseToken());
                                        jsonArray = Utility.getAccArrayParamsOne(jsonArray, purchase.getOriginalJson(), purchase.getSignature());
                                    }
                                    JSONObject jsonObject = new JSONObject();
                                    try{
                                        jsonObject.put("orders",jsonArray);
                                    }catch(JSONException e){
                                        PPLog.e(TAG_RETRY,"JSONException error : "+e.toString());

                                        invokeRetryPurchaseEnd(finalBillingClient, null, callback);
                                        return;
                                    }

                                    String data = jsonObject.toString();
                                    // The backend result decides which purchases are reported; the
                                    // callback runs exactly once on every path after this call.
                                    PPCore.getInstance().registerProductOfGooglePlayMarketV4_NEW("notelk",data,"", new ApiCallbackAdapter<List<GoogleIAPResult>>() {
                                        @Override
                                        public void onSuccess(List<GoogleIAPResult> iapResultList) {
                                            super.onSuccess(iapResultList);

                                            List<String> forceFinish = new ArrayList<>();
                                            // Collects one map for each reportable result, built
                                            // by JSONManager.makePurchaseItem, and passed to the
                                            // callback in a single call after the loop.
                                            List<Map<String, Object>> pendingProductList = new ArrayList<>();

                                            for(GoogleIAPResult result : iapResultList){
                                                PPLog.d(TAG_RETRY,"pp registerMarketV3 result:"+result.toString());
                                                // Effected results are skipped before any other
                                                // check, so they are never force-finished,
                                                // acknowledged or listed.
                                                if(result.getIsEffected()){
                                                    continue;
                                                }
                                                if(result.getForceReceipt()){
                                                    forceFinish.add(result.getOrderId());
                                                }

                                                // A failed result is listed only when its
                                                // wrong-member value is nonzero, and then it carries
                                                // the wrong-member error code both as its error and
                                                // as its status.
                                                if(!result.getResult()){
                                                    PPLog.d(TAG_RETRY,"pp registerMarketV3 result error! productId:"+result.getProductId());
                                                    PPLog.e(String.valueOf(result.getWrongMember()));
                                                    if(result.getWrongMember() != 0){
                                                        pendingProductList.add(JSONManager.makePurchaseItem(
                                                                result.getProductId(), result.getOrderId(),
                                                                result.getProductType(), result.getPayId(), null,
                                                                result.getUserPayload(), result.getPurchaseToken(), result.getTime(),false,
                                                                PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code, String.valueOf(result.getWrongMember()), result.getGooglePurchaseToken(), result.getIsTokenFinish(),PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code));
                                                    }
                                                }else {
                                                    // Unlike the no-argument variant, the subscription
                                                    // acknowledgement is started before the token is
                                                    // stored and the item is listed.
                                                    if (BillingClient.SkuType.SUBS.equals(result.getProductType())) {
                                                        PPBillingUtil.acknowledgePurchase(result.getGooglePurchaseToken(), result.getPayId());
                                                    }

                                                    // Stores the pay id to token pair so later code can
                                                    // look up the token for a pay id that came back from
                                                    // a retry.
                                                    purchaseTokenMap.put(result.getPayId(), result.getGooglePurchaseToken());

                                                    // Successful items carry empty error fields and the
                                                    // API_OK code, which sets them apart from
                                                    // wrong-member entries in the same list.
                                                    pendingProductList.add(JSONManager.makePurchaseItem(
                                                            result.getProductId(), result.getOrderId(),
                                                            result.getProductType(), result.getPayId(), null,
                                                            result.getUserPayload(), result.getPurchaseToken(), result.getTime(), false,
                                                            "", "", result.getGooglePurchaseToken(), result.getIsTokenFinish(), ErrorCode.API_OK.code));
                                                }
                                            }

                                            // One batch force-finish covers every order id flagged
                                            // by the backend, including ones whose result failed.
                                            if(!forceFinish.isEmpty()){
                                                forceFinishPurchase(forceFinish);
                                            }

                                            // The list can be empty but is never null here, which
                                            // sets backend success apart from the null passed on
                                            // failure paths.
                                            invokeRetryPurchaseEnd(finalBillingClient, pendingProductList, callback);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            if (e instanceof TimeoutException) {
                                            } else if (e instanceof RequestFailException) {
                                            }
                                            // A backend error of any type gives the callback null
                                            // and closes the connection.
                                            invokeRetryPurchaseEnd(finalBillingClient, null, callback);
                                        }
                                    });
                                } else {
                                    // Reached when either query result is null; the callback still
                                    // runs once with null.
                                    invokeRetryPurchaseEnd(finalBillingClient, null, callback);
                                }
                            }
                        }, finalBillingClient, BillingClient.SkuType.SUBS);
                    }
                }, finalBillingClient, BillingClient.SkuType.INAPP);
            }

            @Override
            public void onBillingServiceDisconnected() {
                PPLog.e("The BillingClient is fail. Try to restart the connection on the next request to Google Play by calling the startConnection() method.");
            }
        });
    }

    /**
     * Wraps queryPurchasesAsync so that every response, OK or not, reaches
     * responseListener.onSuccess together with its BillingResult; callers must check the response
     * code themselves. The client must already be connected.
     */
    public static void queryPurchaseAsync(PPCallbackAdapter<QueryPurchaseResult> responseListener, BillingClient billingClient, String productType){
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<com.android.billingclient.api.Purchase> list) {
                // The list and result are passed through as they came, so a failed query still
                // arrives as a success holding an error code.
                responseListener.onSuccess(new QueryPurchaseResult(list, billingResult));
            }
        });
    }

    /**
     * Ends a no-argument retry: listeners are told first, then the connection is closed, so this
     * is the single exit for that flow once setup has started.
     */
    public static void callDelegateEndTransaction(BillingClient billingClient){
        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
        billingClient.endConnection();
    }

    /**
     * Ends a callback-style retry: the callback gets purchases, which is null on failure, then the
     * connection is closed.
     */
    public static void invokeRetryPurchaseEnd(BillingClient billingClient, List<Map<String, Object>> purchases, PPCallback callback){
        JSONManager.invokeOnRetryPurchase(purchases, callback);
        billingClient.endConnection();
    }
}
