/*
 * Shows the downloaded tours as covers in a 3D gallery and lets the user open, download, pause,
 * update or delete them. onCreate wires the selection and tap listeners, and init adds a pre-draw
 * listener that waits for a nonzero container height. That listener computes the cover size, then
 * onViewCreated builds the static adapter and calls doOnresume. doOnresume registers the gallery,
 * adapter and title views with the DownloadManager singleton and switches between the gallery and
 * the no-downloads panel. Taps and the delete dialog read tours from DownloadManager's ordered
 * list, the menu uses its selected tour, and onDestroy releases the adapter and unregisters the
 * views.
 */
package com.peltevio.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.peltevio.R;
import com.peltevio.activities.adapters.CoverflowAdapter;
import com.peltevio.activities.basegroup.base.BaseActivity;
import com.peltevio.db.DatabaseManager;
import com.peltevio.helpers.InternetConnectivityHelper;
import com.peltevio.helpers.SigningHelper;
import com.peltevio.models.Tour;
import com.peltevio.models.User;
import com.peltevio.ui.coverflow.ChildActionListener;
import com.peltevio.ui.coverflow.CoverFlow3DGallery;
import com.peltevio.ui.widget.CloudBubble;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.downloadutils.DownloadManager;
import com.peltevio.utilities.utils.DialogUtils;
import com.peltevio.utilities.utils.FileUtils;

import java.io.File;

public class MyToursDownloaded extends BaseActivity {
	private TextView tvTitle1;
	private TextView tvTitle2;
	// no downloads
	private RelativeLayout rlNoDownloads;
	private TextView tvNoDownloadsTitle1;
	private TextView tvNoDownloadsTitle2;
	private CoverFlow3DGallery cfMyTours;

	private Typeface font;
	private Typeface expansivaFont;

	private int littleCoverWidth;
	private int littleCoverHeight;

	/**
	 * Static so getCoverFlowReport can reach it without an instance. onDestroy clears its contents
	 * and resets the reference.
	 */
	private static CoverflowAdapter adapter;
	
	/**
	 * Configured at the end of onCreate from User.isAuthentified(); public so other code can reach
	 * it.
	 */
	public CloudBubble cloudBubble;

	/**
	 * Owner tag for the full-size cover load, so those loads can be cleared and counted as a group
	 * apart from other images.
	 */
	public static final String PRELOAD_COVER_100_OWNERID = "PRELOAD_COVER_100_OWNERID";
	/**
	 * Passed with the selected position to adapter.showOrHideImageCover on every selection.
	 */
	public static final int MY_TOURS_DOWNLOADED_OFFSET = 3;
	
	/**
	 * Returns null until onViewCreated has built the adapter and again after onDestroy has
	 * released it.
	 */
	public static ImageLoader.ImageLoaderReport getCoverFlowReport() {
		return adapter != null ? adapter.getReport() : null;
	}	
	
	private void enableCoverFlowTouch() {
		cfMyTours.setTouchEnabled(true);
	}
	
	private void disableCoverFlowTouch() {
		cfMyTours.setTouchEnabled(false);
	}

	/**
	 * Set when a cover tap launches TourCover and reset in onCreate and onResume; while true,
	 * further cover taps are ignored.
	 */
	public boolean isTourStarting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTourStarting = false;
		setContentView(R.layout.activity_my_tours_downloaded);
		init();
		// Runs after init, but the adapter and the listeners below only use the database later,
		// from callbacks.
		DatabaseManager.init(this);
		
		enableCoverFlowTouch();		
		cfMyTours.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// DownloadManager is told the position first, so getSelectedTour on the next line
				// returns the newly selected tour.
				DownloadManager.getInstance().onPositionSelected(position);
				Tour tour = DownloadManager.getInstance().getSelectedTour();
				
				// reload bitmap 100%
				String cover100File = FileUtils.getCoverPath() + "cover_" + tour.getEncryptTourID() + "_" + tour.getVersion() + ".png";
				ImageLoader imageLoader = ImageLoader.getInstance();
				// Drops loads tagged with the full-size owner id before the new selection's cover
				// is requested, so covers from earlier selections are not kept under this tag.
				imageLoader.clearCacheByOwnerId(PRELOAD_COVER_100_OWNERID);
				
				File cover100Item = new File(cover100File);
				// When no file exists for this tour, no full-size load is started.
				if (cover100Item.exists()) {
					ImageLoader.ImageLoaderOption options = new ImageLoader.ImageLoaderOption()
					        .palceHolderRes(R.drawable.default_placeholder)
							.ownerId(PRELOAD_COVER_100_OWNERID);
					
					Uri imageURI = Uri.fromFile(cover100Item);
					// No target view is passed; the load is tracked only through its owner id.
					imageLoader.DisplayImage(imageURI, null, options);
				}
				
				adapter.showOrHideImageCover(position, MY_TOURS_DOWNLOADED_OFFSET);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With nothing selected, both title lines are emptied.
				tvTitle1.setText("");
				tvTitle2.setText("");
			}
		});


		// applicable for tour cover
		cfMyTours.setGlobalChildActionListener(new ChildActionListener() {
			@Override
			public void onSelectedChildClicked(final int position, View view) {
				Tour tour = (Tour) DownloadManager.getInstance().getOrderedTours().get(position);
				long internalTourID = tour.getInternalTourID();
				boolean isDownloadComplete = DownloadManager.getInstance().isDownloadComplete(internalTourID);
				
				// A nonzero count means a full-size cover load is still tracked under this owner
				// id, and the tap is then ignored.
				boolean displayingCover100 = ImageLoader.getInstance().getLoaderCountByOwnerId(PRELOAD_COVER_100_OWNERID) > 0;

				// Three cases end the tap early: an incomplete download, a launch already in
				// progress, or a full-size cover still loading.
				if (!isDownloadComplete || isTourStarting || displayingCover100) {
					return;
				}
				
				if (isDownloadComplete && !isTourStarting) {
					isTourStarting = true;
					int[] location = new int[2];
					// Touch stays off until onResume turns it back on, which stops the gallery
					// from scrolling while TourCover opens.
					disableCoverFlowTouch();
					
					cfMyTours.getLocationOnScreen(location);
					
					Intent intent = new Intent(getApplicationContext(), TourCover.class);
					intent.putExtra("internalTourId", internalTourID);
					intent.putExtra("width", view.getWidth());
					intent.putExtra("height", view.getHeight());
					// y is the gallery's screen top minus the main tab offset, e.g. a gallery at
					// 300 px with an offset of 100 sends 200.
					intent.putExtra("y", location[1] - MainTabs.MAIN_TOP_POSITION_ONSCREEEN);
					// Started through the parent activity, which hosts this one.
					getParent().startActivity(intent);			

					Crashlytics.setLong("InternalTourID", internalTourID);					
				}
			}

			@Override
			public boolean onSelectedChildLongClicked(int position, View view) {
				// A long press on the selected cover asks for delete confirmation; returning true
				// consumes the press.
				openDialog(position);
				return true;
			}
		});

		// The download button pauses a running download or starts one for an incomplete tour.
		cfMyTours.addChildActionListener(R.id.ivDownloadButton, new ChildActionListener() {
			@Override
			public boolean onSelectedChildLongClicked(int position, View view) {
				return false;
			}

			@Override
			public void onSelectedChildClicked(final int position, View view) {
				final Tour tour = (Tour) DownloadManager.getInstance().getOrderedTours().get(position);
				final long internalTourID = tour.getInternalTourID();

				final ImageView ivDownloadButton = (ImageView) view.findViewById(R.id.ivDownloadButton);

				boolean isDownloading = DownloadManager.getInstance().isDownloading(internalTourID);
				// A scheduled download counts as running, so pressing the button pauses it as
				// well.
				isDownloading = (isDownloading || DownloadManager.getInstance().isDownloadSheduled(internalTourID));

				if (isDownloading) {
					DownloadManager.getInstance().pauseDownload(internalTourID);
					ivDownloadButton.setImageResource(R.drawable.model_mytours_download_btn_download);
				} else {
					boolean isDownloadComplete = DownloadManager.getInstance().isDownloadComplete(internalTourID);
					// The flag is inverted, so the branch below runs only when the download is not
					// complete; a complete tour ignores the button.
					isDownloadComplete = !isDownloadComplete;

					if (isDownloadComplete) {

						// Sign-in is needed only when no user is stored and the tour is not an
						// anonymous download; the user is then saved before the connectivity
						// check.
						if (DatabaseManager.getInstance().getUser() == null && !tour.isAnonymousDownload()) {
							SigningHelper.getInstance().signIn(new SigningHelper.OnSignedInListener() {
								@Override
								public void onSignedIn(String userId, String email) {
									// save user to db
									User user = new User();
									user.setUserId(userId);
									user.setEmail(email);

									DatabaseManager.getInstance().AddUser(user);

									// The grandparent activity is used as the context; the
									// callback reports whether the user accepts downloading over
									// mobile data.
									InternetConnectivityHelper.getInstance().checkConnectivity(getParent().getParent(), new InternetConnectivityHelper.OnConnectivityChecked() {
										@Override
										public void onConnectivityChecked(boolean userWantsMobile) {
											// The icon switches to pause only when requestDownload
											// accepts the request.
											if (DownloadManager.getInstance().requestDownload(internalTourID, userWantsMobile)) {
												ivDownloadButton.setImageResource(R.drawable.model_mytours_download_btn_pause);																							
											}
										}
									});
								}
							});
						} else {
							InternetConnectivityHelper.getInstance().checkConnectivity(getParent().getParent(), new InternetConnectivityHelper.OnConnectivityChecked() {
								@Override
								public void onConnectivityChecked(boolean userWantsMobile) {
									if (DownloadManager.getInstance().requestDownload(internalTourID, userWantsMobile)) {
										ivDownloadButton.setImageResource(R.drawable.model_mytours_download_btn_pause);																					
									}
								}
							});
						}
						
							
					}
				}
			}

		});
		cfMyTours.addChildActionListener(R.id.ivUpdateImage, new ChildActionListener() {
			@Override
			public boolean onSelectedChildLongClicked(int position, View view) {
				return false;
			}

			@Override
			public void onSelectedChildClicked(final int position, View view) {
				final Tour tour = (Tour) DownloadManager.getInstance().getOrderedTours().get(position);

				SigningHelper.OnSignedInListener onSignedInListenter = new SigningHelper.OnSignedInListener() {
					@Override
					public void onSignedIn(String userId, String email) {
						// The update is requested once sign-in succeeds, or straight away when no
						// sign-in is needed.
						long internalId = tour.getInternalTourID();
						DownloadManager.getInstance().requestUpdate(internalId);
						adapter.notifyDataSetChanged();
						// Clears the whole image cache, not only the full-size covers.
						ImageLoader.getInstance().clearCache();
					}
				};
					
				User user = DatabaseManager.getInstance().getUser();				
				if (user == null && !tour.isAnonymousDownload()) {
					SigningHelper.getInstance().signIn(onSignedInListenter);
				} else {
					// Called directly with empty id and email, which the listener never reads.
					onSignedInListenter.onSignedIn("", "");	
				}								
			}
		});
		
		cloudBubble = (CloudBubble) findViewById(R.id.cloudBubble);
		cloudBubble.configure(User.isAuthentified(), false);
	}

	/**
	 * position indexes DownloadManager's ordered tours, and it is read again only when OK is
	 * pressed.
	 */
	private void openDialog(final int position) {
		DialogUtils.createOkCancelDialog(getParent().getParent(), R.string.dialog_delete_tour_title, R.string.dialog_delete_tour_message,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Tour selectedTour = (Tour) DownloadManager.getInstance().getOrderedTours().get(position);
						long internalID = selectedTour.getInternalTourID();
						// The adapter is told about the tour before DownloadManager removes it,
						// and is then refreshed.
						adapter.onRemoveTour(selectedTour);
						DownloadManager.getInstance().removeTour(internalID);
						adapter.notifyDataSetChanged();

						// The threshold here is more than one item, so with exactly one tour left
						// after removal the no-downloads panel is shown instead of the gallery.
						if (adapter.getCount() > 1) {
							cfMyTours.setVisibility(View.VISIBLE);
							rlNoDownloads.setVisibility(View.INVISIBLE);
						} else {							
							cfMyTours.setVisibility(View.INVISIBLE);
							rlNoDownloads.setVisibility(View.VISIBLE);
						}
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancel only closes the dialog.
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing and nulling the static adapter makes getCoverFlowReport return null and
		// doOnresume skip its work until a new adapter is built.
		if (adapter != null) {
			adapter.clearAll();
			adapter = null;
		}
		// Pairs with registerComponents in doOnresume.
		DownloadManager.getInstance().unregisterComponents();
		Log.d("MyTours", "onDestroy()");
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume; touch and isTourStarting are then reset so a cover can be
		// opened again after returning from TourCover.
		doOnresume();
		
		enableCoverFlowTouch();
		isTourStarting = false;
		
		super.onResume();
	}

	private void doOnresume() {
		// The adapter is null until the pre-draw listener has run onViewCreated, which then calls
		// this method itself.
		if (adapter != null) {
			DownloadManager.getInstance().registerComponents(cfMyTours, adapter, tvTitle1, tvTitle2);
			// The tours are reordered before the refresh so the gallery shows the new order.
			DownloadManager.getInstance().reorderToursOnResume();
			adapter.notifyDataSetChanged();
			if (adapter.getCount() > 0) {
				cfMyTours.setVisibility(View.VISIBLE);
				rlNoDownloads.setVisibility(View.INVISIBLE);
			} else {
				cfMyTours.setVisibility(View.INVISIBLE);				
				rlNoDownloads.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void onViewCreated() {
		// The adapter needs the measured cover size, so it is built only from the pre-draw
		// listener.
		adapter = new CoverflowAdapter(MyToursDownloaded.this, font, cfMyTours, littleCoverWidth, littleCoverHeight);
		cfMyTours.setAdapter(adapter);		
		doOnresume(); 		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.coverflow_tour_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		boolean enableOption = true;
		Tour selectedTour = DownloadManager.getInstance().getSelectedTour();

		// With no selected tour the method returns false, so the menu is not shown.
		if (selectedTour != null) {
			// All three items are hidden first, then shown by state: update only when available
			// and nothing is running or scheduled, and pause or start for an incomplete download.
			menu.findItem(R.id.update).setVisible(false);
			menu.findItem(R.id.pauseDownload).setVisible(false);
			menu.findItem(R.id.startDownload).setVisible(false);

			if (DownloadManager.getInstance().isUpdateAvailable(selectedTour.getInternalTourID())) {
				boolean isDowloading = DownloadManager.getInstance().isDownloading(selectedTour.getInternalTourID());
				isDowloading = (isDowloading || DownloadManager.getInstance().isDownloadSheduled(selectedTour.getInternalTourID()));

				if (!isDowloading) {
					menu.findItem(R.id.update).setVisible(true);
				}
			}
			boolean isComplete = DownloadManager.getInstance().isDownloadComplete(selectedTour.getInternalTourID());

			if (!isComplete) {
				// Only an active download shows pause; a scheduled one shows start.
				if (DownloadManager.getInstance().isDownloading(selectedTour.getInternalTourID())) {
					menu.findItem(R.id.pauseDownload).setVisible(true);
				} else {
					menu.findItem(R.id.startDownload).setVisible(true);
				}
			}
		} else {
			enableOption = false;			
		}

		return enableOption;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		final Tour selectedTour = DownloadManager.getInstance().getSelectedTour();

		switch (item.getItemId()) {
		case R.id.delete:
			// Unlike the long-press dialog, this deletes without confirmation and without calling
			// adapter.onRemoveTour.
			DownloadManager.getInstance().removeTour(selectedTour.getInternalTourID());
			break;
		case R.id.update:
			DownloadManager.getInstance().requestUpdate(selectedTour.getInternalTourID());
			break;
		case R.id.startDownload:
			// The download is requested later, from the connectivity callback, after the refresh
			// below has already run.
			InternetConnectivityHelper.getInstance().checkConnectivity(getParent().getParent(), new InternetConnectivityHelper.OnConnectivityChecked() {
				@Override
				public void onConnectivityChecked(boolean userWantsMobile) {
					DownloadManager.getInstance().requestDownload(selectedTour.getInternalTourID(), userWantsMobile);	
				}
			});
			break;
		case R.id.pauseDownload:
			DownloadManager.getInstance().pauseDownload(selectedTour.getInternalTourID());
			break;
		}

		// Refreshes the gallery after any menu item.
		adapter.notifyDataSetChanged();

		return super.onOptionsItemSelected(item);
	}

	private void init() {
		font = Typeface.createFromAsset(getAssets(), "fonts/ARLRDBD.TTF");
		expansivaFont = Typeface.createFromAsset(getAssets(), "fonts/georgia.ttf");
		
		

		final RelativeLayout rlMyTours = (RelativeLayout) findViewById(R.id.rlMyTours);
		cfMyTours = (CoverFlow3DGallery) findViewById(R.id.cfMyTours);
		// Sizes the covers once the container has a real height, before the first visible draw.
		cfMyTours.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				littleCoverHeight = rlMyTours.getHeight();
				// Returning false cancels this draw while the height is still 0; the listener
				// stays attached and tries again.
				if (littleCoverHeight == 0) {
					return false;
				}

				// cover keeps the screen's aspect ratio
				littleCoverWidth = (int) (MainTabs.SCREEN_WIDTH / (MainTabs.SCREEN_HEIGHT * 1.0f) * littleCoverHeight);

				boolean updateLayoutMyTours = false;
				// Width is capped at half the screen, e.g. on a 1080x1920 screen with a 1200 px
				// container, 675 exceeds 540, so width becomes 540 and height 1920/1080*540 = 960.
				if (littleCoverWidth > MainTabs.SCREEN_WIDTH / 2) {
					updateLayoutMyTours = true;
					littleCoverWidth = MainTabs.SCREEN_WIDTH / 2;
					littleCoverHeight = (int) (MainTabs.SCREEN_HEIGHT / (MainTabs.SCREEN_WIDTH * 1.0f) * littleCoverWidth);
				}

				if (updateLayoutMyTours) {
					RelativeLayout.LayoutParams paramscfMyTours = (RelativeLayout.LayoutParams) cfMyTours.getLayoutParams();
					paramscfMyTours.height = littleCoverHeight;
					// A BELOW anchor of 0 removes that rule; the gallery and its container take
					// the capped height.
					paramscfMyTours.addRule(RelativeLayout.BELOW, 0);
					cfMyTours.setLayoutParams(paramscfMyTours);

					RelativeLayout.LayoutParams paramsrlMyTours = (RelativeLayout.LayoutParams) rlMyTours.getLayoutParams();
					paramsrlMyTours.height = littleCoverHeight;
					paramsrlMyTours.addRule(RelativeLayout.BELOW, 0);
					rlMyTours.setLayoutParams(paramsrlMyTours);

					RelativeLayout rlTitles = (RelativeLayout) findViewById(R.id.rlTitles);
					RelativeLayout.LayoutParams paramsRlTitles = (RelativeLayout.LayoutParams) rlTitles.getLayoutParams();
					paramsRlTitles.height = RelativeLayout.LayoutParams.FILL_PARENT;
					// The titles block fills the space above the gallery.
					paramsRlTitles.addRule(RelativeLayout.ABOVE, cfMyTours.getId());
					rlTitles.setLayoutParams(paramsRlTitles);

				}

				cfMyTours.setCoverDimensions(littleCoverWidth, littleCoverHeight);
				// Removed after the first sized pass, so the size and the adapter are set only
				// once.
				cfMyTours.getViewTreeObserver().removeOnPreDrawListener(this);			
				
				onViewCreated();
				return true;
			}
		});

		tvTitle1 = (TextView) findViewById(R.id.tvTitle1);
		tvTitle1.setText("");

		tvTitle2 = (TextView) findViewById(R.id.tvTitle2);
		tvTitle2.setText("");

		// no downloads
		rlNoDownloads = (RelativeLayout) findViewById(R.id.rlNoDownloads);
		tvNoDownloadsTitle1 = (TextView) findViewById(R.id.tvNoDownloadsTitle1);
		tvNoDownloadsTitle2 = (TextView) findViewById(R.id.tvNoDownloadsTitle2);
		
		tvNoDownloadsTitle1.setTypeface(expansivaFont);
		tvNoDownloadsTitle2.setTypeface(expansivaFont, Typeface.ITALIC);
		
		tvNoDownloadsTitle1.setText(R.string.no_downloads_title_1);
										
		// Two differently coloured parts, joined by a space and rendered through Html.fromHtml.
		String title = String.format("<font color=\"#BB945D\">%s</font>", getString(R.string.no_downloads_title_2_1));
		title += String.format(" <font color=\"#4C7406\">%s</font>", getString(R.string.no_downloads_title_2_2)); 
		tvNoDownloadsTitle2.setText(Html.fromHtml(title));
	}

	@Override
	public String getScreenPath() {
		return getString(R.string.path_analytics_my_tours_downloaded);
	}
}
