/*
 * Registration screen that checks a display name, email, password, password confirmation and terms
 * checkbox locally, then posts the registration. When registration succeeds, a token is requested
 * with the same email and password, and this activity listens for it, so its own OnResultReady and
 * ExceptionCaught receive the final outcome. The isApiCalling flag, the disabled sign-up button
 * and the visible progress bar mark a request in flight, and either callback resets all three. On
 * success the user id and email are set as the result, on the parent activity when there is one,
 * and a dialog closes the screen once OK is pressed.
 */
package com.peltevio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.api.eventlisteners.IAsyncUserRegisterListener;
import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.TokenManager;
import com.peltevio.api2.UserRegister;
import com.peltevio.api2.listeners.IAsyncUserLogOnListener;
import com.peltevio.helpers.SigningHelper;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.ViewUtilities;

import java.util.Locale;

public class SignUp extends Activity implements IAsyncUserRegisterListener, IAsyncExceptionListener, IAsyncUserLogOnListener {

	private EditText etDisplayName, etEmail, etPassword, etConfirmPassword;
	private Button bSignUp;
	private CheckBox chkTOS;
	/**
	 * True from the start of callAPI until OnResultReady or ExceptionCaught resets it, so a second
	 * registration cannot start while one is pending.
	 */
	private boolean isApiCalling = false;
	private TextView tvSignUp, tvDisplayName, tvPassword, tvEmail, tvTerms,
			tvConfirmPassword, tvFooterText;
	private ProgressBar progressBar1;
	/**
	 * Rounded typeface loaded in onCreate; it must be loaded before initViewItems runs, because
	 * that method applies it to the labels, checkbox and button.
	 */
	private Typeface tf;
	private ImageView tvSeparator, tvAppLogo;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		tf = Typeface.createFromAsset(getAssets(), "fonts/ARLRDBD.TTF");
		tvSeparator = (ImageView) findViewById(R.id.tvSeparator);
		tvAppLogo = (ImageView) findViewById(R.id.tvAppLogo);
		tvFooterText = (TextView) findViewById(R.id.tvFooterText);
		// When MainTabs.isWhiteFlag is set, the separator, logo and footer are hidden; otherwise
		// all three are shown explicitly.
		if (MainTabs.isWhiteFlag) {
			tvSeparator.setVisibility(View.GONE);
			tvAppLogo.setVisibility(View.GONE);
			tvFooterText.setVisibility(View.GONE);
		} else {
			tvSeparator.setVisibility(View.VISIBLE);
			tvAppLogo.setVisibility(View.VISIBLE);
			tvFooterText.setVisibility(View.VISIBLE);
		}
		initViewItems();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Recorded on every start, including when the user returns from the terms page.
		AnalyticsHelper.getInstance().enterScreen(getString(R.string.path_analytics_sign_up));
	}

	private void initViewItems() {
		tvSignUp = (TextView) findViewById(R.id.tvSignUp);
		tvDisplayName = (TextView) findViewById(R.id.tvDisplayName);
		etDisplayName = (EditText) findViewById(R.id.etDisplayName);
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		etEmail = (EditText) findViewById(R.id.etEmail);
		tvPassword = (TextView) findViewById(R.id.tvPassword);
		etPassword = (EditText) findViewById(R.id.etPassword);
		tvConfirmPassword = (TextView) findViewById(R.id.tvConfirmPassword);
		etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
		chkTOS = (CheckBox) findViewById(R.id.chkTOS);
		bSignUp = (Button) findViewById(R.id.bSignUp);
		tvTerms = (TextView) findViewById(R.id.tvTerms);
		tvSignUp.setTypeface(tf);
		tvDisplayName.setTypeface(tf);
		tvEmail.setTypeface(tf);
		tvPassword.setTypeface(tf);
		tvConfirmPassword.setTypeface(tf);
		chkTOS.setTypeface(tf);
		tvTerms.setTypeface(tf);
		bSignUp.setTypeface(tf);
		Typeface arial = Typeface.createFromAsset(getAssets(),
				"fonts/arial.ttf");
		// Input fields use Arial in normal style, while ViewUtilities.ItalicizeHint handles the
		// styling of their hints.
		etDisplayName.setTypeface(arial, (int) Typeface.NORMAL);
		etEmail.setTypeface(arial, (int) Typeface.NORMAL);
		etPassword.setTypeface(arial, (int) Typeface.NORMAL);
		etConfirmPassword.setTypeface(arial, (int) Typeface.NORMAL);
		ViewUtilities.ItalicizeHint(etDisplayName);
		ViewUtilities.ItalicizeHint(etEmail);
		ViewUtilities.ItalicizeHint(etPassword);
		ViewUtilities.ItalicizeHint(etConfirmPassword);
		bSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkConstraint shows its own dialog on failure, so only a fully valid form
				// reaches callAPI.
				if (checkConstraint())
					callAPI();

			}
		});
		etConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done key on the last field submits the form like the button; returning false
				// still lets the default Done handling run.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				    if (checkConstraint()){
						callAPI();
					}
	            return false;
	        }
		});
		tvTerms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent (getApplicationContext(), WebViewActivity.class);
				// The URL is built by substituting settings_tos_url into the settings_tos format
				// string.
				i.putExtra("intentKeyWebViewURLToOpen", getString(R.string.settings_tos, getString(R.string.settings_tos_url))); 
				startActivity(i);
				
			}
		});
		// Also looks up progressBar1, which callAPI and both callbacks use.
		initTItleBar();
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so at most one dialog is shown;
	 * returns true only when every check passes.
	 */
	private boolean checkConstraint() {
		if (etDisplayName.getText().toString().trim().length() == 0) {
			showMessage(getString(R.string.dialog_field_empty_title),
					getString(R.string.dialog_empty_display_name_message));
			return false;
		}
		if (etEmail.getText().toString().trim().length() == 0) {
			showMessage(getString(R.string.dialog_field_empty_title),
					getString(R.string.dialog_empty_email_message));
			return false;
		}
		// The pattern is matched against the untrimmed text, so an address with leading or
		// trailing spaces gets the invalid-email dialog.
		if (!isValidEmail(etEmail.getText().toString())) {
			showMessage(getString(R.string.dialog_invalid_email_error_title),
					getString(R.string.dialog_invalid_email_error_message));
			return false;
		}
		if (etPassword.getText().toString().trim().length() == 0) {
			showMessage(getString(R.string.dialog_field_empty_title),
					getString(R.string.dialog_empty_password_message));
			return false;
		}
		// Length is counted without trimming: "abc12" has 5 characters and fails here, while a
		// non-blank 6-character password passes even if it contains spaces.
		if (etPassword.getText().toString().length() < 6) {
			showMessage(getString(R.string.dialog_password_format_error_title),
					getString(R.string.dialog_password_format_error_message));
			return false;
		}
		// Exact, case-sensitive comparison with no trimming on either side.
		if (!etPassword.getText().toString()
				.equals(etConfirmPassword.getText().toString())) {
			showMessage(getString(R.string.dialog_password_match_error_title),
					getString(R.string.dialog_password_match_error_message));
			return false;
		}
		if (!chkTOS.isChecked()) {
			showMessage(getString(R.string.dialog_tos_not_accepted_title),
					getString(R.string.dialog_tos_not_accepted_message, getString(R.string.app_name)));
			return false;
		}
		return true;
	}

	/**
	 * method is used for checking valid email id format.
	 * 
	 * @param email
	 * @return boolean true for valid false for invalid
	 */
	boolean isValidEmail(String email) {
		return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	private void showMessage(String title, String message) {
		showMessage(title, message, false);
	}
	
	/**
	 * The only button sits in the negative slot with the OK label. When exitOnOk is true, pressing
	 * it also finishes the activity; cancelling the dialog with Back does not.
	 */
	private void showMessage(String title, String message, final boolean exitOnOk){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (exitOnOk)
							finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Captured when the form is submitted, so OnResultReady reports the address that was
	 * registered even if the field is edited later.
	 */
	String email;

	/**
	 * User Register
	 */
	protected void callAPI() {
		// Disabled before the guard so repeated taps do nothing; only OnResultReady or
		// ExceptionCaught enables it again.
		bSignUp.setEnabled(false);
		if (!isApiCalling) {
			isApiCalling = true;
			progressBar1.setVisibility(View.VISIBLE);
			email = etEmail.getText().toString();
			String password = etPassword.getText().toString();
			// Registration success is handled by this inner listener, not by the activity's
			// OnResultReady. It requests a token with the same credentials, and passing
			// SignUp.this as both listeners sends the token result to OnResultReady and token
			// failures to ExceptionCaught. Registration failures also reach ExceptionCaught
			// through the second constructor argument.
			UserRegister api = new UserRegister(new IAsyncUserRegisterListener() {
				@Override
				public void OnResultReady(String res) {
					TokenManager manager = new TokenManager(SignUp.this, SignUp.this);
					manager.createToken(email, password);
				}
			}, this);
			// Sends the language code of the default locale, such as "en".
			api.post(email, etPassword.getText().toString(), etDisplayName.getText().toString(), Locale.getDefault().getLanguage());
		}
	}

	private void initTItleBar() {
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar1.setVisibility(View.GONE);
		ImageButton ibUp = (ImageButton) findViewById(R.id.ibUp);
		// The layout may not have an up button, hence the null check.
		if (ibUp != null)
			ibUp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
			});

	}

	@Override
	public void OnResultReady(String result) {
		Intent intent = new Intent();
		intent.putExtra("userId", result);
		intent.putExtra("email", email);
		try {
			SigningHelper.getInstance().onSignedIn(result, email);			
		}
		catch (Exception e){
			
		}
		
		// The result goes to the parent activity when there is one, otherwise to this activity.
		if (getParent() == null)
			setResult(Settings.RESULT_OK, intent);
		else
			getParent().setResult(Settings.RESULT_OK, intent);
		// exitOnOk is true here, so pressing OK finishes the screen and returns the result set
		// above.
		showMessage(getString(R.string.dialog_registration_success_title) ,
		getString(R.string.dialog_registration_success_message, getString(R.string.app_name)), true);
		bSignUp.setEnabled(true);
		isApiCalling = false;
		progressBar1.setVisibility(View.GONE);
	}

	@Override
	public void ExceptionCaught(APIException exception) {
		final APIException exception1 = exception;
		// Dialogs and views must be updated on the UI thread, so this work is posted there.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Only a message exactly equal to "duplicate_email_error" gets the email-exists
				// dialog; any other failure, including a failed token request, gets the generic
				// one.
				if (exception1.getMessage()
						.equals("duplicate_email_error")) {
					showMessage(getString(R.string.dialog_email_already_exists_title), getString(R.string.dialog_email_already_exists_message));
				} else {
					showMessage(getString(R.string.dialog_registration_failed_title), getString(R.string.dialog_registration_failed_message));
				}
				progressBar1.setVisibility(View.GONE);
				bSignUp.setEnabled(true);
				isApiCalling = false;

			}
		});

	}

	
}
