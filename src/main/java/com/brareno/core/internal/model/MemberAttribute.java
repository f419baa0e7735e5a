/*
 * Member attributes whose format MemberValidator checks: email, nickname, feeling, password.
 */
package com.brareno.core.internal.model;

public enum MemberAttribute {
	EMAIL, NICKNAME, FEELING, PASSWORD
}
