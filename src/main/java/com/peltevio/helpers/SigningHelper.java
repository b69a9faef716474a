/*
 * Handles user sign-in through Google+, Facebook or a fixed app account, and keeps the stored user
 * and token in step with the chosen provider. A single instance owns a GoogleApiClient whose
 * callbacks drive the flow. onConnected fetches an access token with AsyncConnectWithGoogle and
 * passes it to callExternalLogon. onConnectionFailed either starts the resolution flow on the
 * current activity or, when onStart found a stored Google token, removes the stored user and
 * token. Flags such as requestSignIn, requestDisconnection, checkExternalToken and taskIsRunning
 * carry intent from the call that starts a connection to the callback that answers it, and init
 * must run before getInstance returns non-null.
 */
package com.peltevio.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.peltevio.R;
import com.peltevio.activities.SignIn;
import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.ExternalTokenManager;
import com.peltevio.api2.TokenManager;
import com.peltevio.api2.listeners.IAsyncUserLogOnListener;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Token;
import com.peltevio.models.User;

import java.util.Arrays;

public class SigningHelper implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private Context context;
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution intent from resolveSignInError is on screen; onConnectionFailed
     * ignores failures during that time.
     */
    private boolean mIntentInProgress;
    /**
     * Set by connectWithGoogle(Activity, ...) so that a connection failure opens the resolution
     * flow; cleared once a connection succeeds.
     */
    private boolean requestSignIn;
    /**
     * The last failure, kept so that resolveSignInError can start its resolution later.
     */
    private ConnectionResult mConnectionResult;
    /**
     * Request code used both for the resolution intent and for the recoverable token error.
     */
    public static final int RC_SIGN_IN = 0;
    private static SigningHelper instance;
    private OnSignedInListener listener;

    Activity signInActivity;
    /**
     * Set by disconnect when the client isn't connected, so the next onConnected clears the
     * default account and reconnects instead of fetching a token.
     */
    boolean requestDisconnection = false;
    /**
     * Set by onStart when the stored token is from Google; a connection failure then deletes the
     * local user and token.
     */
    private boolean checkExternalToken = false;
    private View loadingView;

    /**
     * Keeps onConnected from starting a second token task while one is pending.
     */
    private boolean taskIsRunning = false;

    public SigningHelper(Context context) {
        this.context = context;
        mGoogleApiClient = new GoogleApiClient.Builder(this.context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(new Scope("https://www.googleapis.com/auth/plus.profile.emails.read"))
                .build();
    }

    public static void init(Context ctx) {
        if (instance == null) {
            instance = new SigningHelper(ctx);
        }
    }

    public static SigningHelper getInstance() {
        return instance;
    }

    /**
     * The listener is kept until onSignedIn or onSignInEnded clears it; SignIn is started as a new
     * task because context need not be an Activity.
     */
    public void signIn(OnSignedInListener listener) {
        this.listener = listener;
        Intent i = new Intent(context, SignIn.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public void onSignedIn(String userId, String email) {
        User u = DatabaseManager.getInstance().getUser();
        // Example: with stored user "a", a sign-in as "b" deletes "a" and stores "b" with the
        // given email, while signing in again as "a" leaves the row unchanged.
        if (u == null || !u.getUserId().equals(userId)) {
            if (u != null)
                DatabaseManager.getInstance().deleteUser();
            User u1 = new User();
            u1.setUserId(userId);
            u1.setEmail(email);
            DatabaseManager.getInstance().AddUser(u1);
        }
        if (listener != null) {
            listener.onSignedIn(userId, email);
        }
        listener = null;
    }

    /**
     * The sign-in screen closed: a listener that it did not notify is dropped.
     */
    public void onSignInEnded() {
        listener = null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (requestDisconnection) {
            requestDisconnection = false;
            // The default account is cleared before disconnecting. The reconnect that follows
            // lands in the else branch, because the flag is already false.
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        } else {

            requestSignIn = false;

            if (!taskIsRunning) {
                new AsyncConnectWithGoogle(context, mGoogleApiClient, new AsyncConnectWithGoogle.IAsyncResult() {
                    @Override
                    public void onConnect(String result) {
                        callExternalLogon(ExternalTokenManager.Provider.Google, result);
                        taskIsRunning = false;
                    }

                    @Override
                    public void onManagedError(Intent intent) {
                        // A recoverable token error is shown from the sign-in activity when there
                        // is one, so its result comes back with RC_SIGN_IN; otherwise the intent
                        // is started as a new task from the context.
                        if (signInActivity != null)
                            signInActivity.startActivityForResult(intent, RC_SIGN_IN);
                        else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        taskIsRunning = false;
                    }
                }).execute();
                // Set after execute on the UI thread; the task's callbacks clear it again.
                taskIsRunning = true;
            }
        }
    }


    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once whenever the connection is suspended.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (!mIntentInProgress) {
            mConnectionResult = connectionResult;
            // A stored Google token whose reconnect fails is treated as stale, so the local user
            // and token are deleted.
            if (checkExternalToken) {
                DatabaseManager.getInstance().deleteUser();
                DatabaseManager.getInstance().deleteToken();
                checkExternalToken = false;
            }
            // Only an explicit sign-in request opens the resolution flow; a failure of the
            // background reconnect from onStart does not.
            if (requestSignIn) {
                resolveSignInError();
            }
        }
    }

    /**
     * Remembers the visible activity for later resolution intents and reconnects only when the
     * stored token is from Google, to check it.
     */
    public void onStart(Activity current) {
        signInActivity = current;
        Token t = DatabaseManager.getInstance().getToken();
        if (t != null && t.getProvider()!= null && t.getProvider().equals(ExternalTokenManager.Provider.Google.toString())) {
            checkExternalToken = true;
            mGoogleApiClient.connect();
        }
    }

    public void onStop() {
        if (mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

    public void connectWithGoogle() {
        if (!mGoogleApiClient.isConnecting())
            mGoogleApiClient.connect();
    }

    IAsyncUserLogOnListener externalLogOnCallback;

    /**
     * An idle client connects, and the outcome arrives in onConnected or onConnectionFailed. A
     * connected client goes to resolveSignInError, which reuses the last stored failure and does
     * nothing when there is none. While the client is connecting, the pending callback handles the
     * request.
     */
    public void connectWithGoogle(final Activity current, IAsyncUserLogOnListener callback, View loadingView) {
        this.loadingView = loadingView;
        requestSignIn = true;
        mIntentInProgress = false;

        signInActivity = current;
        externalLogOnCallback = callback;

        if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting())
            mGoogleApiClient.connect();
        else if (!mGoogleApiClient.isConnecting()) {
            resolveSignInError();
        }

    }

    private void connectWithFacebook(Activity current, IAsyncUserLogOnListener callback) {
        signInActivity = current;
        externalLogOnCallback = callback;

        Session session = Session.getActiveSession();
        // A session that is neither opened nor closed is opened for reading with the listed
        // permissions; otherwise openActiveSession is called with the login UI allowed, and both
        // report to statusCallback.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(signInActivity)
                    .setPermissions(Arrays.asList("public_profile,email"))
                    .setCallback(statusCallback));
        } else {
            Session.openActiveSession(signInActivity, true, statusCallback);
        }
    }

    public void disconnect() {
        // Only the provider of the stored token is signed out, and the token row is deleted
        // whenever one exists.
        Token t = DatabaseManager.getInstance().getToken();
        if (t != null) {
            Log.d("Sigoout", "delete token " + t.getProvider());
            if (ExternalTokenManager.Provider.Facebook.toString().equals(t.getProvider())) {
                Session session = Session.getActiveSession();
                if (session != null)
                    session.closeAndClearTokenInformation();
            } else if (ExternalTokenManager.Provider.Google.toString().equals(t.getProvider())) {
                if (mGoogleApiClient.isConnected()) {
                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                } else {
                    // Deferred: after the connect below, onConnected sees this flag and clears the
                    // account then.
                    requestDisconnection = true;
                }
                mGoogleApiClient.connect();
            }
            DatabaseManager.getInstance().deleteToken();
        }
    }

    private void resolveSignInError() {
        // Without a stored failure that carries a resolution, nothing happens.
        if (mConnectionResult != null && mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                signInActivity.startIntentSenderForResult(mConnectionResult.getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution can't be sent, the flag is reset and the client tries to
                // connect again.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    private void callExternalLogon(ExternalTokenManager.Provider provider, String accessToken) {
        // The callback given to connectWithGoogle or connectWithFacebook takes priority. Without
        // one, the result string is stored as both user ID and email through onSignedIn.
        ExternalTokenManager ext = new ExternalTokenManager(externalLogOnCallback == null ? new IAsyncUserLogOnListener() {
            @Override
            public void OnResultReady(String res) {
                onSignedIn(res, res);
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
            }
        } : externalLogOnCallback, new IAsyncExceptionListener() {
            @Override
            public void ExceptionCaught(APIException exception) {
                exception.printStackTrace();
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
            }
        });
        // The loading view is shown before sending; the default success listener and the error
        // listener hide it again.
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);

        ext.send(provider, accessToken);
    }

    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state,
                         Exception exception) {
            if (state.isOpened()) {
                // An opened session sends its Facebook access token to the same external logon
                // that Google uses.
                callExternalLogon(ExternalTokenManager.Provider.Facebook, session.getAccessToken());
            } else if (state.isClosed()) {
                Log.i("Signin", "Logged out...");
            }
        }
    }

    public void forceSignIn(final IAsyncUserLogOnListener sub_listener) {
        // Acts only when the fixedUser resource flag is set and no user is stored. The login and
        // password resources then create a token, and the returned string becomes both user ID and
        // email.
        if (context.getResources().getBoolean(R.bool.fixedUser)) {
            User u = DatabaseManager.getInstance().getUser();
            if (u == null) {
                String login = context.getResources().getString(R.string.login);
                String password = context.getResources().getString(R.string.password);
                TokenManager manager = new TokenManager(new IAsyncUserLogOnListener() {
                    @Override
                    public void OnResultReady(String res) {
                        User u = new User();
                        u.setUserId(res);
                        u.setEmail(res);
                        DatabaseManager.getInstance().AddUser(u);

                        if (sub_listener != null) {
                            sub_listener.OnResultReady(res);
                        }
                    }
                }, new IAsyncExceptionListener() {
                    @Override
                    public void ExceptionCaught(APIException exception) {

                    }
                });
                // On an error nothing is stored and sub_listener is not called.
                manager.createToken(login, password);
            }

        }
    }

    public interface OnSignedInListener {
        public void onSignedIn(String userID, String email);
    }
}
