/*
 * Pairs each platform constant with a fixed string identifier held in the public platformCode
 * field.
 */
package com.brareno.core;

public enum PlatformCode {
    KAKAO("kakaoid"),
    T_GAME_CENTER("t_game_center_id"),
    DAUM("daum_id"),
    NAVER("naver_id"),
    BAND("band_id");

    public final String platformCode;

    PlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

}
