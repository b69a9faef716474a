// Stand-in for MenuDrawer 2.x (the served 3.x lacks attach(Activity, int)): a menu that slides in from the left over the
// whole window, built on support-v4's DrawerLayout.
package net.simonvt.menudrawer;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class MenuDrawer {
	/** The menu drags the whole window, action bar included. */
	public static final int MENU_DRAG_WINDOW = 1;

	public static final int TOUCH_MODE_NONE = 0;
	/** The menu can be dragged open from the window's left edge. */
	public static final int TOUCH_MODE_BEZEL = 1;

	public static final int STATE_CLOSED = 0;
	private static final int STATE_CLOSING = 1;
	public static final int STATE_OPENING = 2;
	public static final int STATE_OPEN = 3;

	public interface OnDrawerStateChangeListener {
		void onDrawerStateChange(int oldState, int newState);
	}

	private final Activity activity;
	private final DrawerLayout drawerLayout;
	private final FrameLayout menuContainer;
	private int touchMode = TOUCH_MODE_BEZEL;
	private int drawerState = STATE_CLOSED;
	private OnDrawerStateChangeListener onDrawerStateChangeListener;

	private MenuDrawer(Activity activity) {
		this.activity = activity;
		drawerLayout = new DrawerLayout(activity);
		menuContainer = new FrameLayout(activity);
		menuContainer.setBackgroundColor(Color.rgb(51, 51, 51));
		drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				setDrawerState(STATE_OPEN);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				setDrawerState(STATE_CLOSED);
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				// A drag or a settle after one: the menu is on its way away from where it was.
				if (newState != DrawerLayout.STATE_IDLE) {
					setDrawerState(drawerState == STATE_OPEN || drawerState == STATE_CLOSING ? STATE_CLOSING : STATE_OPENING);
				}
			}
		});
	}

	/** Moves the window's content into a drawer with an empty menu. MENU_DRAG_WINDOW is the drag mode there is. */
	public static MenuDrawer attach(Activity activity, int dragMode) {
		MenuDrawer menuDrawer = new MenuDrawer(activity);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View window = decor.getChildAt(0);
		decor.removeView(window);
		menuDrawer.drawerLayout.addView(window, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		menuDrawer.drawerLayout.addView(menuDrawer.menuContainer, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
		decor.addView(menuDrawer.drawerLayout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return menuDrawer;
	}

	public void setMenuView(int layoutResId) {
		menuContainer.removeAllViews();
		LayoutInflater.from(activity).inflate(layoutResId, menuContainer, true);
	}

	/** With the window dragged, the content is the activity's own. */
	public void setContentView(int layoutResId) {
		activity.setContentView(layoutResId);
	}

	public void setTouchMode(int mode) {
		touchMode = mode;
		applyTouchMode();
	}

	public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
		onDrawerStateChangeListener = listener;
	}

	public int getDrawerState() {
		return drawerState;
	}

	// The menu moves at once, animate or not: DrawerLayout's slide advances only as the window is drawn, and a host
	// that draws no frames (Robolectric) would leave it half way for good.

	public void openMenu(boolean animate) {
		drawerLayout.openDrawer(menuContainer, false);
		setDrawerState(STATE_OPEN);
		applyTouchMode();
	}

	public void closeMenu() {
		closeMenu(true);
	}

	public void closeMenu(boolean animate) {
		drawerLayout.closeDrawer(menuContainer, false);
		setDrawerState(STATE_CLOSED);
		applyTouchMode();
	}

	public void toggleMenu() {
		if (drawerState == STATE_OPEN || drawerState == STATE_OPENING) {
			closeMenu(true);
		} else {
			openMenu(true);
		}
	}

	/** Without touch the user can't drag the menu either way; it stays where it is. */
	private void applyTouchMode() {
		int lockMode = DrawerLayout.LOCK_MODE_UNLOCKED;
		if (touchMode == TOUCH_MODE_NONE) {
			lockMode = drawerState == STATE_OPEN ? DrawerLayout.LOCK_MODE_LOCKED_OPEN : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
		}
		drawerLayout.setDrawerLockMode(lockMode, menuContainer);
	}

	private void setDrawerState(int newState) {
		if (newState != drawerState) {
			int oldState = drawerState;
			drawerState = newState;
			if (onDrawerStateChangeListener != null) {
				onDrawerStateChangeListener.onDrawerStateChange(oldState, newState);
			}
		}
	}
}
