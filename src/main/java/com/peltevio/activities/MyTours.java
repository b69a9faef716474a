/*
 * Hosts the four My Tours tabs (downloaded, cloud, favorites, private) in one tab host, and each
 * tab runs its own child activity. The cloud tab needs a stored user: without one, the host
 * returns to the last non-cloud tab and starts sign-in, then selects the cloud tab again once
 * sign-in succeeds. On each resume the private tab's visibility is checked again. A signed-in user
 * triggers at most one pending private-tours request, whose result shows or hides tab index 3 and
 * is passed on to the private child activity.
 */
package com.peltevio.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.basegroup.MyToursGroup;
import com.peltevio.api.eventlisteners.IAsyncTourListListener;
import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.MyPrivateTours;
import com.peltevio.db.DatabaseManager;
import com.peltevio.helpers.SigningHelper;
import com.peltevio.models.Tour;
import com.peltevio.models.User;

import java.util.List;

public class MyTours extends TabActivity implements IAsyncTourListListener, IAsyncExceptionListener{

	private TabHost tabHost;
	/**
	 * Index of the last tab other than cloud that was selected, used as the fallback when the
	 * cloud tab needs a sign-in; neither the tab listener nor setCurrentTab ever stores 1 here.
	 */
	private int currentTab=0;
	private TextView tvTitleBarText;
	private ImageButton ibUp;
	private ImageButton ibRightButton;
	private ImageView ivRightSeparator;
	
	/**
	 * Overlay image of the downloaded tab's indicator, assigned only in createTabView for that tab
	 * and animated by startBlinking.
	 */
	private ImageView tabTitleImageBlink;
	private Animation blinkFadeOut;
		
	private User user;
	
	private boolean isBlinking=false;
	private MyToursDownloaded myToursDownloaded;
	private MyToursPrivate mytoursPrivate;
	
	
	private List<Tour> privateTours;
	/**
	 * True while a private tours request is pending, so checkPrivateTourTabVisibility does not
	 * start a second one; OnResultReady and ExceptionCaught clear it.
	 */
	private boolean onPrivateLoading=false;
	
	public boolean isTourStarting() {
		return myToursDownloaded!=null && myToursDownloaded.isTourStarting;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_tours);
		blinkFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink_fade_out);
		
		InitTitleBarViewItems();
		
		tabHost=getTabHost();
		
		// The order of these calls fixes the tab indexes used elsewhere: 0 downloaded, 1 cloud, 2
		// favorites, 3 private. The downloaded tab must be added before startBlinking runs,
		// because adding it creates the blink view.
		addTab(MyToursDownloaded.class, "downloaded", R.drawable.my_tours_downloaded_tab_selector);
		addTab(MyToursCloud.class, "cloud", R.drawable.my_tours_cloud_tab_selector);
		addTab(MyToursFavorits.class, "favorits", R.drawable.my_tours_favorits_tab_selector);
		
		addTab(MyToursPrivate.class, "private", R.drawable.my_tours_private_tab_selector);
		
		tabHost.setCurrentTab(currentTab);
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			public void onTabChanged(String tabId)
			{
				if (tabId == "downloaded") 
					currentTab=0;
				else if (tabId == "cloud") {
					// With no stored user, the selection goes back to currentTab and sign-in
					// starts; its callback selects tab 1 again, which runs this check once more.
					user= DatabaseManager.getInstance().getUser();
					if (user == null) {
						// stay on the previous tab until the user has signed in
						tabHost.setCurrentTab(currentTab);
						SigningHelper.getInstance().signIn(new SigningHelper.OnSignedInListener() {
							
							@Override
							public void onSignedIn(String userID, String userEmail) {
								tabHost.setCurrentTab(1);
							}
						});
					}
				}				
				else if (tabId == "favorits") 
					currentTab=2;
				else if (tabId == "private")
					currentTab=3;
			}			
		});
		
		mytoursPrivate = (MyToursPrivate)getLocalActivityManager().getActivity("private");
		// The downloaded tab is current at this point, so its activity exists; onResume and
		// OnResultReady use myToursDownloaded without a null check.
		myToursDownloaded = (MyToursDownloaded)getLocalActivityManager().getActivity("downloaded");
		
		// With the fixedUser flag the whole tab strip is hidden and the content is pulled up by 9
		// pixels; otherwise only tab 3 is hidden, when MainTabs.userHavePrivate is false.
		if (getResources().getBoolean(R.bool.fixedUser))
		{
			tabHost.getTabWidget().setVisibility(View.GONE);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)tabHost.getTabContentView().getLayoutParams();
			lp.setMargins(0, -9, 0, 0);
		}
		else if (!MainTabs.userHavePrivate)
		tabHost.getTabWidget().getChildAt(3).setVisibility(View.GONE);	
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        // Only an OK result for Settings.REQUEST_CODE that carries a userId extra is stored as the
        // user, and then the cloud tab is selected.
        if (resultCode == Settings.RESULT_OK && requestCode == Settings.REQUEST_CODE && data.hasExtra("userId")) {
        	 User newUser = new User();
     		newUser.setUserId(data.getExtras().getString("userId"));
     		newUser.setEmail(data.getExtras().getString("email"));							
     		DatabaseManager.getInstance().AddUser(newUser);
     		tabHost.setCurrentTab(1);
        }
    }
	
	

	@Override
	protected void onResume() {
		super.onResume();
		
		checkPrivateTourTabVisibility();
		
		startBlinking(MainTabs.isBlinking);
		// A signed-out user cannot stay on the cloud tab, so the selection falls back to tab 0.
		if (!User.isAuthentified() && tabHost.getCurrentTab()==1)
			tabHost.setCurrentTab(0);
		myToursDownloaded.cloudBubble.configure(User.isAuthentified() , tabHost.getTabWidget().getChildAt(3).getVisibility() == View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
				
	}
	
	

	@Override
	public void OnResultReady(List<Tour> Tours) {
		privateTours=Tours;
		if (privateTours!=null && privateTours.size()>0)
		{
			
			MainTabs.userHavePrivate=true;
			tabHost.getTabWidget().getChildAt(3).setVisibility(View.VISIBLE);
			myToursDownloaded.cloudBubble.configure(User.isAuthentified() , true);
		}
		else
		{
			MainTabs.userHavePrivate=false;
			tabHost.getTabWidget().getChildAt(3).setVisibility(View.GONE);
			myToursDownloaded.cloudBubble.configure(User.isAuthentified() , false);
		}

		// Looked up here, since the private tab's activity exists only once the tab has been opened.
		mytoursPrivate = (MyToursPrivate)getLocalActivityManager().getActivity("private");
		if (mytoursPrivate!=null)
			mytoursPrivate.OnResultReady(Tours);
	
		onPrivateLoading=false;
	}
	

	/**
	 * Signed in: starts a request unless one is pending, and uses the cached list to show tab 3
	 * before the new result arrives. Signed out: hides tab 3 and drops the cache.
	 */
	public void checkPrivateTourTabVisibility() {
		if (User.isAuthentified())
		{
			if (!onPrivateLoading)
			{
				MyPrivateTours api = new MyPrivateTours(MyTours.this, this);
				api.get();
				if (privateTours!=null && privateTours.size()>0)
					tabHost.getTabWidget().getChildAt(3).setVisibility(View.VISIBLE);
				onPrivateLoading=true;
			}
			
		}
		else{
			tabHost.getTabWidget().getChildAt(3).setVisibility(View.GONE);
			privateTours=null;
		}
	}
	
	/**
	 * ibUp may be missing from the layout, but the title text and right-button views are used
	 * without a null check.
	 */
	private void InitTitleBarViewItems() {
		ibUp = (ImageButton) findViewById(R.id.ibUp);
		if (ibUp != null) {
			ibUp.setImageResource(R.drawable.common_applogo);
			ibUp.setBackgroundResource(0);			
		}
		tvTitleBarText = (TextView) findViewById(R.id.tvTitleBarText);
		tvTitleBarText.setText(getResources().getString(R.string.my_tours_title));
			
		ibRightButton = (ImageButton) findViewById(R.id.ibRightButton);
		ivRightSeparator = (ImageView) findViewById(R.id.ivRightSeparator);
		
		if (MainTabs.isWhiteFlag)
		{
			ibRightButton.setVisibility(View.INVISIBLE);
			ivRightSeparator.setVisibility(View.INVISIBLE);
		}
		else
		{
			ibRightButton.setVisibility(View.VISIBLE);
			ivRightSeparator.setVisibility(View.VISIBLE);
		}
		
		ibRightButton.setImageResource(R.drawable.common_actionbar_white_icon_glass);
		ibRightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening cloud tours needs a user. With none stored, sign-in runs and calls the
				// listener when done; otherwise the listener is called at once with the stored id
				// and email. CloudTours starts through the parent MyToursGroup.
				SigningHelper.OnSignedInListener listener = new SigningHelper.OnSignedInListener() {
					
					@Override
					public void onSignedIn(String userID, String userEmail) {
						MyToursGroup main = (MyToursGroup) getParent();
						Intent intent = new Intent(getApplicationContext(), CloudTours.class);
						intent.putExtra("showDownloaded", true);
						main.startActivity(intent);				
					}
				};
				
				User user = DatabaseManager.getInstance().getUser();
				if (user == null) SigningHelper.getInstance().signIn(listener);
				else listener.onSignedIn(user.getUserId(), user.getEmail());					
			}
		});
	}
	
	/** Method add Tab Host
	 * @param t Class
	 * @param TabId TabId
	 * @param drawableId drawable of the tab indicator
	 */
	private void addTab(Class<?> t,String TabId, int drawableId){             
		Intent intent=new Intent().setClass(this, t);
		TabHost.TabSpec spec = tabHost
				.newTabSpec(TabId)
				.setIndicator(createTabView(drawableId, TabId))
				.setContent(intent);
		tabHost.addTab(spec); 
	}
	
	/** Method to set  Tab Host properties
	 * @param drawableId drawable of the tab indicator
	 * @param TabId TabId
	 */
	private View createTabView(int drawableId, String TabId){
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_tab_my_tours, null, false);        
        view.setBackgroundResource(R.drawable.my_tours_background_selector);
        ImageView iv=(ImageView) view.findViewById(R.id.tabTitleImage);
        iv.setImageResource(drawableId);
        // Only the downloaded tab keeps a reference to its blink overlay.
        if (TabId.equals("downloaded")) {
        	tabTitleImageBlink = (ImageView) view.findViewById(R.id.tabTitleImageBlink);
        	tabTitleImageBlink.setImageResource(R.drawable.model_mytours_sectiontab_downloads_on);
        }
        return view;
	}
	
	/**
	 * Starting shows the overlay and runs the fade animation, while stopping clears the animation
	 * and removes the overlay from the layout.
	 */
	public void startBlinking(boolean start){		
		Log.d("MyTours", "startBlinking "+start);
		if (start) {
			tabTitleImageBlink.startAnimation(blinkFadeOut);
			tabTitleImageBlink.setVisibility(View.VISIBLE);
		}else{
			tabTitleImageBlink.clearAnimation();
			tabTitleImageBlink.setVisibility(View.GONE);
		}
		this.isBlinking = start;
	}
	
	public List<Tour> getPrivateTours() {
		return privateTours;
	}
	
	public int getCurrentTab(){
		return tabHost.getCurrentTab();
	}
	
	public void setCurrentTab(int postion){
		// Position 1 is selected but not stored, so currentTab stays valid as the sign-in
		// fallback.
		if (postion!=1)
			this.currentTab = postion;
		tabHost.setCurrentTab(postion);
	}

	@Override
	public void onBackPressed() {		
		// Back is passed to the parent activity group instead of finishing this tab host.
		getParent().onBackPressed();
	}

	@Override
	public void ExceptionCaught(APIException exception) {
		// A failed request only clears the pending flag and leaves tab 3 as it was, so the next
		// resume tries again.
		onPrivateLoading=false;
	}

}
