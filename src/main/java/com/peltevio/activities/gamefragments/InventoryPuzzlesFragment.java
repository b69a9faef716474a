/*
 * Shows each puzzle-type challenge of the tour as a tile in a rearrangeable grid, whose image
 * depends on whether the challenge's object was won, lost or not yet discovered.
 * onCreateInventoryContent walks every stop's challenges, wraps each puzzle challenge in a
 * ChallengePuzzle and decides whether the saved orders must be rebuilt. It then hands the list to
 * a ChallengePuzzleProvider, which serves ids, starting positions and bitmaps to the Puzzle view.
 * Swaps reported by the view are written back to the challenges as one-based orders and saved to
 * the database on a background thread.
 */
package com.peltevio.activities.gamefragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltevio.R;
import com.peltevio.activities.GamePuzzleInfoActivity;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Challenge;
import com.peltevio.models.Stop;
import com.peltevio.ui.puzzle.Puzzle;
import com.peltevio.ui.puzzle.PuzzleListener;
import com.peltevio.ui.puzzle.PuzzleProvider;

import java.util.ArrayList;
import java.util.List;

public class InventoryPuzzlesFragment extends
		AbsctactInventoryFragment {

	private static final int NBR_MAX_COLUMNS = 4;
	/**
	 * Set once the info screen is started, so it opens at most once per fragment instance even
	 * while the preference stays true.
	 */
	private boolean mInfoHasShown = false;
	private Puzzle puzzle;

	@Override
	public void onResume() {
		// The preference defaults to true when unset, so the info screen shows until it is turned
		// off.
		if (!mInfoHasShown
				&& PreferenceManager.getDefaultSharedPreferences(getActivity())
						.getBoolean("prefShowPuzzleInfo", true)) {
			Intent i = new Intent(getActivity(), GamePuzzleInfoActivity.class);
			i.putExtra("mode", "puzzle");
			startActivity(i);
			mInfoHasShown = true;
		}
		super.onResume();
	}

	@Override
	public View onCreateInventoryContent(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.game_fragment_inventory_puzzles,
				null);

		// Becomes true when any saved order is non-positive, duplicated, or larger than the puzzle
		// count. The provider then overwrites every saved order with the sequential one.
		boolean needReinitOrder = false;
		// One-based running count across all stops, so three puzzles get orders 1, 2 and 3 in tour
		// order.
		int i = 1;
		ArrayList<Integer> existingPositions = new ArrayList<Integer>();
		List<ChallengePuzzle> allChallengePuzzle = new ArrayList<ChallengePuzzle>();
		Challenge itemChallenge;
		for (Stop stop : getTour().getStops()) {

			for (Challenge itemitemChallenge : stop.getChallenges()) {

				itemChallenge = itemitemChallenge;
				if (itemChallenge.getObjectType() == Challenge.ObjectTypeEnum.Puzzle
						.getValue()) {

					if (itemChallenge.getProgressObjectOrder() <= 0) {
						// prevent strange values
						needReinitOrder = true;
					}
					// For example, saved orders 2 and 2 on two puzzles trigger a rebuild on the
					// second one.
					if (existingPositions.contains(itemChallenge
							.getProgressObjectOrder())) {
						// prevent strange values
						needReinitOrder = true;
					}
					existingPositions.add(itemChallenge
							.getProgressObjectOrder());

					ChallengePuzzle challengePuzzle = new ChallengePuzzle(
							itemChallenge);
					challengePuzzle.setOrderInGame(i);
					i++;

					// Accomplished, or failed with the object given anyway, maps to WON. Failed
					// without the object maps to LOST. Any other status maps to NOT_DISCOVERED.
					if (itemChallenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.ACCOMPLISHED
							|| (itemChallenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED && itemChallenge
									.isGiveObjectOnFailure())) // if the player
																// has won or
																// failed but
																// got the
																// object
																// anyway
						challengePuzzle.setObjectStatus(InventoryLettersFragment.ObjectStatusEnum.WON);
					else if (itemChallenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED
							&& !itemChallenge.isGiveObjectOnFailure()) {
						// if the player has failed and did not get the object
						challengePuzzle.setObjectStatus(InventoryLettersFragment.ObjectStatusEnum.LOST);
					} else {
						// if the challenge is not discovered yet
						challengePuzzle
								.setObjectStatus(InventoryLettersFragment.ObjectStatusEnum.NOT_DISCOVERED);
					}

					allChallengePuzzle.add(challengePuzzle);
				}
			}

		}
		// A saved order above the puzzle count leaves a gap in the grid, so every puzzle is
		// renumbered.
		for (Integer position : existingPositions) {
			// For example, three puzzles with saved orders 1, 2 and 5 trigger a rebuild, because 5
			// > 3.
			if (position > allChallengePuzzle.size()) {
				needReinitOrder = true;
			}
		}

		puzzle = (Puzzle) v.findViewById(R.id.puzzle);
		final ChallengePuzzleProvider provider = new ChallengePuzzleProvider(
				getActivity(), allChallengePuzzle, needReinitOrder);

		// calculate number of columns and rows
		int nbrColumns = NBR_MAX_COLUMNS;
		// Multiplying by 1.0f forces float division: 6 puzzles give ceil(1.5) = 2 rows, where
		// integer division would give 1.
		int nbrLines = (int) Math.ceil(allChallengePuzzle.size() * 1.0f
				/ nbrColumns);
		puzzle.init(nbrColumns, nbrLines, 0.05f, provider);
		// Only swaps are acted on; back moves and resolve events do nothing here.
		puzzle.setPuzzleListener(new PuzzleListener() {

			@Override
			public void onBackPosition(int id, int pos) {
			}

			@Override
			public void onResolve() {

			}

			@Override
			public void onSwitchPosition(int id1, int pos1, int id2, int pos2) {
				provider.onSwitchPosition(id1, pos1, id2, pos2);

			}
		});

		return v;
	}

	/**
	 * Pairs a challenge with its tile state. The id is taken from the challenge id and keys the
	 * provider's id map.
	 */
	class ChallengePuzzle {
		private Bitmap bitmap;
		private Challenge challenge;
		private int id;
		private int orderInGame;
		private InventoryLettersFragment.ObjectStatusEnum objectStatus;

		public InventoryLettersFragment.ObjectStatusEnum getObjectStatus() {
			return objectStatus;
		}

		public void setObjectStatus(InventoryLettersFragment.ObjectStatusEnum objectStatus) {
			this.objectStatus = objectStatus;
		}

		public ChallengePuzzle(Challenge challenge) {
			this.challenge = challenge;
			this.id = challenge.getChallengeID();
		}

		/**
		 * Loads the image once and caches it, so a later status change shows only after
		 * clearBitmap. objectStatus must be set before the first call, since switching on a null
		 * enum throws NullPointerException.
		 */
		public Bitmap getBitmap(Context context) {
			if (bitmap == null) {
				switch (objectStatus) {
				// if the player has won
				case WON:
					bitmap = challenge.getObjectImage(context);

					break;
				// if the player has failed
				case LOST:
					bitmap = BitmapFactory
							.decodeResource(context.getResources(),
									R.drawable.gaming_challenge_thumb_bg_lost);

					break;
				case NOT_DISCOVERED:
					bitmap = BitmapFactory
							.decodeResource(
									context.getResources(),
									R.drawable.gaming_challenge_thumb_bg_unknown);
					break;
				}

			}

			return bitmap;
		}

		/**
		 * Recycling frees the pixel memory, and nulling the field lets the next getBitmap load a
		 * fresh image.
		 */
		public void clearBitmap() {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getOrderInGame() {
			return orderInGame;
		}

		public void setOrderInGame(int orderInGame) {
			this.orderInGame = orderInGame;
		}

		public Challenge getChallenge() {
			return challenge;
		}

		public void setChallenge(Challenge challenge) {
			this.challenge = challenge;
		}

	}

	/**
	 * Keeps two lookups: challengePuzzleMap by challenge id and challengePuzzlePositionsMap by
	 * zero-based grid position. Both are filled only in iniRoadomaziedPositions, so lookups before
	 * it return null.
	 */
	class ChallengePuzzleProvider implements PuzzleProvider {

		private Context context;
		private List<ChallengePuzzle> challengePuzzleList;
		private SparseArray<ChallengePuzzle> challengePuzzleMap;
		private SparseArray<ChallengePuzzle> challengePuzzlePositionsMap;
		private boolean needReinitOrder;

		public ChallengePuzzleProvider(Context context,
				List<ChallengePuzzle> challengePuzzleList, boolean needReinitOrder) {
			super();
			this.context = context;
			this.needReinitOrder = needReinitOrder;
			this.challengePuzzleList = challengePuzzleList;
			challengePuzzleMap = new SparseArray<ChallengePuzzle>();
			challengePuzzlePositionsMap = new SparseArray<ChallengePuzzle>();

		}

		@Override
		public int getCount() {
			return challengePuzzleList.size();
		}

		/**
		 * The view's positions are zero-based and are stored as pos + 1; moving id 7 to position 0
		 * saves order 1 for it. The save runs on a new thread and locks the provider, so saves
		 * from quick successive swaps do not interleave.
		 */
		public void onSwitchPosition(final int id1, final int pos1,
				final int id2, final int pos2) {
			
			challengePuzzleMap.get(id1).getChallenge()
					.setProgressObjectOrder(pos1 + 1);

			challengePuzzlePositionsMap.put(pos1, challengePuzzleMap.get(id1));

			challengePuzzleMap.get(id2).getChallenge()
					.setProgressObjectOrder(pos2 + 1);

			challengePuzzlePositionsMap.put(pos2, challengePuzzleMap.get(id2));

			// save positions in database
			Thread saverThread = new Thread(new Runnable() {

				@Override
				public void run() {
					updateDb();
				}

				private void updateDb() {
					synchronized (ChallengePuzzleProvider.this) {
						DatabaseManager.getInstance().updateChallenge(
								challengePuzzleMap.get(id1).getChallenge(), false);
						DatabaseManager.getInstance().updateChallenge(
								challengePuzzleMap.get(id2).getChallenge(), false);
					}
				}
			});

			saverThread.start();

		}

		@Override
		public void iniRoadomaziedPositions() {
			// When rebuilding, each challenge takes its sequential order and is saved at once on
			// the calling thread.
			if (needReinitOrder) {
				for (ChallengePuzzle challengePuzzle : challengePuzzleList) {

					challengePuzzle.getChallenge().setProgressObjectOrder(
							challengePuzzle.getOrderInGame());
					// save positions in DB
					DatabaseManager.getInstance().updateChallenge(
							challengePuzzle.getChallenge(), false);
				}

			}
			// Runs after any rebuild, so the position map reflects final orders. Subtracting one
			// turns the saved one-based order into a grid position.
			for (ChallengePuzzle challengePuzzle : challengePuzzleList) {
				challengePuzzleMap.put(challengePuzzle.getId(), challengePuzzle);
				challengePuzzlePositionsMap.put(
						challengePuzzle.getChallenge()
								.getProgressObjectOrder() - 1, challengePuzzle);
			}
		}

		/**
		 * Returns the saved position rather than a random one, so the grid reopens in the player's
		 * last arrangement.
		 */
		@Override
		public int getInitialRandom(int id) {
			return challengePuzzleMap.get(id).getChallenge()
					.getProgressObjectOrder() - 1;
		}

		/**
		 * The image comes from the ChallengePuzzle cache for that id.
		 */
		@Override
		public Bitmap buidPuzzleImage(int id, int sizePixel) {
			return challengePuzzleMap.get(id).getBitmap(context);
		}

		@Override
		public void clearAll() {
			// Recycles every tile's cached bitmap, and each tile reloads its image on its next
			// getBitmap call.
			for (ChallengePuzzle challengePuzzle : challengePuzzleList) {
				challengePuzzle.clearBitmap();
			}

		}

		@Override
		public int getPuzzleId(int pos) {
			// Maps a grid position back to the tile id through the position map kept up to date by
			// swaps.
			return challengePuzzlePositionsMap.get(pos).getId();

		}

	}

	@Override
	public void onDestroyInventoryContent() {
		// puzzle is assigned in onCreateInventoryContent, so that must have run before this call.
		puzzle.clear();
	}

	@Override
	public String getScreenPath() {
		// Screen path reported for analytics, read from a string resource.
		return getString(R.string.path_analytics_player_game_inventory_puzzle);
	}

}
