/*
 * Moves focus to the next or previous stop, given a stop number.
 */
package com.peltevio.ui.game;

public interface IMoveFocus {

	public void toNext(int stop_number);
    public void toPrev(int stop_number);
}
