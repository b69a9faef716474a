/*
 * Fetches an OAuth access token for the account signed in through a connected GoogleApiClient, on
 * a background thread, and hands it to an IAsyncResult callback. doInBackground requests the
 * token. A UserRecoverableAuthException is passed to onManagedError with the intent that lets the
 * user resolve it. Every other failure leaves the result null. onPostExecute then calls onConnect
 * on the UI thread, and only for a non-null, non-empty token.
 */
package com.peltevio.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import java.io.IOException;

public class AsyncConnectWithGoogle extends AsyncTask<Void, Void, String> {

    Context context;

    private GoogleApiClient mGoogleApiClient;

    IAsyncResult callback;

    public AsyncConnectWithGoogle(Context context, GoogleApiClient mGoogleApiClient, IAsyncResult callback) {
        this.context = context;
        this.mGoogleApiClient = mGoogleApiClient;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        String accessToken = null;
        try {
            String scopes = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me";

            // The account name is read from the client, so the client must already be connected
            // when the task runs; an exception from either call lands in the catches below and
            // yields null.
            accessToken = GoogleAuthUtil.getToken(context, Plus.AccountApi.getAccountName(mGoogleApiClient), scopes);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UserRecoverableAuthException e) {
            accessToken = null;
            // onManagedError runs here on the background thread, not the UI thread, and the task
            // still ends with a null result, so onConnect is not called.
            if (callback != null) callback.onManagedError(e.getIntent());
            e.printStackTrace();
        } catch (GoogleAuthException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    @Override
    protected void onPostExecute(String token) {
        // A null or empty token is dropped, so on IOException and other failures the caller gets
        // neither onConnect nor onManagedError.
        if (token != null && !token.equals(""))
            callback.onConnect(token);
    }

    public interface IAsyncResult {
        public void onConnect(String result);
        public void onManagedError(Intent intent);
    }
}
