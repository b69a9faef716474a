/*
 * Shows a grid of square picture tiles in shuffled cells inside a FrameLayout and lets the user
 * drag one tile onto another to swap them. On the first pre-draw pass it works out the tile size,
 * has the provider prepare shuffled positions on a background thread, then builds one overlay view
 * per tile on the UI thread. Overlays call onStartMoving, onStopMoving and onFinishAnimation. Each
 * drop registers a SwitchHandler under a random token, and that handler reports the swap or return
 * once every moved tile has finished animating. Grid cells are flattened as nbrColumns * j + i.
 */
package com.peltevio.ui.puzzle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

@SuppressLint("HandlerLeak")
public class Puzzle extends FrameLayout {

	/**
	 * Tile models indexed by solved cell [column][line], built lazily by getPuzzleItem.
	 */
	private PuzzleItem[][] puzzleItems;
	/**
	 * Overlays indexed by current play cell, with null where no tile sits; onStopMoving swaps
	 * entries so this grid follows the screen.
	 */
	private PussleItemOverlay[][] puzzles;
	private int nbrColumns;
	private int nbrLines;
	private PuzzleListener puzzleListener;
	private PuzzleProvider puzzleProviver;
	/**
	 * Pending moves keyed by the token handed to changePosition; each handler removes itself once
	 * its moves are done.
	 */
	private SparseArray<SwitchHandler> switchHandlersMap = new SparseArray<Puzzle.SwitchHandler>();
	private int pixelSize;
	private int spacingPixel;
	private float spacingRatio;
	private int itemSizePx;

	private static final float PROXIMITY_PERCENT = 0.45f;
	private FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Counts finish messages for one drop: it expects 2 for a swap and 1 for a return, keeps the
	 * id and position of the first two, and calls the listener when the count reaches nbrToSwitch.
	 */
	class SwitchHandler extends Handler {
		int finichedCount = 0;
		int id1;
		int pos1;
		int id2;
		int pos2;
		private int nbrToSwitch;
		PuzzleListener puzzleListener;

		public SwitchHandler(PuzzleListener puzzleListener, int nbrToSwitch) {
			this.nbrToSwitch = nbrToSwitch;
			this.puzzleListener = puzzleListener;
		}

		public void handleMessage(Message msg) {
			finichedCount++;

			if (finichedCount == 1) {
				id1 = msg.arg1;
				pos1 = msg.arg2;
			} else if (finichedCount == 2) {
				id2 = msg.arg1;
				pos2 = msg.arg2;
			}

			if (finichedCount == nbrToSwitch && nbrToSwitch == 2) {
				puzzleListener.onSwitchPosition(id1, pos1, id2, pos2);
			} else if (finichedCount == nbrToSwitch && nbrToSwitch == 1) {
				puzzleListener.onBackPosition(id1, pos1);
			}
			if (finichedCount == nbrToSwitch) {
				// Removal is by value because the handler does not keep its own token.
				int index = switchHandlersMap.indexOfValue(this);
				if (index >= 0) {
					switchHandlersMap.removeAt(index);
				}
			}

		}
	}

	public Puzzle(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The listener removes itself so the layout is set up only once; returning false cancels
		// that first draw pass.
		getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					public boolean onPreDraw() {
						getViewTreeObserver().removeOnPreDrawListener(this);
						doOnPreDraw();
						return false;
					}
				});
	}

	/**
	 * Must be called before the first pre-draw pass, since doOnPreDraw reads these fields.
	 */
	public void init(int nbrColumns, int nbrLines, float spacingRatio,
			PuzzleProvider puzzleBuilder) {
		this.nbrLines = nbrLines;
		this.nbrColumns = nbrColumns;
		this.spacingRatio = spacingRatio;
		this.puzzleProviver = puzzleBuilder;
	}

	public void clear() {
		this.puzzleProviver.clearAll();
	}

	public void setPuzzleListener(PuzzleListener puzzleListener) {
		this.puzzleListener = puzzleListener;
	}

	private void doOnPreDraw() {
		this.calculatePixelItemSize();
		// Created on the UI thread, so addViews runs there after the background work posts its
		// message.
		final Handler h = new Handler() {

			public void handleMessage(Message msg) {
				addViews(nbrColumns, nbrLines, pixelSize, spacingPixel);
			}

		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The provider shuffles off the UI thread; puzzleItems is allocated before the
				// message is sent so addViews can fill it.
				puzzleProviver.iniRoadomaziedPositions();
				puzzleItems = new PuzzleItem[nbrColumns][nbrLines];
				h.sendEmptyMessage(0);

			}
		}).start();

	}

	/**
	 * Tries a tile size that fills the width and one that fills the height, and keeps whichever
	 * fits both dimensions with the smaller leftover. Example for 1000x1200 px, 4 columns, 5 lines
	 * and ratio 0.1: width gives 222+22 px, so lines total 1242 and it does not fit; height gives
	 * 214+21 px, so totals are 961x1196 and it is chosen.
	 */
	private void calculatePixelItemSize() {

		int pixelSizeW = (int) (  this.getWidth()*1f / (nbrColumns + nbrColumns
				* spacingRatio + spacingRatio) );

		int spacingPixelW = (int) (spacingRatio * pixelSizeW);

		int totalWi = nbrColumns * pixelSizeW + (nbrColumns + 1) * spacingPixelW;
		int totalWj = nbrLines * pixelSizeW + (nbrLines + 1) * spacingPixelW;

		boolean wCondidate = totalWi <= this.getWidth()
				&& (totalWj <= this.getHeight());

		int pixelSizeH = (int) ( this.getHeight()*1f / (nbrLines + nbrLines
				* spacingRatio + spacingRatio) );
		int spacingPixelH = (int) (spacingRatio * pixelSizeH);

		int totalHj = nbrLines * pixelSizeH + (nbrLines + 1) * spacingPixelH;
		int totalHi = nbrColumns * pixelSizeH + (nbrColumns + 1)
				* spacingPixelH;
		boolean hCondidate = totalHi <= this.getWidth()
				&& (totalHj <= this.getHeight());

		boolean wSelected = false;
		boolean hSelected = false;

		// On a tie the height-based size wins.
		if (wCondidate && hCondidate) {
			double dW = Math.sqrt(Math.pow(totalWi - this.getWidth(), 2)
					+ Math.pow(totalWj - this.getHeight(), 2));
			double dH = Math.sqrt(Math.pow(totalHi - this.getWidth(), 2)
					+ Math.pow(totalHj - this.getHeight(), 2));
			if (dW < dH) {
				wSelected = true;
			} else {
				hSelected = true;
			}
		} else if (wCondidate) {
			wSelected = true;
		} else if (hCondidate) {
			hSelected = true;
		}

 
       // If neither candidate fits, pixelSize and spacingPixel keep their previous values and the
       // totals stay 0, so no padding is set.
       int totalI = 0;
       int totalJ = 0;
		if (wSelected) {
			pixelSize = pixelSizeW;
			spacingPixel = spacingPixelW;
			totalI = totalWi;
			totalJ = totalWj;
			 
		} else if (hSelected) {
			pixelSize = pixelSizeH;
			spacingPixel = spacingPixelH;
			totalI = totalHi;
			totalJ = totalHj;
		}

		// Centres the grid horizontally; in the example 1000-961=39 gives 19 px on each side.
		if (this.getWidth() > totalI) {
			int diff = (this.getWidth() - totalI);
			this.setPadding(diff / 2, 0, diff / 2, 0);
		} 
		if(this.getHeight() > totalJ){
			this.setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
		}

	}

	private void addViews(int nbrColumns, int nbrLines, int itemSizePx,
			int spacing) {

		this.itemSizePx = itemSizePx;
		puzzles = new PussleItemOverlay[nbrColumns][nbrLines];
		for (int i = 0; i < nbrColumns; i++) {
			for (int j = 0; j < nbrLines; j++) {
				PuzzleItem item = getPuzzleItem(i, j);
				// Placeholder cells past the provider's count get no overlay, so their play cell
				// in puzzles stays null.
				if (item.isNotExists() == true) {
					continue;
				}
				PussleItemOverlay pussleItemOverlay = new PussleItemOverlay(
						getContext(), Puzzle.this, itemSizePx, spacing);
				item.setPlayPosition(getInitPlayPositionI(i, j),
						getInitPlayPositionJ(i, j));
				pussleItemOverlay.setPuzzleItem(item);
				puzzles[item.getPlayPositionI()][item.getPlayPositionJ()] = pussleItemOverlay;
				addView(pussleItemOverlay, lp);
			}
		}
		invalidate();
	}

	/**
	 * Removing and re-adding moves the overlay to the top of the drawing order while it is
	 * dragged.
	 */
	void onStartMoving(int i, int j) {
		this.removeView(puzzles[i][j]);
		this.addView(puzzles[i][j], lp);
	}

	void onStopMoving(int i, int j, int lastOffsetX, int lastOffsetY) {

		PussleItemOverlay seleted = getNearestPuzzle(lastOffsetX, lastOffsetY);
		// The token pairs this drop's animations with its SwitchHandler.
		int switchToken = (Math.abs(new java.util.Random().nextInt()));
		if (seleted != null) {

			puzzles[i][j].changePosition(switchToken, lastOffsetX, lastOffsetY,
					seleted.getPositionI(), seleted.getPositionJ());
			// Swap the two grid entries to match the cells each overlay is now animating toward.
			puzzles[seleted.getPositionI()][seleted.getPositionJ()] = puzzles[i][j];

			seleted.changePosition(switchToken, seleted.getCenterX(),
					seleted.getCenterY(), i, j);
			puzzles[i][j] = seleted;

			// Re-inserts the displaced tile just below the last child, which after onStartMoving
			// is the dragged overlay.
			removeView(puzzles[i][j]);
			addView(puzzles[i][j], getChildCount() - 1, lp);

		} else {
			// With no target nearby, the tile animates back to its own cell.
			puzzles[i][j].changePosition(switchToken, lastOffsetX, lastOffsetY,
					puzzles[i][j].getPositionI(), puzzles[i][j].getPositionJ());
		}

		if (puzzleListener != null) {
			// Not registered without a listener, so onFinishAnimation then ignores the token.
			SwitchHandler switchHandler = new SwitchHandler(puzzleListener,
					(seleted != null) ? 2 : 1);
			switchHandlersMap.put(switchToken, switchHandler);
		}

	}

	/**
	 * Finds the settled overlay whose centre is closest to the drop point, skipping empty cells
	 * and tiles that are moving or animating.
	 */
	private PussleItemOverlay getNearestPuzzle(int xSelected, int ySelected) {
		float minDist = Float.MAX_VALUE;
		int minDisPosI = -1;
		int minDisPosJ = -1;

		for (int k = 0; k < puzzles.length; k++) {
			for (int l = 0; l < puzzles[k].length; l++) {
				if (puzzles[k][l] == null) {
					continue;
				}
				if (puzzles[k][l].isAnimating() || puzzles[k][l].isStartMove()) {
					continue;
				}
				float d = (float) Math.sqrt(Math.pow(
						xSelected - puzzles[k][l].getCenterX(), 2)
						+ Math.pow(ySelected - puzzles[k][l].getCenterY(), 2));
				if (d < minDist) {
					minDist = d;
					minDisPosI = k;
					minDisPosJ = l;
				}
			}
		}

		// Accepts only within 45% of the tile size, so about 96 px for 214 px tiles. If every cell
		// was skipped, minDist stays at MAX_VALUE and the -1 indices are never read.
		return (minDist < (itemSizePx * PROXIMITY_PERCENT)) ? puzzles[minDisPosI][minDisPosJ]
				: null;
	}

	void onFinishAnimation(int switchToken, int id, int i, int j) {
		SwitchHandler switchHandler = switchHandlersMap.get(switchToken);
		if (puzzleListener != null && switchHandler != null) {
			Message m = new Message();
			m.arg1 = id;
			// Flattened cell: with 4 columns, i=1 and j=2 give 9.
			m.arg2 = nbrColumns * j + i;
			// sendMessage only queues the message, so onResolve below runs before this drop's
			// switch callback.
			switchHandler.sendMessage(m);
			if (isResolved()) {
				puzzleListener.onResolve();
			}
		}
	}

	/**
	 * True only when every occupied cell holds an idle overlay that reports being on its right
	 * place.
	 */
	private boolean isResolved() {
		for (int k = 0; k < puzzles.length; k++) {
			for (int l = 0; l < puzzles[k].length; l++) {
				if (puzzles[k][l] == null) {
					continue;
				}
				if (puzzles[k][l].isAnimating() || puzzles[k][l].isStartMove()
						|| (!puzzles[k][l].isOnRigthPalace())) {
					return false;
				}
			}
		}

		return true;
	}

	private int getInitPlayPositionI(int realPositionI, int realPositionJ) {

		int id = puzzleProviver
				.getPuzzleId(nbrColumns * realPositionJ + realPositionI);
		int randomPos = puzzleProviver.getInitialRandom(id);
		return randomPos % nbrColumns;
	}

	private int getInitPlayPositionJ(int realPositionI, int realPositionJ) {
		int id = puzzleProviver
				.getPuzzleId(nbrColumns * realPositionJ + realPositionI);
		int randomPos = puzzleProviver.getInitialRandom(id);
		return randomPos / nbrColumns;
	}

	/**
	 * Cells at or past getCount become placeholders with id -pos and no bitmap. Real tiles get the
	 * provider's bitmap made square at pixelSize, and the source bitmap is recycled.
	 */
	private PuzzleItem buildPuzzleItem(int realPositionI, int realPositionJ) {
		int pos = (nbrColumns * realPositionJ + realPositionI);
		if (pos >= puzzleProviver.getCount()) {
			PuzzleItem item = new PuzzleItem(-pos,realPositionI, realPositionJ, null);
			item.setNotExists(true);
			return item;
		} else {
			int id = puzzleProviver.getPuzzleId(pos);

			Bitmap bitmap = puzzleProviver.buidPuzzleImage(id, pixelSize);
			Bitmap squareBitmap = null;
			if (bitmap != null) {
				squareBitmap = createSquareBitmap(bitmap, pixelSize);
				bitmap.recycle();
			}
			return new PuzzleItem(id,realPositionI, realPositionJ, squareBitmap);
		}
	}

	/**
	 * Centres the bitmap on a transparent square of its longer side, then scales that square to
	 * size. For example, 300x200 is drawn at top 50 on 300x300.
	 */
	private Bitmap createSquareBitmap(Bitmap bitmap, int size) {
		int width = Math.max(bitmap.getWidth(), bitmap.getHeight());
		Bitmap squareBitmap = Bitmap.createBitmap(width, width,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(squareBitmap);
		c.drawColor(0, PorterDuff.Mode.CLEAR);
		int left = 0;
		int top = 0;
		if (bitmap.getWidth() > bitmap.getHeight()) {
			top = (bitmap.getWidth() - bitmap.getHeight()) / 2;
		} else {
			left = (bitmap.getHeight() - bitmap.getWidth()) / 2;
		}

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setFilterBitmap(true);

		c.drawBitmap(bitmap, left, top, p);
		Bitmap resized =  Bitmap.createScaledBitmap(squareBitmap, size, size, true);
		squareBitmap.recycle();
		return resized;
	}

	/**
	 * Builds a tile on first access and caches it in puzzleItems.
	 */
	private final PuzzleItem getPuzzleItem(int realPositionI, int realPositionJ) {

		if (puzzleItems[realPositionI][realPositionJ] == null) {
			PuzzleItem item = buildPuzzleItem(realPositionI, realPositionJ);
			puzzleItems[realPositionI][realPositionJ] = item;
		}
		return puzzleItems[realPositionI][realPositionJ];
	}
}
