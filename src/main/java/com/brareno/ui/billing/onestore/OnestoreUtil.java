/*
 * Recovers in-app purchases that the store still holds unconsumed, gets them verified through
 * PPCore, and later consumes them when the caller finishes them. Both retryUnfinishedTransaction
 * overloads build a fresh PurchaseClient, query "inapp" purchases, pack every order into one JSON
 * body under "orders", and send it to requestOnestoreVerifyAfterPaymentV5. The no-argument form
 * reports each verified item through JSONManager and Utility delegate calls, while the callback
 * form collects the items into one list for the callback. Accepted purchases are stored by order
 * id in the static purchaseDataMap. finishPuchase reads that map to rebuild the PurchaseData and
 * consume it, so finishing does consumption work only for an order id already in the map.
 */
package com.brareno.ui.billing.onestore;

import android.text.TextUtils;

import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchasesListener;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.PayErrorCode;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-instance state; every member is static, and purchaseDataMap is the only state kept
 * between calls.
 */
public class OnestoreUtil {
    /**
     * Maps an order id to the original purchase JSON from the store. Entries are added after
     * server verification accepts an order and removed after a successful consume. It is static so
     * that it outlives the per-call PurchaseClient and links a retry call to a later
     * finishPuchase.
     */
    public static HashMap<String, String> purchaseDataMap = new HashMap<String, String>();

    /**
     * Reports results only through delegates: first the purchase count, then one
     * JSONManager.invokeOnRetryPurchase_onestore call per verified item, then
     * callDelegateOnRetryUnfinishedPurchaseEnd. Each exit branch in the callbacks below ends with
     * that end delegate, so listeners can rely on it to mark completion.
     */
    public static void retryUnfinishedTransaction() {
        PPLog.e("[Onestore_retryUnfinishedTransaction(callback)]");

        PPImpl ppImpl = (PPImpl) PPImpl.getInstanceIfValid();
        PPCore ppCore = PPCore.getInstance();

        // Without a core instance there is no context for building the client, so the end delegate
        // fires at once and nothing is queried.
        if(ppCore == null) {
            PPLog.e("[onestore_retryUnfinishedTransaction(callback)] ppCore or ppImpl is null");

            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            return ;
        }

        // Per-call map from order id to original purchase JSON. It is kept apart from
        // purchaseDataMap so that only orders the server accepts are copied into the shared map.
        final HashMap<String, String> purchaseMap = new HashMap<String, String>();

        Map<String, Object> purchaseInitInfo = ppImpl.getPurchaseInitMap();

        // A new client is built for each call from the app context and the license key stored
        // under "android_onestore_license_key" in the purchase init map. The update listener only
        // logs, because this flow reads existing purchases and starts no new ones.
        final PurchaseClient mPurchaseClient = PurchaseClient.newBuilder(ppCore.getCtx()).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(IapResult result, List<PurchaseData> purchases) {
                PPLog.e("[OneStore] consume onPurchaseUpdated call");
            }
        }).setBase64PublicKey((String)purchaseInitInfo.get("android_onestore_license_key")).build();

        // Connection setup is asynchronous. The method returns right after this call, and all
        // further work runs in these callbacks.
        mPurchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult result) {
                if (result.isSuccess()) {
                    mPurchaseClient.queryPurchasesAsync("inapp", new PurchasesListener() {
                        @Override
                        public void onPurchasesResponse(IapResult result, List<PurchaseData> purchaseDataList) {
                            // A failed query sends nothing to verification. It clears local state,
                            // signals the end, and closes the connection.
                            if (!result.isSuccess()) {
                                PPLog.e("[onestore_retryUnfinishedTransaction(callback)_queryAsync] " + "원스토어 미지급 상품 조회에 실패하였습니다. " + result.toString());
                                purchaseMap.clear();
                                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                mPurchaseClient.endConnection();
                                return;
                            }

                            PPLog.e("[onestore_retryUnfinishedTransaction()_QueryAsync] onLoadPurchaseInApp() :: purchaseDataList - " + purchaseDataList.toString());
                            JSONArray orders = new JSONArray();
                            JSONObject ordersObj = null;

                            // The count is reported before the empty check, so with no pending
                            // purchases listeners receive a count of 0 and then the end delegate.
                            Utility.callDelegateOnUnfinishedPurchaseItemCount(purchaseDataList.size());
                            if(purchaseDataList.isEmpty()) {
                                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                mPurchaseClient.endConnection();
                                return ;
                            }

                            // Each purchase becomes one object appended to orders. ordersObj is
                            // recreated on every pass around the same growing array, so after the
                            // loop it holds every order. For example, purchases A and B give
                            // {"orders":[{A},{B}]}.
                            for( PurchaseData data : purchaseDataList ) {
                                String orderId = data.getOrderId();
                                String purchaseId = data.getPurchaseId();
                                String productId = data.getProductId();
                                String packageName = data.getPackageName();
                                String purchaseToken = data.getPurchaseToken();

                                try {
                                    JSONObject obj = new JSONObject();

                                    // Any failure while reading the config or the init map stops
                                    // the whole retry. The end delegate fires and no order is sent
                                    // for verification, including orders that were already built.
                                    try {
                                        PPCore ppCore = PPCore.getInstance();
                                        PPImpl ppImpl = (PPImpl) PPImpl.getInstanceIfValid();

                                        Map<String, Object> purchaseInfo = ppImpl.getPurchaseInitMap();

                                        // onestore_app_id and storeInAppId both carry the same
                                        // "android_onestore_application_id" value from the init
                                        // map.
                                        obj.put("appId", ppCore.getConfig().appId);
                                        obj.put("onestore_app_id", (String) purchaseInfo.get("android_onestore_application_id"));
                                        obj.put("storeId", productId);
                                        obj.put("purchaseToken", purchaseToken);
                                        obj.put("orderId", orderId);
                                        obj.put("purchaseId", purchaseId);
                                        obj.put("packageName", packageName);
                                        obj.put("storeInAppId", (String) purchaseInfo.get("android_onestore_application_id"));

                                        // Keyed by order id, so two purchases with the same order
                                        // id keep only the later JSON.
                                        purchaseMap.put(orderId, data.getOriginalJson());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        PPLog.e("[onestore_retryUnfinishedTransaction()_QueryAsync] JSON put fail1" + ex.toString());

                                        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                        return ;
                                    }

                                    orders.put(obj);

                                    // ordersObj is set only inside the loop. The empty-list return
                                    // above ensures the loop ran at least once before
                                    // ordersObj.toString() is called below.
                                    ordersObj = new JSONObject();
                                    ordersObj.put("orders",orders);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    PPLog.e("[onestore_retryUnfinishedTransaction()_QueryAsync] JSON put fail2" + ex.toString());
                                    Utility.callDelegateOnRetryUnfinishedPurchaseEnd();

                                    mPurchaseClient.endConnection();
                                    return ;
                                }
                            }

                            // All pending orders go to the server in a single request. The
                            // response is a list of IAPResult items handled one by one below.
                            PPCore.getInstance().requestOnestoreVerifyAfterPaymentV5(ordersObj.toString(), new ApiCallbackAdapter<List<IAPResult>>(){
                                @Override
                                public void onSuccess(List<IAPResult> result) {
                                    PPLog.e("[onestore_retryUnfinishedTransaction()_NeonVerify] success");

                                    // An empty response is treated like a failure: nothing is
                                    // reported per item, and the purchases stay unconsumed at the
                                    // store.
                                    if(result.isEmpty()) {
                                        PPLog.e("[onestore_retryUnfinishedTransaction()_NeonVerify] result is null");
                                        purchaseMap.clear();
                                        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                        mPurchaseClient.endConnection();
                                        return ;
                                    }

                                    // Each item takes one of three outcomes. An accepted item is
                                    // reported with empty error code and message. A rejected item
                                    // with a non-zero getWrongMember() is reported with
                                    // API_ERR_PAY_WRONG_MEMBER and that number as text, so a value
                                    // of 3 becomes "3". Any other rejection is reported with
                                    // API_ERR_PAY_VERIFY. The order id is passed both as the
                                    // second and as the tenth argument.
                                    for (IAPResult item : result) {
                                        PPLog.e("[onestore_retryUnfinishedTransaction()_NeonVerify] : " + result.toString());
                                        if(item.getResult()) {
                                            // Only accepted orders found in this query's map reach
                                            // purchaseDataMap. finishPuchase cannot consume any
                                            // other order id because its map lookup finds nothing.
                                            if(purchaseMap.containsKey(item.getOrderId())) {
                                                purchaseDataMap.put(item.getOrderId(), purchaseMap.get(item.getOrderId()));
                                            }

                                            JSONManager.invokeOnRetryPurchase_onestore(item.getProductId(),
                                                    item.getOrderId(),
                                                    item.getProductType(),
                                                    item.getPayId(),
                                                    item.getDeveloperPayload(),
                                                    item.getUserPayload(),
                                                    item.getPurchaseToken(),
                                                    item.getTime(),
                                                    false,
                                                    item.getOrderId(),
                                                    item.getPurchaseId(),
                                                    "",
                                                    "");
                                        } else {
                                            // Rejected items are reported but never placed in
                                            // purchaseDataMap, so they remain unconsumed at the
                                            // store and can come back on the next retry.
                                            PPLog.e("NEON RetryUnfinishedregisterOnestoreMarketV6 result error! productId:" + item.getProductId());

                                            if(item.getWrongMember() != 0) {
                                                JSONManager.invokeOnRetryPurchase_onestore(item.getProductId(),
                                                        item.getOrderId(),
                                                        item.getProductType(),
                                                        item.getPayId(),
                                                        item.getDeveloperPayload(),
                                                        item.getUserPayload(),
                                                        item.getPurchaseToken(),
                                                        item.getTime(),
                                                        false,
                                                        item.getOrderId(),
                                                        item.getPurchaseId(),
                                                        PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code,
                                                        String.valueOf(item.getWrongMember()));
                                            } else {
                                                JSONManager.invokeOnRetryPurchase_onestore(item.getProductId(),
                                                        item.getOrderId(),
                                                        item.getProductType(),
                                                        item.getPayId(),
                                                        item.getDeveloperPayload(),
                                                        item.getUserPayload(),
                                                        item.getPurchaseToken(),
                                                        item.getTime(),
                                                        false,
                                                        item.getOrderId(),
                                                        item.getPurchaseId(),
                                                        PayErrorCode.API_ERR_PAY_VERIFY.code,
                                                        "");
                                            }
                                        }
                                    }

                                    // Runs after every item has been delivered. The local map is
                                    // discarded, completion is signalled, and the client
                                    // connection is closed.
                                    purchaseMap.clear();
                                    Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                    mPurchaseClient.endConnection();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // When verification fails nothing is reported per item, and
                                    // the queried purchases stay unconsumed for a later retry.
                                    PPLog.e("[onestore_retryUnfinishedTransaction()_NeonVerify] fail " + e.toString());
                                    purchaseMap.clear();
                                    Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                    mPurchaseClient.endConnection();
                                }
                            });
                        }
                    });
                } else {
                    // 11: the OneStore service app needs an update
                    if (result.getResponseCode() == 11) {
                        // Apart from the log message, this branch and the general
                        // connection-failure branch behave the same: they clear state, signal the
                        // end, and close the connection.
                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_connect] connect onError, 원스토어 서비스앱의 업데이트가 필요합니다.");

                        purchaseMap.clear();
                        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                        mPurchaseClient.endConnection();
                    } else {
                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_connect] connect onError, ErrorCode : " + result.getResponseCode() + ", ErrorMessage : " + result.getMessage());
                        purchaseMap.clear();
                        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                        mPurchaseClient.endConnection();
                    }
                }
            }

            @Override
            public void onServiceDisconnected() {
                // A dropped service connection signals the end. The connection is not explicitly
                // closed here.
                PPLog.e("[onestore_retryUnfinishedTransaction(callback)_connect] Service disconnected");
                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            }
        });
    }

    /**
     * Follows the same query and verify flow as the no-argument form, but reports through the
     * callback. Every failure or empty case calls JSONManager.invokeOnRetryPurchase with null, and
     * a successful verification calls it once with the whole item list. No item-count delegate is
     * called.
     */
    public static void retryUnfinishedTransaction(final PPCallback callback) {
        PPLog.e("[Onestore_retryUnfinishedTransaction(callback)]");
        PPImpl ppImpl = (PPImpl) PPImpl.getInstanceIfValid();
        final PPCore ppCore = PPCore.getInstance();

        // This early exit uses the Utility end delegate, so the callback passed in is not invoked
        // on this path.
        if(ppCore == null) {
            PPLog.e("[onestore_retryUnfinishedTransaction(callback)] ppCore or ppImpl is null");

            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            return ;
        }

        Map<String, Object> purchaseInitInfo = ppImpl.getPurchaseInitMap();

        final HashMap<String, String> purchaseMap = new HashMap<String, String>();

        final PurchaseClient mPurchaseClient = PurchaseClient.newBuilder(ppCore.getCtx()).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(IapResult result, List<PurchaseData> purchases) {
                PPLog.e("[OneStore] consume onPurchaseUpdated call");
            }
        }).setBase64PublicKey((String)purchaseInitInfo.get("android_onestore_license_key")).build();

        mPurchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult result) {
                if (result.isSuccess()) {
                    mPurchaseClient.queryPurchasesAsync("inapp", new PurchasesListener() {
                        @Override
                        public void onPurchasesResponse(IapResult result, List<PurchaseData> purchaseDataList) {
                            if (!result.isSuccess()) {
                                PPLog.e("[onestore_retryUnfinishedTransaction(callback)_queryAsync] " + "원스토어 미지급 상품 조회에 실패하였습니다. " + result.toString());
                                purchaseMap.clear();
                                // A null item list tells the callback that there is nothing to
                                // deliver.
                                JSONManager.invokeOnRetryPurchase(null, callback);
                                mPurchaseClient.endConnection();
                                return;
                            }

                            PPLog.e("[onestore_retryUnfinishedTransaction(callback)_queryAsync] onLoadPurchaseInApp() :: purchaseDataList - " + purchaseDataList.toString());
                            JSONArray orders = new JSONArray();
                            JSONObject ordersObj = null;

                            // The connection is closed before the callback runs, unlike the order
                            // used on the other empty-result paths.
                            if(purchaseDataList.isEmpty()) {
                                mPurchaseClient.endConnection();
                                JSONManager.invokeOnRetryPurchase(null, callback);
                                return ;
                            }

                            // Builds the same per-order objects and the same "orders" wrapper as
                            // the no-argument form. ordersObj ends up non-null because the list is
                            // known to be non-empty.
                            for( PurchaseData data : purchaseDataList ) {
                                String orderId = data.getOrderId();
                                String purchaseId = data.getPurchaseId();
                                String productId = data.getProductId();
                                String packageName = data.getPackageName();
                                String purchaseToken = data.getPurchaseToken();

                                try {
                                    JSONObject obj = new JSONObject();

                                    // A failure here returns null to the callback and closes the
                                    // connection, so no partial batch is sent for verification.
                                    try {
                                        PPCore ppCore = PPCore.getInstance();
                                        PPImpl ppImpl = (PPImpl) PPImpl.getInstanceIfValid();

                                        Map<String, Object> purchaseInfo = ppImpl.getPurchaseInitMap();

                                        obj.put("appId", ppCore.getConfig().appId);
                                        obj.put("onestore_app_id", (String) purchaseInfo.get("android_onestore_application_id"));
                                        obj.put("storeId", productId);
                                        obj.put("orderId", orderId);
                                        obj.put("purchaseId", purchaseId);
                                        obj.put("packageName", packageName);
                                        obj.put("purchaseToken", purchaseToken);
                                        obj.put("storeInAppId", (String) purchaseInfo.get("android_onestore_application_id"));

                                        purchaseMap.put(orderId, data.getOriginalJson());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();

                                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_queryAsync] JSONObject put catch1 " + ex.toString());
                                        JSONManager.invokeOnRetryPurchase(null, callback);
                                        mPurchaseClient.endConnection();
                                        return ;
                                    }

                                    orders.put(obj);

                                    ordersObj = new JSONObject();
                                    ordersObj.put("orders",orders);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    PPLog.e("[onestore_retryUnfinishedTransaction(callback)_queryAsync] JSONObject put catch2 " + ex.toString());
                                    JSONManager.invokeOnRetryPurchase(null, callback);

                                    mPurchaseClient.endConnection();
                                    return ;
                                }
                            }

                            // One verification request covers all collected orders, and its result
                            // is turned into a single list for the callback.
                            PPCore.getInstance().requestOnestoreVerifyAfterPaymentV5(ordersObj.toString(), new ApiCallbackAdapter<List<IAPResult>>(){
                                @Override
                                public void onSuccess(List<IAPResult> result) {
                                    PPLog.e("[onestore_retryUnfinishedTransaction(callback)_NeonVerify] success");

                                    // An empty server response is passed on as null, the same as a
                                    // failure.
                                    if(result.isEmpty()) {
                                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_NeonVerify] result is null");
                                        JSONManager.invokeOnRetryPurchase(null, callback);
                                        mPurchaseClient.endConnection();
                                        return ;
                                    }

                                    // Collects accepted and rejected items alike. Rejected entries
                                    // carry an error code and message so the callback can tell
                                    // them apart.
                                    List<Map<String, Object>> paidItems = new ArrayList<Map<String, Object>>();
                                    for (IAPResult item : result) {
                                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_NeonVerify] : " + result.toString());
                                        if(item.getResult()) {
                                            paidItems.add(JSONManager.makePurchaseItem_onestore(item.getProductId(), item.getOrderId(), item.getProductType(), item.getPayId(), item.getDeveloperPayload(), item.getUserPayload(), item.getPurchaseToken(), item.getTime(), false, item.getOrderId(), item.getPurchaseId(), "", ""));
                                            // The put is not guarded by containsKey, so an order
                                            // missing from purchaseMap is stored with a null
                                            // value. finishPuchase then sees it as absent, because
                                            // TextUtils.isEmpty treats null as empty.
                                            purchaseDataMap.put(item.getOrderId(), purchaseMap.get(item.getOrderId()));
                                        } else {
                                            // The item is still added to paidItems below, but with
                                            // WRONG_MEMBER or VERIFY error data instead of empty
                                            // fields.
                                            PPLog.d("RetryUnfinishedRegisterMarketV3 result false! productId:" + item.getProductId());

                                            if(item.getWrongMember() != 0)
                                                paidItems.add(JSONManager.makePurchaseItem_onestore(item.getProductId(), item.getOrderId(), item.getProductType(), item.getPayId(), item.getDeveloperPayload(), item.getUserPayload(), item.getPurchaseToken(), item.getTime(), false, item.getOrderId(), item.getPurchaseId(), PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code, String.valueOf(item.getWrongMember())));
                                            else
                                                paidItems.add(JSONManager.makePurchaseItem_onestore(item.getProductId(), item.getOrderId(), item.getProductType(), item.getPayId(), item.getDeveloperPayload(), item.getUserPayload(), item.getPurchaseToken(), item.getTime(), false, item.getOrderId(), item.getPurchaseId(), PayErrorCode.API_ERR_PAY_VERIFY.code, ""));

                                            // Error메시지를 넣은 후 Map에서 해당 Item 삭제
                                            purchaseMap.remove(item.getOrderId());
                                        }
                                    }

                                    // Delivers the whole batch in one callback and then closes the
                                    // connection for this call.
                                    JSONManager.invokeOnRetryPurchase(paidItems, callback);
                                    mPurchaseClient.endConnection();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    PPLog.e(e.toString());
                                    // A verification failure gives the callback null. Nothing is
                                    // added to purchaseDataMap, so none of these purchases can be
                                    // finished.
                                    PPLog.e("[onestore_retryUnfinishedTransaction(callback)_NeonVerify] fail " + e.toString());
                                    purchaseMap.clear();
                                    JSONManager.invokeOnRetryPurchase(null, callback);
                                    mPurchaseClient.endConnection();
                                }
                            });
                        }
                    });
                } else {
                    // 11: the OneStore service app needs an update
                    if (result.getResponseCode() == 11) {
                        // Connection failures, with or without code 11, both return null to the
                        // callback and close the client.
                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_connect] connect onError, 원스토어 서비스앱의 업데이트가 필요합니다.");
                        purchaseMap.clear();
                        JSONManager.invokeOnRetryPurchase(null, callback);
                        mPurchaseClient.endConnection();
                    } else {
                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_connect] connect onError, ErrorCode : " + result.getResponseCode() + ", ErrorMessage : " + result.getMessage());
                        purchaseMap.clear();
                        JSONManager.invokeOnRetryPurchase(null, callback);
                        mPurchaseClient.endConnection();
                    }
                }
            }

            @Override
            public void onServiceDisconnected() {
                PPLog.e("[onestore_retryUnfinishedTransaction(callback)_connect] Service disconnected");
                // On disconnection the callback gets null. No endConnection call is made on this
                // path.
                purchaseMap.clear();
                JSONManager.invokeOnRetryPurchase(null, callback);
            }
        });
    }

    /**
     * Needs a prior entry for orderId in purchaseDataMap. When payId is non-null it also notifies
     * the server through ppCore.finishPurchase. That server call and the store consume run
     * independently: consumption does not wait for the server result, and either can succeed
     * without the other.
     */
    public static void finishPuchase(final String orderId, final String payId) {
        PPLog.e("[onestore_finish]");
        PPLog.e("[onestore_finish_consumeAsync] 인자로 들어온 " + orderId);
        final PurchaseData purchaseData;

        // isEmpty covers both an order id that was never stored and one stored with a null or
        // empty value. Either way the call returns without touching the store or the server.
        if(TextUtils.isEmpty(purchaseDataMap.get(orderId))) {
            PPLog.e("[onestore_finish] Do not Exist orderid in purchaseDataMap");
            return;
        }

        try {
            // Rebuilds the store purchase from its saved original JSON. A parse failure returns
            // before any server call, and the map entry stays in place.
            purchaseData = new PurchaseData(purchaseDataMap.get(orderId));
        } catch (Exception e) {
            PPLog.e("[onestore_finish] purchaseData format Error");
            return ;
        }

        // Checked after the map lookup and parsing. None of these early returns removes the map
        // entry, so a later call for the same order can still run.
        PPCore ppCore = PPCore.getInstance();
        if(ppCore == null) {
            PPLog.e("[onestore_finish] ppCore or ppImpl is null");
            return ;
        }

        // A null payId skips the server notification, but the purchase is still consumed at the
        // store below.
        if(payId != null) {
            ppCore.finishPurchase(payId, new ApiCallbackAdapter<Boolean>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    PPLog.e("[onestore_finish_neonserver] Onestore finishPurchase error! pay_id:" + payId);
                }

                @Override
                public void onSuccess(Boolean value) {
                    super.onSuccess(value);
                    PPLog.e("[onestore_finish_neonserver] Onestore finishPurchase success! pay_id:" + payId);
                }
            });
        }

        // Building and connecting the client is wrapped so that an exception here, for example
        // from reading the init map, is only logged. purchaseDataMap keeps its entry in that case.
        try {
			PPLog.e("[onestore_finish_line_1]");
            ppCore = PPCore.getInstance();
			PPImpl ppImpl = (PPImpl) PPImpl.getInstanceIfValid();

            Map<String, Object> purchaseInitInfo = ppImpl.getPurchaseInitMap();
 	        PPLog.e("[onestore_finish_line_2]");

            // A separate client is built with the same license key lookup as in the retry methods;
            // it is not shared with them.
            final PurchaseClient mPurchaseClient = PurchaseClient.newBuilder(ppCore.getCtx()).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(IapResult result, List<PurchaseData> purchases) {
                    PPLog.e("[OneStore] consume onPurchaseUpdated call");
                }
            }).setBase64PublicKey((String)purchaseInitInfo.get("android_onestore_license_key")).build();

            mPurchaseClient.startConnection(new PurchaseClientStateListener() {
                @Override
                public void onSetupFinished(IapResult result) {
                    // The consume request is sent only after setup reports success, using the
                    // purchase rebuilt from purchaseDataMap.
                    if (result.isSuccess() && purchaseData != null) {
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseData(purchaseData).build();
                        mPurchaseClient.consumeAsync( consumeParams, new ConsumeListener() {
                            @Override
                            public void onConsumeResponse(IapResult result, PurchaseData purchaseData) {
                                if (mPurchaseClient == null) {
                                    PPLog.e("[onestore_finish_support] PurchaseClient is not initialized");

                                    mPurchaseClient.endConnection();
                                    return;
                                }

                                // On success the order is removed from purchaseDataMap. A second
                                // finishPuchase for the same order then returns early at the map
                                // check.
                                if (result.isSuccess()) {
                                    PPLog.e("[Onestore] ConsumeAsyn success");
                                    PPLog.e("[Onestore] purchaseMap remove success : " + orderId);

                                    purchaseDataMap.remove(orderId);
                                } else {
                                    // On failure the map entry is kept, so finishPuchase can be
                                    // called again for this order.
                                    PPLog.e("[Onestore] ConsumeAsyn fail");

                                    mPurchaseClient.endConnection();
                                }
                            }
                        });
                    } else if (result.getResponseCode() == 11) {
                        // Both non-success setup branches close the connection without consuming,
                        // and the order stays in purchaseDataMap.
                        mPurchaseClient.endConnection();
                    } else {
                        mPurchaseClient.endConnection();
                    }
                }

                @Override
                public void onServiceDisconnected() {
                    // A disconnection here is only logged. The map entry is left in place, so a
                    // later call can finish the order.
                    PPLog.e("[Onestore] FinishPurchase service Disconnected!!");
                }
            });
        } catch (Exception e) {
            // The exception is only logged, and the caller gets no error, because the method
            // returns nothing.
            e.printStackTrace();
            PPLog.e(e.toString());
            PPLog.e("[Onestore finish] Exception");
        }

    }
}
