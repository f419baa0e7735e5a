/*
 * Maps four locales to two-letter language codes. The lookup is case-sensitive and returns ENG
 * when nothing matches, including for null or "KO".
 */
package com.brareno.core.internal.model;

public enum LocalCd {
	KOR("ko"), ENG("en"), JPN("ja"), ZHO("zh");

	private String langCd;

	LocalCd(String langCd) {
		this.langCd = langCd;
	}

	public String getLangCd() {
		return langCd;
	}

	public static LocalCd getLocalCdByLangCd(String language) {
		for (LocalCd localCd : LocalCd.values()) {
			if (localCd.langCd.equals(language)) {
				return localCd;
			}
		}
		return ENG;
	}
}
