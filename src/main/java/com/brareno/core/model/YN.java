/*
 * Y/N flag with boolean conversions; getBoolean treats null as false.
 */
package com.brareno.core.model;

public enum YN {

	Y,
	N;

	public static YN getYN(boolean b) {
		return b ? Y : N;
	}

	public static boolean getBoolean(YN b) {
		return b == Y;
	}
}
