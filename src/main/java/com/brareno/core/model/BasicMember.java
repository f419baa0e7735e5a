package com.brareno.core.model;

import java.io.Serializable;

/**
 * A platform member as the server answers it (member_id, email, nickname, profile_img_url, anonymous_yn, reg_path).
 */
public class BasicMember implements Serializable {
	private static final long serialVersionUID = 1L;

	private long memberId;
	private String email;
	private String nickname;
	private String profileImgUrl;
	private YN anonymousYn = YN.N;
	private String regPath;

	public long getMemberId() {
		return memberId;
	}

	public String getEmail() {
		return email;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getProfileImgUrl() {
		return profileImgUrl;
	}

	public void setProfileImgUrl(String profileImgUrl) {
		this.profileImgUrl = profileImgUrl;
	}

	public YN getAnonymousYn() {
		return anonymousYn;
	}

	public String getRegPath() {
		return regPath;
	}

	@Override
	public String toString() {
		return "Member [memberId=" + memberId + ", email=" + email + ", nickname=" + nickname + ", anonymousYn=" + anonymousYn
				+ ", regPath=" + regPath + "]";
	}
}
