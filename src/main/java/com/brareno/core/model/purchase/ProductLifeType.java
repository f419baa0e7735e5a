/*
 * Three product lifecycles: consumable, subscription and non-consumable purchases.
 */
package com.brareno.core.model.purchase;

public enum ProductLifeType {
    CONSUMABLE,
    SUBSCRIPTION,
    NONCONSUMABLE,
}
