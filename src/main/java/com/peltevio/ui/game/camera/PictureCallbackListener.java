/*
 * Callback that receives a captured picture as its file and bitmap.
 */
package com.peltevio.ui.game.camera;

import android.graphics.Bitmap;

import java.io.File;

public interface PictureCallbackListener {
  void onCapture(File file, Bitmap bitmap);
}
