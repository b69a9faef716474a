/*
 * Shows a dismissible bubble about the cloud connection, with its visibility set by a stored
 * preference and a boolean resource. initView reads the preference and finds the child views.
 * bindView then picks the label text from the signed-in flag and the background from the tab flag,
 * and configure updates both flags and rebinds. Tapping the close icon stores the preference as
 * false.
 */
package com.peltevio.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.ui.game.CustomRelativeLayout;

/**
 * Implement a custom widget that show the info of cloud connection
 *
 */
public class CloudBubble extends CustomRelativeLayout implements View.OnClickListener {

	private ImageView ivClose;

	private RelativeLayout rlRoot;
	private TextView tvCloudBubbleLabel1;
	private TextView tvCloudBubbleLabel2;

	private SharedPreferences defaultSharedPreferences;
	
	//by default the cloudbubble is hidden
	private boolean isVisible = false;
	
	/**
	 * Both flags are set only through configure and are read by bindView.
	 */
	private boolean isAuthenticated = false;
	private boolean hasPrivateTabVisible = false;

	public CloudBubble(Context context) {
		super(context);
	}

	public CloudBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CloudBubble(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayout() {
		return R.layout.widget_cloud_bubble;
	}

	@Override
	protected void initView() {
		defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		isVisible = defaultSharedPreferences.getBoolean("prefShowCloudBubble", true); //by default show the cloud bubble if not set differently 
        if (isVisible) setVisibility(View.VISIBLE);
        else setVisibility(View.GONE);
		rlRoot = (RelativeLayout)findViewById(R.id.rlRoot);
		tvCloudBubbleLabel1 = (TextView)findViewById(R.id.tvCloudBubbleLabel1);
		tvCloudBubbleLabel2 = (TextView)findViewById(R.id.tvCloudBubbleLabel2);
		ivClose = (ImageView)findViewById(R.id.ivClose);
	}

	@Override
	protected void bindView() {
		// When the fixedUser resource is true, the bubble is hidden and no text, background or
		// click listener is set.
		if (getResources().getBoolean(R.bool.fixedUser)) {
			hide(false);
		} else {
			// show makes the bubble visible only if the preference allowed it, so a dismissed
			// bubble stays gone.
			show(false);
			//Configure text
			if (isAuthenticated) {
				tvCloudBubbleLabel1.setText(R.string.cloud_bubble_signed_label1);
				tvCloudBubbleLabel2.setText(R.string.cloud_bubble_signed_label2);
			} else {
				tvCloudBubbleLabel1.setText(getContext().getString(R.string.cloud_bubble_unsigned_label1, getContext().getString(R.string.app_name)));
				tvCloudBubbleLabel2.setText(R.string.cloud_bubble_unsigned_label2);
			}
			//Configure height
			if (hasPrivateTabVisible) {
				rlRoot.setBackgroundResource(R.drawable.cloud_bubble_4_tabs);
			} else {
				rlRoot.setBackgroundResource(R.drawable.cloud_bubble_3_tabs);
			}
			ivClose.setOnClickListener(this);
		}
	}

	/**
	 * bindView uses the views found in initView, so initView must have run before this is called.
	 */
	public void configure(boolean isAuthenticated, boolean hasPrivateTabVisible) {
		this.isAuthenticated = isAuthenticated;
		this.hasPrivateTabVisible = hasPrivateTabVisible;
		bindView();
	}

	/**
	 * withAnimation is not read here or in hide; visibility changes at once.
	 */
	public void show(boolean withAnimation) {
		if (isVisible) {
			setVisibility(View.VISIBLE);
		}
	}

	public void hide(boolean withAnimation) {
		setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		// commit writes the value synchronously, so a bubble created later reads false in initView
		// and starts hidden.
		defaultSharedPreferences.edit().putBoolean("prefShowCloudBubble", false).commit();
		setVisibility(View.GONE);
	}

}
