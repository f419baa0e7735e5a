package com.brareno.ui.dto;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The answer of a store purchases query: its result and the purchases found.
 */
public class QueryPurchaseResult {
    private final List<Purchase> purchasesList;
    private final BillingResult billingResult;

    public QueryPurchaseResult(List<Purchase> purchasesList, BillingResult billingResult) {
        this.purchasesList = purchasesList;
        this.billingResult = billingResult;
    }

    public List<Purchase> getPurchasesList() {
        return purchasesList;
    }

    public BillingResult getBillingResult() {
        return billingResult;
    }
}
