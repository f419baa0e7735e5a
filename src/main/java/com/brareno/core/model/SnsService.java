package com.brareno.core.model;

/**
 * 소셜 타입 정의
 */
public enum SnsService {
	/**
	 * 게스트
	 */
	guest, 
	/**
	 * 핌앱 회원
	 */
	pmang, 
	
	/**
	 * 트위터
	 */
	twitter, 
	
	/**
	 * 페이스북
	 */
	facebook, 
	
	/**
	 * 구글
	 */
	google, 
	
	/**
	 * NOPENID
	 */

	nopenid,
	
	
	/**
	 * 네이버
	 */
	naver
	;
}
