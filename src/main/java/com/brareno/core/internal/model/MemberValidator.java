/*
 * Checks member attribute values against length limits and an email pattern. Anything not rejected
 * returns true, including every FEELING value.
 */
package com.brareno.core.internal.model;

import java.util.regex.Pattern;

public class MemberValidator {
	public static final int PASSWD_LENGTH_MIN = 8;
	public static final int PASSWD_LENGTH_MAX = 32;
	public static final int NICKNAME_LENGTH_MIN = 2;
	public static final int NICKNAME_LENGTH_MAX = 12;

	private static Pattern emailCheckRegEx = Pattern.compile("^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@(?:\\w+\\.)+\\w+$", Pattern.CASE_INSENSITIVE);

	/**
	 * 사용자 정보 항목의 값이 정책에 맞는지 확인한다.
	 *
	 * @param attr
	 * @param newValue
	 * @return
	 */
	public static boolean isValidMemberAttrFormat(MemberAttribute attr, String newValue) {
		switch (attr) {
		case NICKNAME:
			// Bounds are inclusive: a nickname needs 2 to 12 chars and a password 8 to 32. A
			// 13-char nickname is rejected.
			if (newValue == null || newValue.length() < NICKNAME_LENGTH_MIN || newValue.length() > NICKNAME_LENGTH_MAX) {
				return false;
			}
			break;
		case FEELING:
			break;
		case EMAIL:
			if (newValue == null || newValue.length() < 0 || !isValidEmailFormat(newValue)) {
				return false;
			}
			break;
		case PASSWORD:
			if (newValue == null || newValue.length() < PASSWD_LENGTH_MIN || newValue.length() > PASSWD_LENGTH_MAX) {
				return false;
			}
			break;

		default:
			break;
		}
		return true;
	}

	private static boolean isValidEmailFormat(String emailAddr) {
		return emailCheckRegEx.matcher(emailAddr).matches();
	}

}
