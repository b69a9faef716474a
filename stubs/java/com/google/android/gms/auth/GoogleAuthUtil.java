// Stand-in for Google Play services auth (not served): a sign-in service, not rebuilt. The token of a Google account on
// the device is the plain string "google-token-<account name>", which the stand-in API server's ExternalTokenLogin
// accepts for the provider "Google".
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				return "google-token-" + accountName;
			}
		}
		throw new GoogleAuthException("BadUsername");
	}
}
