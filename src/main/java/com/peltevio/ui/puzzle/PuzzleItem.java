/*
 * Holds one tile: its id, bitmap, solved cell and current play cell, with isOnRigthPosition true
 * when the two cells match. A play cell of -1 means not yet placed. Placeholder cells beyond the
 * tile count are flagged through setNotExists.
 */
package com.peltevio.ui.puzzle;

import android.graphics.Bitmap;

public class PuzzleItem {
	/**
	 * Computed once in the constructor from a null bitmap; setBitmap does not update it.
	 */
	private boolean isEmpty;
	private int id;
	private int realPositionI;
	private int realPositionJ;
	private Bitmap bitmap;
	private int playPositionI = -1;
	private int playPositionJ = -1;
	private boolean isNotExists;

	public PuzzleItem(int id,int realPositionI, int realPositionJ, Bitmap bitmap) {
		setId(id);
		this.realPositionI = realPositionI;
		this.realPositionJ = realPositionJ;
		this.bitmap = bitmap;
		this.isEmpty = bitmap == null;
	}

	public boolean isEmpty() {
		return isEmpty;
	}

	public int getRealPositionI() {
		return realPositionI;
	}

	public int getRealPositionJ() {
		return realPositionJ;
	}

	public void setRealPosition(int realPositionI, int realPositionJ) {
		this.realPositionI = realPositionI;
		this.realPositionJ = realPositionJ;
	}
 

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getPlayPositionI() {
		return playPositionI;
	}

	public int getPlayPositionJ() {
		return playPositionJ;
	}

	public void setPlayPosition(int playPositionI, int playPositionJ) {
		this.playPositionI = playPositionI;
		this.playPositionJ = playPositionJ;
	}

	public void clearPlayPosition() {
		this.playPositionI = -1;
		this.playPositionJ = -1;
	}

	/**
	 * False if either coordinate is still -1, as after clearPlayPosition.
	 */
	public boolean hasPlayPosition() {
		return !(playPositionI == -1 || playPositionJ == -1);
	}

	public boolean isOnRigthPosition() {
		return playPositionI == realPositionI && playPositionJ == realPositionJ;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isNotExists() {
		return isNotExists;
	}

	public void setNotExists(boolean isNotExists) {
		this.isNotExists = isNotExists;
	}
  
}
