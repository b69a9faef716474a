/*
 * Callbacks for a tile returning, two tiles swapping, and puzzle completion.
 */
package com.peltevio.ui.puzzle;

public interface PuzzleListener {

	public void onBackPosition(int id, int pos);

	public void onSwitchPosition(int id1, int pos1, int id2, int pos2);
	
	public void onResolve();

}
