/*
 * Settings screen showing the app version, the signed-in user's email, and rows for preferences
 * and for signing in or out. Sign-in state is read from the local database on each onResume. It is
 * also updated from the result extras of a sign-in activity, and cleared through the sign-out
 * callback from the sign row.
 */
package com.peltevio.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.basegroup.base.BaseActivity;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.User;
import com.peltevio.ui.PreferencesSettingsRowView;
import com.peltevio.ui.SignSettingsRowView;

public class Settings extends BaseActivity implements SignSettingsRowView.SignOutListener{


	/**
	 * Request and result codes for the sign-in exchange. RESULT_OK hides Activity.RESULT_OK inside
	 * this class, so onActivityResult compares against 505752, not the platform value.
	 */
	public static int REQUEST_CODE = 508541;
	public static int RESULT_OK = 505752;
	private TextView tvLoggedAs;
	private PreferencesSettingsRowView srSettings;
	private TextView tvVersionCode;
	private SignSettingsRowView signInOutRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// The database manager is initialised here, before onResume reads the user from it.
		DatabaseManager.init(getApplicationContext());
		tvLoggedAs = (TextView) findViewById(R.id.tvLoggedAs);
		tvVersionCode = (TextView) findViewById(R.id.tvVersionCode);
		signInOutRow = (SignSettingsRowView) findViewById(R.id.srSign);
		srSettings =  (PreferencesSettingsRowView) findViewById(R.id.srSettings);
		
		srSettings.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getApplicationContext(), Preferences.class));
			}
		});
		signInOutRow.setListener(this);

		tvLoggedAs.setTypeface(Typeface.create(getRoundedTypeface(),Typeface.BOLD));

		tvVersionCode.setTypeface(Typeface.create(Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Lt.otf"),Typeface.ITALIC));
		PackageInfo pInfo;
		try {
			// The version name comes from the installed package; if the lookup fails, the version
			// text stays unset and the trace is printed.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			tvVersionCode.setText("version "+pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// When the fixedUser resource is set, the sign row is hidden but keeps its space, while
		// the terms row is removed from the layout.
		if(getResources().getBoolean(R.bool.fixedUser))
		{
			findViewById(R.id.llSign).setVisibility(View.INVISIBLE);
			findViewById(R.id.llTerms).setVisibility(View.GONE);
		}
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.settings_title);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// With no stored user, the private-content flag on MainTabs is cleared and the signed-in
		// line is hidden.
		User u = DatabaseManager.getInstance().getUser();
		if(u == null)
		{
			signInOutRow.onUserLoggedOut();
	        MainTabs.userHavePrivate = false;
			tvLoggedAs.setVisibility(View.GONE);
		}
		else
		{
			signInOutRow.onUserLoggedIn();
				
			tvLoggedAs.setVisibility(View.VISIBLE);
			tvLoggedAs.setText(String.format(getString(R.string.UserSgnedAsFormat),u.getEmail()));
		}
		
	}

	@Override
	protected int getBackButtonResource() 
	{
		return R.drawable.common_applogo;
	}

	@Override
	protected int getBackButtonBackgroundResource() 
	{
		return 0;
	}

	@Override
	public void onBackPressed() 
	{
		//do nothing
	}



    @Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK && requestCode == Settings.REQUEST_CODE)
		{
			// Both extras must be present; only the email is shown, and the database is not read
			// here.
			if(data.hasExtra("userId")  && data.hasExtra("email"))
			{
				signInOutRow.onUserLoggedIn();
				
				tvLoggedAs.setVisibility(View.VISIBLE);
				tvLoggedAs.setText(String.format(getString(R.string.UserSgnedAsFormat),data.getExtras().getString("email")));
			}
		}
	}

	@Override
	public void onSignOut() {	
		// Only the signed-in label is changed here.
		tvLoggedAs.setVisibility(View.GONE);
	}



	@Override
	public String getScreenPath() {
		return getString(R.string.path_analytics_settings);
	}

}
