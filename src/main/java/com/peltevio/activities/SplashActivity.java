/*
 * Splash screen that sets up the database, starts a reference-places fetch and, after a fixed
 * delay, opens MainTabs and closes itself. When the fixedUser resource flag is on and no user is
 * stored yet, it logs on with a login and password taken from resources and saves a user built
 * from the returned value. onDestroy clears the Handler's pending callbacks, so neither the fetch
 * nor the delayed launch runs after the activity is gone.
 */
package com.peltevio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.peltevio.R;
import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.ReferencePlaces;
import com.peltevio.api2.TokenManager;
import com.peltevio.api2.listeners.IAsyncUserLogOnListener;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.User;

public class SplashActivity extends Activity {

	/**
	 * Delay in milliseconds before MainTabs opens, here five seconds.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 5000;

	private Handler h;

	@Override
	protected void onDestroy() {
		if (h != null) {
			h.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		SystemClock.elapsedRealtime();
		DatabaseManager.init(getApplicationContext());
		setContentView(R.layout.splashscreen);
		h = new Handler();
		// Posted to this Handler's looper rather than called directly, so the fetch runs after
		// onCreate returns.
		h.post(new Runnable() {
			
			@Override
			public void run() {
				ReferencePlaces rp = new ReferencePlaces();
				rp.get();
				
			}
		});
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				/* Start the main tabs activity and close the splash screen. */
				Intent mainIntent = new Intent(SplashActivity.this, MainTabs.class);
				SplashActivity.this.startActivity(mainIntent);
				SplashActivity.this.finish();
			}
		}, SPLASH_DISPLAY_LENGHT);
		
		if (getResources().getBoolean(R.bool.fixedUser)){
			User u = DatabaseManager.getInstance().getUser();
			if (u == null){
				String login = getResources().getString(R.string.login);
				String password = getResources().getString(R.string.password);
				TokenManager manager = new TokenManager(new IAsyncUserLogOnListener() { 
					@Override
					public void OnResultReady(String res) {
						User u = new User();
						// The returned value is stored as both the user id and the email.
						u.setUserId(res);
						u.setEmail(res);
						DatabaseManager.getInstance().AddUser(u);

					}
				}, new IAsyncExceptionListener() {

					@Override
					public void ExceptionCaught(APIException exception) {
					}
				});
				manager.createToken(login, password);
			}
		}
	}
}
