/*
 * Two purchase kinds; IAPResult stores them as the strings subs or inapp.
 */
package com.brareno.core.model.purchase;

import java.io.Serializable;

public enum ProductType implements Serializable {
	CONSUMABLE, SUBSCRIPTION
}
