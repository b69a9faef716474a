/*
 * Keeps one process-wide IUserAnswerListener in a static field: the setter replaces it and the
 * getter returns whatever was last set, or null before any call.
 */
package com.peltevio.ui.game;

import java.io.Serializable;

public class AbstractUserAnswerListener implements Serializable {
    private static final long serialVersionUID = 2400680940593084682L;
    private static IUserAnswerListener iUserAnswerListener;

    public static IUserAnswerListener getiUserAnswerListener() {
        return iUserAnswerListener;
    }

    public static void setiUserAnswerListener(IUserAnswerListener iUserAnswerListener) {
        AbstractUserAnswerListener.iUserAnswerListener = iUserAnswerListener;
    }
}
