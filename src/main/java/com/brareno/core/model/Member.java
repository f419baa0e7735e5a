package com.brareno.core.model;

/**
 * The logged-in member (LoginResult.member).
 */
public class Member extends BasicMember {
	private static final long serialVersionUID = 1L;

	private String feeling;

	public String getFeeling() {
		return feeling;
	}
}
