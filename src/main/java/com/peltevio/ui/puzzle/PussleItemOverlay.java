/*
 * View that draws one puzzle tile bitmap at its grid cell, lets the user drag it, and animates it
 * into a new cell. setPuzzleItem must run before the view is drawn or touched, since isEmpty reads
 * the item. onTouchEvent reports drag start and drop points to the Puzzle; changePosition then
 * moves the tile with a background thread posting frames to a Handler, ending with
 * Puzzle.onFinishAnimation. calc turns the current state into the drawn bounds.
 */
package com.peltevio.ui.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class PussleItemOverlay extends View implements ScaleGestureDetector.OnScaleGestureListener,
		GestureDetector.OnGestureListener{

	/**
	 * Speed in dp per millisecond; times the step time and screen density it gives annimPx, the
	 * pixels moved per step.
	 */
	private static final float SPEED_DP_BY_MS = 0.2f;
	GestureDetector gestureDetector;
	private float mainScale = 1;
	private float mainTranslateX = 0;
	private float mainTranslateY = 0;
	private int x, y;
	private float left, top, right, bottom;
	private Bitmap image;
	private float lastX, lastY;
	private boolean startMove;
	private int itemSizePx;
	private int spacing;
	private float annimPx;
	private Paint paint;
	private Puzzle puzzle;
	private int i;
	private int j;
	private boolean isAnimating;
	private int anniMS;
	private int xAnim;
	private int yAnim;
	private PuzzleItem puzzleItem;
	boolean isScaling = false;
	

	public PussleItemOverlay(Context context, Puzzle puzzle, int itemSizePx, int spacing) {
		super(context);
		this.puzzle = puzzle;
		float scale = getContext().getResources().getDisplayMetrics().density;
		anniMS = 1;
		// For density 2 this is 0.2 × 1 × 2 = 0.4 px per 1 ms step.
		annimPx = SPEED_DP_BY_MS * anniMS * scale;
		this.itemSizePx = itemSizePx;
		this.spacing = spacing;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.GREEN);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setStrokeWidth(4);
	}

	public float getMainScale() {
		return mainScale;
	}

	public void setMainScale(float mainScale) {
		this.mainScale = mainScale;
	}

	public float getMainTranslateX() {
		return mainTranslateX;
	}

	public void setMainTranslateX(float mainTranslateX) {
		this.mainTranslateX = mainTranslateX;
	}

	public float getMainTranslateY() {
		return mainTranslateY;
	}

	public void setMainTranslateY(float mainTranslateY) {
		this.mainTranslateY = mainTranslateY;
	}

	private void onStartMouving() {
		puzzle.onStartMoving(i,j);
	}
	
	public int getCenterX() {
		return x;
	}

	public int getCenterY() {
		return y;
	}

	/**
	 * A press inside the tile starts a drag, moves add the finger's delta to the drag offset, and
	 * release reports the cell centre plus that offset to the Puzzle. Nothing is handled while
	 * disabled, as during animation, or for an empty item.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled() && !isEmpty()) {
			if ((event.getAction() == MotionEvent.ACTION_DOWN && !startMove)) {
				PointerCoords p = new PointerCoords();
				event.getPointerCoords(0, p);
				boolean ok = isIn(p);
				if (ok) {
					lastX = p.x;
					lastY = p.y;
					startMove = true;
					calc();
					onStartMouving();
					invalidate();
					return true;
				}
			} else if ((event.getAction() == MotionEvent.ACTION_MOVE && startMove)) {
				// A move outside the view is not consumed and leaves the offset unchanged.
				if (event.getY() > 0 && event.getY() < getHeight()
						&& event.getX() > 0 && event.getX() < getWidth()) {
					mainTranslateX += (event.getX() - lastX);
					mainTranslateY += (event.getY() - lastY);
					lastX = event.getX();
					lastY = event.getY();
					calc();
					invalidate();
					return true;
				} else {
					return false;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int lastOffsetX = (int) (mainTranslateX + x);
				int lastOffsetY = (int) (mainTranslateY + y);
				onStopMoving(lastOffsetX, lastOffsetY);
				return true;
			}
		}
		return false;
	}

	public boolean isEmpty() {
		return puzzleItem.isEmpty();
	}

	private boolean isIn(PointerCoords p) {
		if (p.x >= left && p.x <= right && p.y >= top && p.y <= bottom)
			return true;
		else
			return false;
	}

	protected void onDraw(Canvas canvas) {
		if (image != null && !isEmpty()) {
			canvas.drawBitmap(image, left, top, paint);
		}
	}

	/**
	 * The centre is the cell centre plus drag offset, the current animation frame, or the cell
	 * centre alone; for x 262 and a 100 px tile, left is 212 and right 312.
	 */
	private void calc() {
		if (startMove) {
			left = mainTranslateX + x - itemSizePx / 2;
			top = mainTranslateY + y - itemSizePx / 2;
		} else if (isAnimating) {
			left = xAnim - itemSizePx / 2;
			top = yAnim - itemSizePx / 2;
		} else {
			left = x - itemSizePx / 2;
			top = y - itemSizePx / 2;
		}
		right = left + itemSizePx;
		bottom = top + itemSizePx;
	}

	private void onStopMoving(int lastOffsetX, int lastOffsetY) {
		puzzle.onStopMoving(i, j, lastOffsetX, lastOffsetY);
	}
	
	/**
	 * Ends any drag and clears its offset. Unless an animation is running, it moves the item's
	 * play position and i, j to the new cell at once, then animates from the pixel point offsetX,
	 * offsetY to that cell's centre with touch disabled.
	 */
	public void changePosition(final int switchToken,int offsetX, int offsetY, int i, int j) {
		if(startMove){
			startMove = false;
			mainTranslateX = 0;
			mainTranslateY = 0;
		}
		if (!isAnimating) {
			setEnabled(false);
			isAnimating = true;
			xAnim = offsetX;
			yAnim = offsetY;
			puzzleItem.setPlayPosition(i, j);
			setPosition(i, j);
			tanslateWithAnimation(switchToken,offsetX, offsetY, x, y);
		}
	}
	
	public boolean isAnimating(){
		return isAnimating;
	}
	
	public boolean isStartMove(){
		return startMove;
	}

	/**
	 * stepsCount is the larger axis distance divided by annimPx, rounded: 104 px at 0.4 px per
	 * step gives 260 steps. The Handler binds to the calling thread's Looper, so this must be
	 * called from a Looper thread such as the UI thread, where frames update the view.
	 */
	private void tanslateWithAnimation(final int switchToken,final int startX,final int startY,final int endX,final  int endY) {
		final float deltaX = Math.abs(endX - startX);
		final float deltaY = Math.abs(endY - startY);
		float max = Math.max(deltaX, deltaY);
		final int stepsCount = Math.abs((int) (max / annimPx + 0.5f));
		final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				xAnim = msg.arg1;
				yAnim = msg.arg2;
				// The what -1 message is the final frame: it lands the tile on the cell centre,
				// re-enables touch and tells the Puzzle, passing the token given to
				// changePosition.
				if (msg.what == -1) {
					isAnimating = false;
					x = endX;
					y = endY;
					mainTranslateX = 0;
					mainTranslateY = 0;
					setEnabled(true);
					puzzle.onFinishAnimation(switchToken,puzzleItem.getId(), i, j);
				}
				calc();
				invalidate();
			};
		};
		new Thread(new Runnable() {
			public void run() {
				float i = 0;
				while (i < stepsCount) {
					i++;
					// Eased progress runs from 0 to 1. Distances are absolute, so the direction
					// comes from comparing end and start, and an axis with no distance stays
					// fixed. With zero distance on both axes no steps run and only the final
					// message is sent.
					float inter = interpolator.getInterpolation(i / (float)stepsCount);
					int ax, ay;
					if(endX > startX)
						ax = (int) (startX + deltaX * inter);
					else
						ax = (int) (startX - deltaX * inter);
					if(endY > startY)
						ay = (int) (startY + deltaY * inter);
					else
						ay = (int) (startY - deltaY * inter);
					handler.sendMessage(handler.obtainMessage(0, ax, ay));
					try {
						Thread.sleep(anniMS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(handler.obtainMessage(-1, endX, endY));
			}
		}).start();
	}

	public Bitmap getImage() {
		return image;
	}
	
	public void setPuzzleItem(PuzzleItem puzzleItem){
		this.puzzleItem = puzzleItem;
		setImage(puzzleItem.getBitmap());
		setPosition(puzzleItem.getPlayPositionI(), puzzleItem.getPlayPositionJ());
	}
	
	public boolean isOnRigthPalace(){
		return puzzleItem.isOnRigthPosition();
	}


	private void setImage(Bitmap image) {
		this.image = image;
		calc();
		invalidate();
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent s, MotionEvent e, float distanceX,
			float distanceY) {
		// Adds the distance from the gesture's first event to the current one to the drag offset;
		// bounds are not recomputed here.
		mainTranslateX += (e.getX() - s.getX());
		mainTranslateY += (e.getY() - s.getY());
		invalidate();
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	private void setPosition(int i, int j) {
		this.i = i;
		this.j = j;
		// The cell centre is i + 1 gaps plus i tiles plus half a tile; with spacing 4, a 100 px
		// tile and i 2 this gives 12 + 200 + 50 = 262.
		x = spacing * (i + 1) + itemSizePx * i + itemSizePx / 2;
		y = spacing * (j + 1) + itemSizePx * j + itemSizePx / 2;
		calc();
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {

	}

	public int getPositionJ() {
		return j;
	}
	
	public int getPositionI() {
		return i;
	}

}
