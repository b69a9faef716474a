/*
 * Takes a user's answer as an untyped object and starts activities that return a result.
 */
package com.peltevio.ui.game;

import android.content.Intent;

public interface IUserAnswerListener {
	
	void registerUserAnswer(Object answer);
	
	void startActivityResult(Intent intent, int request);

}
