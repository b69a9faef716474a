/*
 * Draws an animated focus indicator, a ring of two arcs around a filled dot, that rocks back and
 * forth while focusing and then turns green or red. start resets the state and launches a
 * background thread that changes the rotation and posts redraw messages. The handler invalidates
 * the view, or on a negative message hides it and interrupts the thread. stop shows the result
 * colour for 300 ms before hiding, and cancel hides at once.
 */
package com.peltevio.ui.game.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class AutoFocusOverlay extends View {

    private Point location;
    private boolean visible = false;
	private float rotation = 0;

	Thread drawRotation = null;
    private boolean finichedOK = false;
    private boolean finichedKO = false;

	boolean isUp = false;

	/**
	 * Built with the no-argument constructor, the handler runs on the looper of the thread that
	 * creates the view, so invalidate is not called from the animation thread.
	 */
	private Handler drawHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// a negative message hides the overlay and stops the animation
			if (msg.what < 0) {
				visible = false;
				if (drawRotation != null) {
					drawRotation.interrupt();
				}
				location = null;
			}
			invalidate();
		}
	};

	private Paint paintBorder = new Paint();

	private Paint paintCenter;
	/**
	 * Used as the ring's diameter: the oval spans radius/2 on each side of the centre, and the
	 * dot's radius is 0.2 times this value.
	 */
	private float radius;

	public AutoFocusOverlay(Context context, AttributeSet atr) {
		super(context, atr);
		paintBorder.setAntiAlias(true);
		paintBorder.setStyle(Style.STROKE);
		paintBorder.setStrokeWidth(10);

		paintBorder.setColor(Color.WHITE);

		paintCenter = new Paint();
		paintCenter.setAntiAlias(true);
		paintCenter.setStyle(Style.FILL); 
		paintCenter.setColor(Color.WHITE);

		radius = 180;

	}

	public void start(int x, int y) {

		paintBorder.setColor(Color.WHITE);
		paintCenter.setColor(Color.WHITE);

		rotation = 0;
		isUp = false;
		finichedOK = false;
		finichedKO = false;
		// (-1,-1) marks an unresolved position, which draw replaces with the view's centre because
		// the size may not be known yet.
		location = new Point(-1,-1);
		visible = true;
		drawRotation = new Thread(new Runnable() {

			@Override
			public void run() {
				// Each tick moves 2 degrees after a 10 ms sleep; from 0 the rotation falls to -40,
				// then climbs to 40, so one full swing takes about 41 ticks.
				while (visible && !finichedKO && !finichedOK) {
					try {
						if (isUp) {
							rotation += 2f;
							if (rotation > 40) {
								rotation = 40;
								isUp = false;
							}
						}
						else {
							rotation -= 2f;
							if (rotation < -40) {
								rotation = -40;
								isUp = true;
							}
						}

						Thread.sleep(10);
						drawHandler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				rotation = 0;
				drawHandler.sendEmptyMessage(0);
			}
			
		});
		drawRotation.start();
	}

	@Override
	public void draw(Canvas canvas) {
		if (visible && location != null) {
            if (location.x == -1 && location.y == -1) {
                location.x = getWidth()/2;
                location.y = getHeight()/2;
            }
			RectF oval = new RectF(location.x - radius / 2, location.y - radius / 2, location.x + radius / 2, location.y + radius / 2);

            if (finichedKO) {
                paintBorder.setColor(Color.RED);
                paintCenter.setColor(Color.RED);

            } else if (finichedOK) {
                paintBorder.setColor(Color.GREEN);
				paintCenter.setColor(Color.GREEN);
            }
            canvas.save();
            canvas.rotate(rotation, location.x, location.y);
			canvas.drawCircle(location.x, location.y, radius*0.2f, paintCenter);
			// The arcs cover -60 to 60 and -120 to -240 degrees, leaving 60-degree gaps at the top
			// and bottom.
			canvas.drawArc(oval, -60, 120, false, paintBorder);
			canvas.drawArc(oval, -120, -120, false, paintBorder);
			canvas.restore();
		}
	}

	public void stop(boolean ok) {
        finichedKO = !ok;
        finichedOK = ok;
		drawHandler.sendEmptyMessage(0);
		// The first message redraws with the result colour, and the delayed negative one hides the
		// overlay 300 ms later.
		drawHandler.sendEmptyMessageDelayed(-1, 300);
	}

    public void cancel() {
        finichedKO = false;
        finichedOK = false;
        drawHandler.sendEmptyMessage(-1);
    }
}
