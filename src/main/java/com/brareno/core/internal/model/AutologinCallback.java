/*
 * Reports an automatic login's outcome: success, adult authentication required, or failure.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

public interface AutologinCallback {
	public void onLoginSuccess(Member member);

	public void onAdultAuthRequired(Member prevUserMember);

	public void onFail(Throwable tr);
}
