/*
 * Builds an inventory grid of the tour's letter challenges that the player can rearrange by
 * swapping tiles, with each tile's place stored as the challenge's progress object order.
 * onCreateInventoryContent walks every stop's challenges and wraps each letter challenge in a
 * ChallengeLetter with a won, lost or undiscovered status. It also decides whether the saved
 * orders can be used, then hands the list to ChallengeLetterProvider and the Puzzle view. The
 * provider maps challenge ids and zero-based grid cells to letters, answers the view's queries,
 * and on each swap writes both challenges' new orders to the database on a background thread. An
 * info screen is launched once from onResume unless its preference is set to false.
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

public class InventoryLettersFragment extends AbsctactInventoryFragment {

	public enum ObjectStatusEnum {
		WON, LOST, NOT_DISCOVERED
	}

	private static final int NUMBER_OF_COLUMNS = 4;
	private Puzzle letter;
	/**
	 * Set when the info activity is started, so it is launched at most once per fragment instance
	 * rather than on every resume.
	 */
	private boolean mInfoHasShown = false;

	@Override
	public void onResume() {

		// The preference defaults to true, so the info screen appears unless it has been
		// explicitly set to false.
		if (!mInfoHasShown
				&& PreferenceManager.getDefaultSharedPreferences(getActivity())
						.getBoolean("prefShowLetterInfo", true)) {
			Intent i = new Intent(getActivity(), GamePuzzleInfoActivity.class);
			i.putExtra("mode", "letter");
			startActivity(i);
			mInfoHasShown = true;
		}
		super.onResume();
	}

	@Override
	public View onCreateInventoryContent(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.game_fragment_inventory_letters,
				null);
		List<ChallengeLetter> allChallengeLetter = new ArrayList<InventoryLettersFragment.ChallengeLetter>();
		// Becomes true when any saved order is zero or below, repeated, or larger than the letter
		// count; the provider then renumbers all letters 1..n in tour order.
		boolean needReinitOrder = false;
		// Counts letters in stop and challenge order starting at 1, giving each letter its
		// fallback order for renumbering.
		int i = 1;
		ArrayList<Integer> existingPositions = new ArrayList<Integer>();
		for (Stop stop : getTour().getStops()) {
			for (Challenge itemChallenge : stop.getChallenges()) {
				if (itemChallenge.getObjectType() == Challenge.ObjectTypeEnum.Letter
						.getValue()) {
					// Orders are 1-based, so a value of 0 or below means no order was saved.
					if (itemChallenge.getProgressObjectOrder() <= 0) {
						needReinitOrder = true;
					}
					// For example, saved orders 1, 2, 2 would put two letters in the same cell.
					if (existingPositions.contains(itemChallenge
							.getProgressObjectOrder())) {
						needReinitOrder = true;
					}
					existingPositions.add(itemChallenge
							.getProgressObjectOrder());
					ChallengeLetter challengeLetter = new ChallengeLetter(
							itemChallenge);
					challengeLetter.setOrderInGame(i++);
					// && binds tighter than ||, so this reads: ACCOMPLISHED, or FAILED with the
					// object given on failure.
					if (itemChallenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.ACCOMPLISHED
							|| itemChallenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED
							&& itemChallenge.isGiveObjectOnFailure()) {
						challengeLetter.setObjectStatus(ObjectStatusEnum.WON);
					} else if (itemChallenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED
							&& !itemChallenge.isGiveObjectOnFailure()) {
						challengeLetter.setObjectStatus(ObjectStatusEnum.LOST);
					} else {
						challengeLetter
								.setObjectStatus(ObjectStatusEnum.NOT_DISCOVERED);
					}
					allChallengeLetter.add(challengeLetter);
				}
			}
		}
		// A saved order above the letter count leaves a gap in the grid, so every letter is
		// renumbered.
		for (Integer position : existingPositions) {
			// For example, three letters with saved orders 1, 2, 5 leave order 3 unused.
			if (position > allChallengeLetter.size()) {
				needReinitOrder = true;
			}
		}
		letter = (Puzzle) v.findViewById(R.id.puzzle);
		final ChallengeLetterProvider provider = new ChallengeLetterProvider(
				getActivity(), allChallengeLetter, needReinitOrder);
		int nbrColumns = NUMBER_OF_COLUMNS;
		// Rows are rounded up: 5 letters over 4 columns gives ceil(1.25) = 2 rows, and 0 letters
		// gives 0 rows.
		int nbrLines = (int) Math.ceil(allChallengeLetter.size() * 1.0f
				/ nbrColumns);
		letter.init(nbrColumns, nbrLines, 0.05f, provider);
		// Only swaps are acted on, and they are passed to the provider so the new orders are
		// persisted.
		letter.setPuzzleListener(new PuzzleListener() {

			@Override
			public void onResolve() {
			}

			@Override
			public void onSwitchPosition(int id1, int pos1, int id2, int pos2) {
				provider.onSwitchPosition(id1, pos1, id2, pos2);
			}

			@Override
			public void onBackPosition(int id1, int pos1) {
			}
		});
		return v;
	}

	@Override
	public void onDestroyInventoryContent() {
		// Relies on onCreateInventoryContent having run, since that is where letter is assigned.
		letter.clear();
	}

	/**
	 * Pairs a letter challenge with its display status, its fallback order and a lazily loaded
	 * tile bitmap; id is the challenge id, which is the key the puzzle view uses.
	 */
	class ChallengeLetter {
		private int id;
		private int orderInGame;
		private Challenge challenge;
		private Bitmap bitmap;
		private ObjectStatusEnum objectStatus;

		public ObjectStatusEnum getObjectStatus() {
			return objectStatus;
		}

		public void setObjectStatus(ObjectStatusEnum objectStatus) {
			this.objectStatus = objectStatus;
		}

		public ChallengeLetter(Challenge challenge) {
			this.challenge = challenge;
			this.id = challenge.getChallengeID();
		}

		/**
		 * Loads the bitmap on the first call and caches it; WON shows the challenge's own object
		 * image, while LOST and NOT_DISCOVERED show fixed drawables. The cached bitmap stays until
		 * clearBitmap, even if the status is changed afterwards.
		 */
		public Bitmap getBitmap(Context context) {
			if (bitmap == null) {
				switch (objectStatus) {
				case WON:
					bitmap = challenge.getObjectImage(context);

					break;
				case LOST:
					bitmap = BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.gaming_challenge_thumb_bg_lost);
					break;
				case NOT_DISCOVERED:
					bitmap = BitmapFactory
							.decodeResource(
									context.getResources(),
									R.drawable.gaming_challenge_thumb_bg_unknown);
					break;

				default:
					break;
				}

			}
			return bitmap;
		}

		/**
		 * Recycles the bitmap to release its pixel memory; the next getBitmap call loads it again.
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
	 * ChallengeLetterMap finds a letter by challenge id, and ChallengeLetterPositionsMap finds it
	 * by zero-based grid cell (progress object order minus 1). Both maps are filled only in
	 * iniRoadomaziedPositions, so that method must run before the lookup methods.
	 */
	class ChallengeLetterProvider implements PuzzleProvider {
		private Context context;
		private boolean needReinitOrder;
		private List<InventoryLettersFragment.ChallengeLetter> ChallengeLetterList;
		private SparseArray<ChallengeLetter> ChallengeLetterMap;
		private SparseArray<ChallengeLetter> ChallengeLetterPositionsMap;

		public ChallengeLetterProvider(
				Context context,
				List<InventoryLettersFragment.ChallengeLetter> ChallengeLetterList,
				boolean needReinitOrder) {
			this.context = context;
			this.needReinitOrder = needReinitOrder;
			this.ChallengeLetterList = ChallengeLetterList;
			this.ChallengeLetterMap = new SparseArray<InventoryLettersFragment.ChallengeLetter>();
			this.ChallengeLetterPositionsMap = new SparseArray<InventoryLettersFragment.ChallengeLetter>();
		}

		@Override
		public int getCount() {
			return ChallengeLetterList.size();
		}

		/**
		 * Stores the new 1-based orders on both challenges and updates the position map, then
		 * saves both challenges off the UI thread. Positions are zero-based, so pos1 = 0 is saved
		 * as order 1. Locking on the provider keeps the two writes of one swap from interleaving
		 * with those of another swap.
		 */
		public void onSwitchPosition(final int id1, int pos1, final int id2,
				int pos2) {
			ChallengeLetterMap.get(id1).getChallenge()
					.setProgressObjectOrder(pos1 + 1);
			ChallengeLetterPositionsMap.put(pos1, ChallengeLetterMap.get(id1));
			ChallengeLetterMap.get(id2).getChallenge()
					.setProgressObjectOrder(pos2 + 1);
			ChallengeLetterPositionsMap.put(pos2, ChallengeLetterMap.get(id2));
			new Thread(new Runnable() {
				@Override
				public void run() {
					updateDb();
				}

				private void updateDb() {
					synchronized (ChallengeLetterProvider.this) {
						DatabaseManager
								.getInstance()
								.updateChallenge(
										ChallengeLetterMap.get(id1).getChallenge(),
										false);
						DatabaseManager
								.getInstance()
								.updateChallenge(
										ChallengeLetterMap.get(id2).getChallenge(),
										false);
					}
				}
			}).start();
		}

		@Override
		public void iniRoadomaziedPositions() {
			// When saved orders are unusable, each challenge gets its tour-order number and is
			// saved synchronously here, before the maps are built from those orders.
			if (needReinitOrder) {
				for (ChallengeLetter challengeLetter : ChallengeLetterList) {
					challengeLetter.getChallenge().setProgressObjectOrder(
							challengeLetter.getOrderInGame());
					DatabaseManager.getInstance().updateChallenge(
							challengeLetter.getChallenge(), false);
				}
			}
			// The position key is the order minus 1, so a letter with order 3 goes to cell 2.
			for (ChallengeLetter challengeLetter : ChallengeLetterList) {
				ChallengeLetterMap.put(challengeLetter.getId(), challengeLetter);
				ChallengeLetterPositionsMap.put(
						challengeLetter.getChallenge()
								.getProgressObjectOrder() - 1, challengeLetter);
			}
		}

		@Override
		public int getInitialRandom(int id) {
			return ChallengeLetterMap.get(id).getChallenge()
					.getProgressObjectOrder() - 1;
		}

		@Override
		public Bitmap buidPuzzleImage(int id, int sizePixel) {
			return ChallengeLetterMap.get(id).getBitmap(context);
		}

		@Override
		public void clearAll() {
			for (ChallengeLetter challengeLetter : ChallengeLetterList) {
				challengeLetter.clearBitmap();
			}
		}

		@Override
		public int getPuzzleId(int pos) {
			// With keys running 0 to n-1, any cell from n onward returns -1, such as the empty
			// trailing cells of the last row.
			return pos < ChallengeLetterPositionsMap.size() ? ChallengeLetterPositionsMap
					.get(pos).getId() : -1;
		}
	}

	@Override
	public String getScreenPath() {
		return getString(R.string.path_analytics_player_game_inventory_letters);
	}

}
