/*
 * Drawer panel shown only when a tour game is finished; it shows how many stops are still locked
 * and offers a restart. setTour stores the tour, binds the views and registers for score and
 * unlock events, and those callbacks rebind with the updated tour. Restart asks for confirmation,
 * then asks whether to back up photos if any were taken. It then resets progress on a background
 * thread and returns to the first stop on the UI thread.
 */
package com.peltevio.ui.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.models.Challenge;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.ui.game.GameListenersManager;
import com.peltevio.ui.game.IStopUnlockedListener;
import com.peltevio.ui.game.ITourScoreChangedListener;
import com.peltevio.ui.menu.base.MenuItemView;
import com.peltevio.ui.menu.base.TourDependentView;
import com.peltevio.utilities.utils.DialogUtils;
import com.peltevio.utilities.utils.FileUtils;
import com.peltevio.utilities.utils.StringUtils;

/**
 * 
 * Menu info shown when the tour game is finished, with an option to restart it.
 * 
 */
@SuppressLint("InflateParams")
public class GameOver implements MenuItemView, TourDependentView, IStopUnlockedListener, ITourScoreChangedListener {
	private final View inflatedLayout;

	protected TextView menuIconTextView;
	protected TextView menuLabelTextView;

	private Context context;
	private Tour tour;
	protected TextView tvStopsLeft;
	protected Button bRestart;

	/**
	 * Set in the restart click: true if the tour has game photos or any photo challenge with a
	 * taken-photo reference. The confirm dialog's callback reads it later.
	 */
	boolean photos;

	public GameOver(Context context) {
		this.context = context;
		inflatedLayout = LayoutInflater.from(context).inflate(R.layout.g_game_over, null);

		menuIconTextView = (TextView) inflatedLayout.findViewById(R.id.g_id_iv_menu_item_icon);
		menuLabelTextView = (TextView) inflatedLayout.findViewById(R.id.g_id_tv_menu_item_label);
		tvStopsLeft = (TextView) inflatedLayout.findViewById(R.id.tvStopsLeft);
		bRestart = (Button) inflatedLayout.findViewById(R.id.bRestart);
	}

	@Override
	public View asView() {
		return inflatedLayout;
	}

	@Override
	public void setTour(Tour tour) {
		this.tour = tour;
		bind();

		// If it's game, we need to recalculate progress score after questions answered
		GameListenersManager.getInstance().registerScoreChangedValuesListener(tour, this);

		// If we unlocked a stop, recalculate progress
		GameListenersManager.getInstance().registerStopUnlockedListener(tour, this);
	}

	private void bind() {
		// Count of locked stops, e.g. 10 stops with 7 unlocked gives 3; it is passed both as the
		// plural quantity and as the format argument.
		int stopsLeft = tour.getStops().size() - tour.getUnlockedStops().size();
		tvStopsLeft.setText(context.getResources().getQuantityString(R.plurals.menu_locked_stops_left, stopsLeft, stopsLeft));

		// A new listener replaces the old one on each bind, so a click always uses the latest
		// tour.
		bRestart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photos = false;
				// Tour-level photos are checked first; the challenge scan runs only when there are
				// none, and both loops stop at the first photo found.
				photos = photos || tour.getTourGamePhotos().size() > 0;
				if (!photos) {
					for (Stop stop : tour.getStops()) {
						for (Challenge itemChallenge : stop.getChallenges()) {
							if (itemChallenge.getChallengeType() == Challenge.ChallengeTypeEnum.TakePhoto.getValue()) {
								photos = photos || !StringUtils.isEmpty(itemChallenge.getProgressTakenPhotoReference());
							}
							if (photos)
								break;
						}
						if (photos)
							break;
					}
				}
				DialogUtils.createOkCancelDialog(context, R.string.dialog_reset_game_title, R.string.dialog_reset_game_message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (photos) {
							// When photos exist, Yes resets and saves them to the gallery and No
							// resets without saving; Cancel on the first dialog only dismisses it.
							DialogUtils.createYesNoDialog(context, R.string.dialog_backup_game_title, R.string.dialog_backup_game_message, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									resetProgress(true, true);
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									resetProgress(true, false);
									dialog.dismiss();

								}
							}).show();
						} else {
							resetProgress(true, false);
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});
		// The panel is visible only for a finished game tour; otherwise it is GONE and takes no
		// space in the menu.
		if (tour.isGame() && tour.isGameFinished()) {
			inflatedLayout.setVisibility(View.VISIBLE);
		} else {
			inflatedLayout.setVisibility(View.GONE);
		}
	}

	private void resetProgress(final boolean isReset, final boolean saveToGallery) {
		// Created on the calling UI thread, so its message runs the move to stop 0 and the badge
		// reset there after the background work ends.
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				getWithMenuDrawerActivity().goToStop(0);
				getWithMenuDrawerActivity().resetInventoryBadge();
			}
		};
		// The progress reset and gallery refresh run off the UI thread; the handler message is
		// sent even when isReset is false.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isReset) {
					tour.resetProgress(saveToGallery);
					// After saving, the gallery is refreshed for the PelteVio folder on external
					// storage so the saved photos show up.
					if(saveToGallery)
						FileUtils.refreshGallery(context, Environment.getExternalStorageDirectory() + "/PelteVio/");
				}

				h.sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	public void onStopUnlocked(Tour tour, Stop stop) {
		this.tour = tour;
		bind();
	}

	private WithMenuDrawerActivity getWithMenuDrawerActivity() {
		return (WithMenuDrawerActivity) context;
	}

	@Override
	public void onScoreChanged(Tour tour) {
		this.tour = tour;
		bind();
	}
}
