// Stand-in for Google Play services Google+ sign-in (not served): a sign-in service, not rebuilt. Signing in takes a
// Google account that is on the device (AccountManager, type "com.google"); with none, connecting fails.
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
	public static final Api API = new Api() {
		@Override
		protected int connect(Context context) {
			return AccountApi.chooseAccount(context) ? ConnectionResult.SUCCESS : ConnectionResult.SIGN_IN_REQUIRED;
		}
	};
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

	private Plus() {
	}

	public static final class AccountApi {
		/** The account the app signs in with, kept for the process as the library keeps it for the app. */
		private static String defaultAccount;
		/** Set when the default account is cleared: the next connection asks for an account again, and fails. */
		private static boolean accountChoiceRequired;

		private AccountApi() {
		}

		static synchronized boolean chooseAccount(Context context) {
			if (accountChoiceRequired) {
				// The library would show its account picker; the stand-in has none, so this attempt fails and the
				// next one takes the device's first account.
				accountChoiceRequired = false;
				defaultAccount = null;
				return false;
			}
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			for (Account account : accounts) {
				if (account.name.equals(defaultAccount)) {
					return true;
				}
			}
			defaultAccount = accounts.length > 0 ? accounts[0].name : null;
			return defaultAccount != null;
		}

		public static synchronized String getAccountName(GoogleApiClient client) {
			return defaultAccount;
		}

		public static synchronized void clearDefaultAccount(GoogleApiClient client) {
			defaultAccount = null;
			accountChoiceRequired = true;
		}
	}
}
