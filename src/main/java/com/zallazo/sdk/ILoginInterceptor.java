/*
 * Hooks called before a login result or an account-switch token is passed on. Each receives the
 * OToken.
 */
package com.zallazo.sdk;

import com.zallazo.sdk.verify.OToken;

public interface ILoginInterceptor {
	public void beforeCallLoginResult2Cp(int result, OToken com);
	public void beforeCallSwitchAccount2Cp(OToken data);
}
