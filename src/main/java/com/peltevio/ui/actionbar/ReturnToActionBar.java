/*
 * Tour-page title bar that shows the tour title, the current stop number and controls that jump
 * back to the current stop. bindView fills it from the tour and the WithMenuDrawerActivity, and
 * while the bar is attached, stop changes from MediaPlayerManager refresh the number. The right
 * button and the return-to-current image share one click handler that calls goToStop with the
 * activity's current stop index.
 */
package com.peltevio.ui.actionbar;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.Stop;
import com.peltevio.ui.actionbar.ActionBarViewHolder.CurrentActiveButtonEnum;
import com.peltevio.ui.mediaplayer.MediaPlayerManager;
import com.peltevio.ui.mediaplayer.OnStopChangedListener;

public class ReturnToActionBar extends AbstractActionBar implements View.OnClickListener, OnStopChangedListener {

	private TextView tvTitleBarText;
	private ImageButton ibLeftButton;
	private ImageButton ibRightButton;
	private TextView tvCurrentStop;
	private ImageView ivReturnToCurrent;
	
	
	public ReturnToActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ReturnToActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReturnToActionBar(Context context) {
		super(context);
	}
	
	@Override
	protected int getLayout() {
		return R.layout.titlebar_tourpages_return_to;
	}

	@Override
	protected void initView() {
		tvTitleBarText = (TextView)findViewById(R.id.tvTitleBarText);
		ibLeftButton = (ImageButton)findViewById(R.id.ibLeftButton);
		ibRightButton = (ImageButton)findViewById(R.id.ibRightButton);
		tvCurrentStop = (TextView)findViewById(R.id.tvCurrentStop);
		ivReturnToCurrent = (ImageView)findViewById(R.id.ivReturnToCurrent);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered with MediaPlayerManager while shown, so the stop number follows stop changes
		// from the player, and a bar that its holder replaced is let go.
		MediaPlayerManager.getInstance().addOnStopChangedListener(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		MediaPlayerManager.getInstance().removeOnStopChangedListener(this);
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void bindView() {
		// Only Map changes anything here: it marks the left button selected.
		switch (currentActiveButton) {
		case Map:
			ibLeftButton.setSelected(true);
			break;
		}
		
		
		// The tour name is wrapped in bold tags and the author name is HTML-encoded before
		// Html.fromHtml parses the formatted string; String.valueOf turns a null author into the
		// text null.
		tvTitleBarText.setText(Html.fromHtml(String.format(getResources().getString(R.string.tour_by_author), "<b>" + getTour().getName() + "</b>", TextUtils.htmlEncode(String.valueOf(getTour().getAuthorDisplayName())))));
		
		// Index 0 shows no number and swaps the right button icon to info. Any other index is
		// shown as its digits; for example, 3 gives "3".
		if (getWithMenuDrawerActivity().getCurrentStopIndex() == 0) {
			tvCurrentStop.setText("");
			
			ibRightButton.setImageResource(R.drawable.model_tourpages_icon_info);
		} else {
			tvCurrentStop.setText("" + getWithMenuDrawerActivity().getCurrentStopIndex());
		}
		
		ibRightButton.setOnClickListener(this);
		ivReturnToCurrent.setOnClickListener(this);
		
		ibLeftButton.setImageResource(R.drawable.model_tourpages_icon_map_on);
		
		// The map icon is set either way, but the activity configures the button only when the map
		// is not already the active screen.
		if (currentActiveButton != CurrentActiveButtonEnum.Map) {
			getWithMenuDrawerActivity().configureMapButton(ibLeftButton);
		}
		
	}

	@Override
	public void onClick(View view) {
		returnToCurrentStop();
	}

	private void returnToCurrentStop() {
		getWithMenuDrawerActivity().goToStop(getWithMenuDrawerActivity().getCurrentStopIndex());
	}
	
	@Override
	public void onStopChanged(Stop newStop) {

		// newStop is not read; the number comes from the activity's current index at the moment of
		// the callback.
		tvCurrentStop.setText("" + getWithMenuDrawerActivity().getCurrentStopIndex());
	}
}
