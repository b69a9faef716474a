package com.peltevio.activities.basegroup.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.basegroup.BaseActivityGroup;
import com.peltevio.utilities.analytics.AnalyticsHelper;

/**
 * This is a generic activity class used as a base class for all other activities.
 * 
 */
public abstract class BaseActivity extends Activity {

	private ImageButton ibUp;
	private TextView tvTitleBarText;
	private TextView tvTitleBarText2;

	/**
	 * The screen path reported to analytics when the screen is shown.
	 * 
	 * @return the specific screen path
	 */
	public abstract String getScreenPath();

	@Override
	protected final void onStart() {
		super.onStart();

		// report the screen view to analytics
		AnalyticsHelper.getInstance().enterScreen(getScreenPath());

		// back button behavior
		ibUp = (ImageButton) findViewById(R.id.ibUp);
		// Both title bar views are optional, and a layout without one simply skips that part.
		if (ibUp != null) {
			ibUp.setImageResource(getBackButtonResource());
			ibUp.setBackgroundResource(getBackButtonBackgroundResource());
			ibUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		// title behavior
		tvTitleBarText = (TextView) findViewById(R.id.tvTitleBarText);
		if (tvTitleBarText != null) {
			tvTitleBarText.setTypeface(getRoundedTypeface());
			tvTitleBarText.setText(getActivityTitle());
		}
	}

	/**
	 * Gets the parent Group for the current Activity.<br/>
	 * used in order to open child Activities from within the one.
	 * 
	 * @return The parent Activity Group of the current child.
	 */
	protected BaseActivityGroup getParentGroup() {
		// The parent is checked first and then the grandparent, for a child hosted one level
		// deeper. The result is null when neither is a BaseActivityGroup.
		if (getParent() != null && BaseActivityGroup.class.isInstance(getParent())) {
			return (BaseActivityGroup) getParent();
		} else if (getParent() != null && getParent().getParent() != null && BaseActivityGroup.class.isInstance(getParent().getParent())) {
			return (BaseActivityGroup) (BaseActivityGroup) getParent().getParent();
		} else {
			return null;
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// Without a parent group the NullPointerException is swallowed and the intent is not
		// started.
		try {
			BaseActivityGroup parentGroup = this.getParentGroup();
			parentGroup.startActivity(intent);
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// The group decides whether to pop this child or ask before closing.
			BaseActivityGroup parentGroup = this.getParentGroup();
			parentGroup.back();
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// -----------------------------------------------------------------------//
	/**
	 * may be overriden in derived classes for the TitleBar changes.
	 */
	protected int getBackButtonResource() {
		return R.drawable.common_applogo_arrow;
	}

	protected int getBackButtonBackgroundResource() {
		return R.drawable.titlebar_button_background_selector;
	}

	/**
	 * may be overriden in derived classes for the TitleBar changes.
	 */
	protected String getActivityTitle() {
		return "";
	}

	public void setActivityTitle(String activityTitle) {
		// This has no effect until onStart has looked up the title view.
		if (tvTitleBarText != null) {
			tvTitleBarText.setText(activityTitle);
		}
	}

	public Typeface getRoundedTypeface() {
		Typeface t;
		try {
			// The result is null when there is no parent group.
			t = getParentGroup().getRoundedTypeface();
		} catch (NullPointerException e) {
			t = null;
		}
		return t;
	}

	public Typeface getGeorgiaTypeface() {
		Typeface t;
		try {
			t = getParentGroup().getGeorgiaTypeface();
		} catch (NullPointerException e) {
			t = null;
		}
		return t;
	}

	public Typeface getArialTypeface() {
		return Typeface.create("arial", Typeface.NORMAL);
	}
}
