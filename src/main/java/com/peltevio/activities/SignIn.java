/*
 * Sign-in screen offering email/password login, Facebook and Google sign-in, password reset and a
 * route to the sign-up screen. When the fixedUser resource flag is set, no UI is shown: if no user
 * is stored, it requests a token with credentials from string resources and stores the returned
 * value as the user, then finishes. Otherwise email logins report back through OnResultReady or
 * ExceptionCaught, and social logins through externalLogOnCallback. Each success returns userId
 * and email as the activity result, set on the parent activity when there is one, and finishes.
 * onActivityResult relays to the Facebook helper, adopts a user created by sign-up and resumes
 * Google connection.
 */
package com.peltevio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.common.ConnectionResult;
import com.peltevio.R;
import com.peltevio.api.eventlisteners.IAsyncUserResetPasswordListener;
import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.ExternalTokenManager;
import com.peltevio.api2.TokenManager;
import com.peltevio.api2.UserResetPassword;
import com.peltevio.api2.listeners.IAsyncUserLogOnListener;
import com.peltevio.db.DatabaseManager;
import com.peltevio.helpers.SigningHelper;
import com.peltevio.models.User;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.StringUtils;
import com.peltevio.utilities.utils.ViewUtilities;

import java.util.Arrays;

public class SignIn extends Activity implements IAsyncUserLogOnListener,
		IAsyncExceptionListener, IAsyncUserResetPasswordListener {

	private Button bSignIn;
	private Button bSignUp;
	private TextView tvSignIn;
	private TextView tvEmail;
	private EditText etEmail;
	private TextView tvPassword;
	private TextView tvForgotPassword;
	private EditText etPassword;
	private TextView tvCreateAccountLine1;
	private TextView tvCreateAccountLine2;
	private ImageView tvSeparator;
	private ImageView tvAppLogo;
	private TextView tvFooterText;
	private Typeface tf;
	private ProgressBar progressBar1;
	/**
	 * Captured when login is submitted, so OnResultReady returns the address that was sent, not
	 * what the field holds later.
	 */
	String email;
	/**
	 * Holds the forgot-password dialog so its editor action listener can dismiss it; showMessage
	 * uses its own local dialog instead.
	 */
	AlertDialog alert;
	private UiLifecycleHelper uiHelper;
    /**
     * Routes every Facebook session change to onSessionStateChange; the same callback is given to
     * uiHelper and to the open requests.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
	RelativeLayout loadingView;

    private Button authButton;
	
	private boolean mSignInClicked;

	private ConnectionResult mConnectionResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getResources().getBoolean(R.bool.fixedUser)) {
			User u = DatabaseManager.getInstance().getUser();
			if (u == null) {
				String login = getResources().getString(R.string.login);
				String password = getResources().getString(R.string.password);
				TokenManager manager = new TokenManager(
						new IAsyncUserLogOnListener() {

							@Override
							public void OnResultReady(String result) {
								// In fixed-user mode the token result is stored as both user id
								// and email.
								User u = new User();
								u.setUserId(result);
								u.setEmail(result);
								DatabaseManager.getInstance().AddUser(u);

							}
						}, new IAsyncExceptionListener() {

							@Override
							public void ExceptionCaught(APIException exception) {
								
							}
						});
				manager.createToken(login, password);
			}
			// Finishes at once without waiting, so the token callback may store the user after
			// this activity is gone.
			finish();

		} else {
			// uiHelper exists only in this branch, which is the one that shows the UI and can
			// receive activity results.
			uiHelper = new UiLifecycleHelper(this, statusCallback);
			uiHelper.onCreate(savedInstanceState);
			setContentView(R.layout.activity_sign_in);
			tf = Typeface.createFromAsset(getAssets(), "fonts/ARLRDBD.TTF");

			initViewItems();
		}

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.getInstance().enterScreen(getString(R.string.path_analytics_sign_in));
	}
	

	private void initViewItems() {
		// Find the view items
		tvSignIn = (TextView) findViewById(R.id.tvSignIn);
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		etEmail = (EditText) findViewById(R.id.etEmail);
		tvPassword = (TextView) findViewById(R.id.tvPassword);
		tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
		etPassword = (EditText) findViewById(R.id.etPassword);
		bSignIn = (Button) findViewById(R.id.bSignIn);
		tvCreateAccountLine1 = (TextView) findViewById(R.id.tvCreateAccountLine1);
		tvCreateAccountLine2 = (TextView) findViewById(R.id.tvCreateAccountLine2);
		bSignUp = (Button) findViewById(R.id.bSignUp);
		tvSeparator = (ImageView) findViewById(R.id.tvSeparator);
		tvAppLogo = (ImageView) findViewById(R.id.tvAppLogo);
		tvFooterText = (TextView) findViewById(R.id.tvFooterText);
		
		// White-flag builds hide the separator, logo, footer and the whole social sign-in block.
		if (MainTabs.isWhiteFlag){
			tvSeparator.setVisibility(View.GONE);
			tvAppLogo.setVisibility(View.GONE);
			tvFooterText.setVisibility(View.GONE);
			
			findViewById(R.id.ssoLayout).setVisibility(View.GONE);
			
		}else{
			tvSeparator.setVisibility(View.VISIBLE);
			tvAppLogo.setVisibility(View.VISIBLE);
			tvFooterText.setVisibility(View.VISIBLE);
		}

		// Init header
		initTItleBar();

		// Set the font to the items
		tvSignIn.setTypeface(tf);
		tvEmail.setTypeface(tf);
		tvPassword.setTypeface(tf);
		tvForgotPassword.setTypeface(tf);
		bSignIn.setTypeface(tf);
		tvCreateAccountLine1.setTypeface(tf);
		tvCreateAccountLine2.setTypeface(tf);
		bSignUp.setTypeface(tf);
		Typeface arial = Typeface.createFromAsset(getAssets(),
				"fonts/arial.ttf");
		etEmail.setTypeface(arial, 0);
		etPassword.setTypeface(arial, 0);
		ViewUtilities.ItalicizeHint(etEmail);
		ViewUtilities.ItalicizeHint(etPassword);

		// Sign in button
		bSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkConstraint shows its own dialog when a field is blank, so nothing more is
				// needed on failure.
				if (checkConstraint())
					callUserLogOn();
			}
		});

		// Sign up button
		final SignIn signIn = this;
		bSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(signIn, SignUp.class);
				// The sign-up result comes back through onActivityResult under
				// Settings.REQUEST_CODE.
				startActivityForResult(i, Settings.REQUEST_CODE);
			}
		});

		// password action listener - Press Done
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE)
					if (checkConstraint())
						callUserLogOn();
				// Returns false even after handling Done, so the action is not reported as
				// consumed.
				return false;
			}
		});

		etEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Sign-up is styled active only while the email field is empty, the reverse of the
				// sign-in button below.
				if (StringUtils.isEmpty(etEmail.getText().toString())) {
					// Active
					bSignUp.setBackgroundResource(R.drawable.model_signing_signup);
					bSignUp.setTextColor(getResources().getColor(
							R.color.signin_active_button_color));
				} else {
					// Inactive
					bSignUp.setBackgroundResource(R.drawable.model_signing_submit);
					bSignUp.setTextColor(getResources().getColor(
							R.color.signin_inactive_button_color));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		etPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Styling only: the sign-in button stays clickable with an empty password, and
				// checkConstraint then rejects the attempt.
				if (StringUtils.isEmpty(etPassword.getText().toString())) {
					// Inactive
					bSignIn.setBackgroundResource(R.drawable.model_signing_submit);
					bSignIn.setTextColor(getResources().getColor(
							R.color.signin_inactive_button_color));
				} else {
					// Active
					bSignIn.setBackgroundResource(R.drawable.model_signing_signup);
					bSignIn.setTextColor(getResources().getColor(
							R.color.signin_active_button_color));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Forgot password button
		tvForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputDialog(R.string.action_forgot_password,
						R.string.dialog_reset_password_message);
			}
		});
		
		
		loadingView = (RelativeLayout) findViewById(R.id.loadingView);
		//facebook
		 authButton = (Button) findViewById(R.id.authButton);
		authButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onClickLogin();
			}
		});
		authButton.requestFocus();
		
		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Google sign-in is given externalLogOnCallback, so it shares the same success
				// path as Facebook.
				SigningHelper.getInstance().connectWithGoogle(SignIn.this, externalLogOnCallback,progressBar1);
			}
		});
		
	}


    /**
     * If the active session is neither opened nor closed, it is opened for reading with only
     * public_profile; otherwise the SDK is asked to open a new active session with UI allowed.
     * Either way statusCallback receives the outcome.
     */
    private void onClickLogin() {
        Session session = Session.getActiveSession();
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this)
                    .setPermissions(Arrays.asList("public_profile"))
                    .setCallback(statusCallback));
        } else {
            Session.openActiveSession(this, true, statusCallback);
        }
    }
	private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }

    }
	 public void onConnectionFailed(ConnectionResult result) {
	
	 }	 

	 
	 /**
	  * Success path for Facebook and Google: the result is used as both user id and email. A
	  * failure inside SigningHelper.onSignedIn is swallowed, so the result is still returned and
	  * the screen still closes.
	  */
	 IAsyncUserLogOnListener  externalLogOnCallback = new IAsyncUserLogOnListener() {
			@Override
			public void OnResultReady(String result) {

				loadingView.setVisibility(View.GONE);

				Intent intent = new Intent();

				intent.putExtra("userId", result);
				intent.putExtra("email", result);

				try {
					SigningHelper.getInstance().onSignedIn(result, result);
				} catch (Exception ex) {
				}
				// When this activity runs inside a parent, the result is set on the parent instead
				// of on this activity.
				if (getParent() == null)
					SignIn.this.setResult(Settings.RESULT_OK, intent);
				else
					getParent().setResult(Settings.RESULT_OK, intent);

				finish();
			}

		};	 

	
	 /**
	  * Exchanges the provider's access token through ExternalTokenManager; success reaches
	  * externalLogOnCallback, and the spinner is shown once the request has been sent.
	  */
	 private void callExternalLogon(ExternalTokenManager.Provider provider,String accessToken)
	 	{
	 		ExternalTokenManager ext= new ExternalTokenManager(externalLogOnCallback,SignIn.this);
	 		ext.send(provider, accessToken);
	 		progressBar1.setVisibility(View.VISIBLE);		 
	 	}
	 
	 private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		 // Only an opened session starts the token exchange; a closed one is just logged, and
		 // other states are ignored.
		 if (state.isOpened()) {
			 callExternalLogon(ExternalTokenManager.Provider.Facebook,session.getAccessToken());
	        } else if (state.isClosed()) {
	           Log.i("Signin", "Logged out...");
	        }		
	}	
	 
	/**
	 * Also hides the progress bar, which the request methods show and the result handlers hide
	 * again. The up button is optional in the layout, hence the null check.
	 */
	private void initTItleBar() {
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar1.setVisibility(View.GONE);
		TextView tvTitleBarText = (TextView) findViewById(R.id.tvTitleBarText);
		tvTitleBarText.setText(getString(R.string.welcome, getString(R.string.short_app_name)));
		
		ImageButton ibUp = (ImageButton) findViewById(R.id.ibUp);

		if (ibUp != null) {
			ibUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SignIn.this.onBackPressed();
				}
			});
		}
	}

	/**
	 * Whitespace-only input counts as empty, and email is checked first so only one dialog
	 * appears: with both fields empty, just the email message shows.
	 */
	private boolean checkConstraint() {
		if (etEmail.getText().toString().trim().length() == 0)
			showMessage(R.string.dialog_field_empty_title,
					R.string.dialog_empty_email_message);
		else if (etPassword.getText().toString().trim().length() == 0)
			showMessage(R.string.dialog_field_empty_title,
					R.string.dialog_empty_password_message);
		else
			return true;
		return false;
	}

	/**
	 * A zero resource id skips the title or the message, so either can be left out.
	 */
	private void showMessage(int title, int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title != 0)
			builder.setTitle(title);

		if (message != 0) {
			builder.setMessage(message);
		}
		builder.setNegativeButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds the reset prompt. Both the OK button and the keyboard action submit the typed
	 * address; the editor listener dismisses through the alert field, which is assigned below
	 * before the dialog is shown.
	 */
	private void showInputDialog(int title, int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		builder.setView(input);
		// Combines the text class with the email variation so the keyboard suits an address.
		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
				| InputType.TYPE_CLASS_TEXT);
    	input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				submitForgotPassword(input.getText().toString());
				alert.dismiss();
				return false;
			}
		});

		if (title != 0)
			builder.setTitle(title);

		if (message != 0) {
			builder.setMessage(message);
		}

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String mail = input.getText().toString();
						submitForgotPassword(mail);

					}
				})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						}).setCancelable(true);

		alert = builder.create();
		alert.show();
	}

	private void submitForgotPassword(String mail ) {
		// A blank or malformed address is dropped with no request and no message. The check runs
		// on the untrimmed text, so leading or trailing spaces fail it.
		if (mail.trim().length() > 0) {
			if (mail.matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {
				callUserResetPassword(mail);
			}
		}
	}
	
	/**
	 * Uses this activity as both result and exception listener, so the outcome arrives in
	 * OnResultReady or ExceptionCaught.
	 */
	private void callUserLogOn() {
		progressBar1.setVisibility(View.VISIBLE);
		TokenManager api = new TokenManager(this, this);
		email = etEmail.getText().toString();
		api.createToken(email, etPassword.getText().toString());
	}

	private void callUserResetPassword(String email) {
		progressBar1.setVisibility(View.VISIBLE);		
		// A reset exception shows the error dialog and hides the spinner here; a normal reply goes
		// to OnUserResetPasswordReady.
		UserResetPassword api = new UserResetPassword(this, new IAsyncExceptionListener() {			
			@Override
			public void ExceptionCaught(APIException exception) {
	            showMessage(R.string.dialog_password_reset_error_title, R.string.dialog_password_reset_error_message);	    
	            progressBar1.setVisibility(View.GONE);	
			}
		});	
		api.send(email);
	}

	@Override
	public void OnResultReady(String result) {
		// If this is a false login show dialog
		if (result.equals("0"))
			showMessage(R.string.dialog_login_failed_title,
					R.string.dialog_login_failed_message);
		// If this is inactive user show dialog of user still not aporoved
		else if (result.equals("1"))
			showMessage(R.string.dialog_inactive_user_title,
					R.string.dialog_inactive_user_message);
		else if (result.equals("2"))
			showMessage(R.string.dialog_email_not_verified_title,
					R.string.dialog_email_not_verified_message);
		else {
			Intent intent = new Intent();
			intent.putExtra("userId", result);
			intent.putExtra("email", email);
			try {
				// Swallowing errors here keeps a helper failure from blocking the returned result.
				SigningHelper.getInstance().onSignedIn(result, email);
			} catch (Exception ex) {
			}
			if (getParent() == null)
				setResult(Settings.RESULT_OK, intent);
			else
				getParent().setResult(Settings.RESULT_OK, intent);

			finish();
		}
		// Runs on every path, including after finish on success.
		progressBar1.setVisibility(View.GONE);
	}
	
	@Override
	public void OnUserResetPasswordReady(String result) {
		// Only the reply "3" counts as success; every other string shows the error dialog.
		if (result.equals("3"))
			showMessage(R.string.dialog_password_reset_success_title,
					R.string.dialog_password_reset_success_message);
		else
			showMessage(R.string.dialog_password_reset_error_title,
					R.string.dialog_password_reset_error_message);
		progressBar1.setVisibility(View.GONE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Facebook helper sees every result first so that a pending session can complete.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		// A successful sign-up stores the returned user locally, forwards the same intent as this
		// screen's result and finishes.
		if (resultCode == Settings.RESULT_OK && requestCode == Settings.REQUEST_CODE) {
			if (data.hasExtra("userId")) {
				User u = new User();
				u.setUserId(data.getExtras().getString("userId"));
				u.setEmail(data.getExtras().getString("email"));
				DatabaseManager.getInstance().AddUser(u);
			}
			if (getParent() == null)
				setResult(Settings.RESULT_OK, data);
			else
				getParent().setResult(Settings.RESULT_OK, data);

			finish();
		}
		
		// Check for Google related result
		if (requestCode == SigningHelper.RC_SIGN_IN) {
			SigningHelper.getInstance().connectWithGoogle();
		}
	}

	@Override
	public void ExceptionCaught(APIException exception) {
		// Only the invalid_grant and locked_user messages get a dialog; other errors just clear
		// the progress indicators.
		if(exception.getMessage().equals("invalid_grant"))
			showMessage(R.string.dialog_login_failed_title,
					R.string.dialog_login_failed_message);

		else if(exception.getMessage().equals("locked_user"))
			showMessage(R.string.dialog_inactive_user_title,
					R.string.dialog_inactive_user_message);

		// Posted with runOnUiThread so the views are changed on the main thread, whichever thread
		// delivered the exception.
		runOnUiThread(new Runnable() {
			public void run() {
				progressBar1.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// SigningHelper is told sign-in ended only when the activity is really finishing, not when
		// it is merely stopped in the background.
		if (isFinishing())
			SigningHelper.getInstance().onSignInEnded();
	}		
	
}
