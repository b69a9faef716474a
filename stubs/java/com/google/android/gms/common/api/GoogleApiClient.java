// Stand-in for Google Play services common (not served): connects the APIs it is built with and reports to its
// callbacks on the main thread, as the library does.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private static final int DISCONNECTED = 0;
	private static final int CONNECTING = 1;
	private static final int CONNECTED = 2;

	private final Context context;
	private final List<Api> apis;
	private final List<ConnectionCallbacks> connectionCallbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private int state = DISCONNECTED;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		apis = builder.apis;
		connectionCallbacks = builder.connectionCallbacks;
		failedListeners = builder.failedListeners;
	}

	public void connect() {
		if (state != DISCONNECTED) {
			return;
		}
		state = CONNECTING;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A disconnect() before this runs cancels the attempt.
				if (state != CONNECTING) {
					return;
				}
				int result = ConnectionResult.SUCCESS;
				for (Api api : apis) {
					if (result == ConnectionResult.SUCCESS) {
						result = api.connect(context);
					}
				}
				if (result == ConnectionResult.SUCCESS) {
					state = CONNECTED;
					for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
						callbacks.onConnected(null);
					}
				} else {
					state = DISCONNECTED;
					for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
						listener.onConnectionFailed(new ConnectionResult(result, null));
					}
				}
			}
		});
	}

	public void disconnect() {
		state = DISCONNECTED;
	}

	public boolean isConnected() {
		return state == CONNECTED;
	}

	public boolean isConnecting() {
		return state == CONNECTING;
	}

	public static final class Builder {
		private final Context context;
		private final List<Api> apis = new ArrayList<Api>();
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder(Context context, ConnectionCallbacks connectedListener, OnConnectionFailedListener connectionFailedListener) {
			this(context);
			addConnectionCallbacks(connectedListener);
			addOnConnectionFailedListener(connectionFailedListener);
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		/** Scopes are granted along with the account, which the stand-in's sign-in does not ask about. */
		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			connectionCallbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		/**
		 * The library's build() throws IllegalArgumentException when no API was added; here such a
		 * client builds, and its connect() reports SUCCESS because there is no API that could
		 * fail.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
