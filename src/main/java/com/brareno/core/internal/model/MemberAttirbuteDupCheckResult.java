/*
 * Four outcomes of a member attribute check: AVAILABLE, DUPLICATE, INVALID, NGWORD.
 */
package com.brareno.core.internal.model;

public enum MemberAttirbuteDupCheckResult {
	AVAILABLE, DUPLICATE, INVALID, NGWORD
}
