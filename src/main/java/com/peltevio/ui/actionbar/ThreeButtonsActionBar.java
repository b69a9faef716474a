/*
 * Tour-page title bar with a map button on the left and stop navigation on the other two buttons,
 * under the tour title. bindView enables the navigation buttons from the current stop and wires
 * their clicks to goToStop on the WithMenuDrawerActivity, logging each step through
 * AnalyticsHelper.
 */
package com.peltevio.ui.actionbar;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.ui.actionbar.ActionBarViewHolder.CurrentActiveButtonEnum;
import com.peltevio.utilities.analytics.AnalyticsHelper;

public class ThreeButtonsActionBar extends AbstractActionBar {

	private TextView tvTitleBarText;

	private ImageButton ibLeftButton;
	
	private ImageButton ibNext;
	private ImageButton ibPrev;
	
	public ThreeButtonsActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ThreeButtonsActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThreeButtonsActionBar(Context context) {
		super(context);
	}
	
	@Override
	protected int getLayout() {
		return R.layout.titlebar_tourpages_three_buttons;
	}

	@Override
	protected void initView() {
		tvTitleBarText = (TextView)findViewById(R.id.tvTitleBarText);
		// The right button is next and the center button is previous.
		ibNext = (ImageButton)findViewById(R.id.ibRightButton);
		ibPrev = (ImageButton)findViewById(R.id.ibCenterButton);
		ibLeftButton = (ImageButton)findViewById(R.id.ibLeftButton);
		
		tvTitleBarText.setTypeface(getRoundedTypeface());
	}
	
	@Override
	protected void bindView() {
		if(currentActiveButton != null) {
			switch (currentActiveButton) {
				case Map:
					ibLeftButton.setSelected(true);
					break;
			}
		}

		// Without a stop, next is enabled and leads to the first stop, while previous is disabled.
		if(getStop() != null){
			ibNext.setEnabled(getStop().hasNextStop());
		}else{
			ibNext.setEnabled(true);
		}

		ibPrev.setEnabled(getStop() != null);


		tvTitleBarText.setText(Html.fromHtml(String.format(getResources().getString(R.string.tour_by_author), "<b>" + getTour().getName() + "</b>", TextUtils.htmlEncode(String.valueOf(getTour().getAuthorDisplayName())))));
		
		ibNext.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				if(getStop() != null){
					if(getStop().hasNextStop()){
						AnalyticsHelper.getInstance().openStopFromPrevious(getStop().getNextStop());
						// Stop orders map directly to goToStop indexes: from order 2, next goes to
						// 3 and previous to 1.
						getWithMenuDrawerActivity().goToStop(getStop().getStopOrder()+1);
					}
				}else{
					// With no stop, the first entry of the tour's stop list is logged and index 1
					// is opened.
					AnalyticsHelper.getInstance().openStopFromPrevious(getTour().getStops().get(0));
					getWithMenuDrawerActivity().goToStop(1);
				}
			}
		});
			
		ibPrev.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				if(getStop() != null){
					if(getStop().hasPrevStop()){
						AnalyticsHelper.getInstance().openStopFromNext(getStop().getPrevStop());
						getWithMenuDrawerActivity().goToStop(getStop().getStopOrder()-1);
					}else{
						// With no previous stop, the activity goes to index 0.
						getWithMenuDrawerActivity().goToStop(0);
					}
				}
			}
		});
		
		ibLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWithMenuDrawerActivity().reloadContentView(getWithMenuDrawerActivity().getCurrentMapFragment());
			}
		});
		
		// Runs after the click listener above is set, so whatever the activity sets on the button
		// takes effect last. It is skipped when the map is already active.
		if (currentActiveButton != CurrentActiveButtonEnum.Map) {
			getWithMenuDrawerActivity().configureMapButton(ibLeftButton);
		}
		
	}
}
