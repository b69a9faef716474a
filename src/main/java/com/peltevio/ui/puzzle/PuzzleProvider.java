/*
 * Supplies tile count, ids by flattened cell, shuffled start positions, and bitmaps for tiles.
 */
package com.peltevio.ui.puzzle;

import android.graphics.Bitmap;

public interface PuzzleProvider {

	public int getCount();

	public int getPuzzleId(int pos);

	public int getInitialRandom(int id);

	public Bitmap buidPuzzleImage(int id, int size);

	public void clearAll();

	public void iniRoadomaziedPositions();

}
