package com.peltevio.activities.basegroup;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.peltevio.R;
import com.peltevio.activities.TourInfo;
import com.peltevio.activities.basegroup.base.BaseActivity;
import com.peltevio.utilities.utils.DialogUtils;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;

/**
 * Base ActivityGroup hosting a stack of child Activities.<br/>
 * Child Activities are started inside the group and their windows are shown as the group's content; going back
 * finishes the top child and shows the previous one again.
 */
public abstract class BaseActivityGroup extends ActivityGroup {

	/**
	 * List of Ids of Activities belonging to the current ActivityGroup.
	 */
	private ArrayList<String> mIdList;

	private Typeface roundedTypeface;

	private Typeface georgiaTypeface;

	protected ArrayList<View> viewStack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (mIdList == null) {
			mIdList = new ArrayList<String>();
		}

		// The fonts are loaded once per group, and child activities read them through the getters
		// below.
		roundedTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/ARLRDBD.TTF");
		georgiaTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/georgia.ttf");
	}

	/**
	 * Starts an Activity as a child of the current group.
	 * 
	 * @param intent
	 *            The description of the Intent.
	 */
	@Override
	public void startActivity(Intent intent) {
		// we generate a random id for an activity
		SecureRandom random = new SecureRandom();
		// 130 random bits in base 32 give an id of at most 26 characters, so two children are very
		// unlikely to share an id.
		startChildActivity(new BigInteger(130, random).toString(32), intent);
	}

	public void back() {
		onBackPressed();
	}

	/**
	 * This is the pair method of startChildActivity.<br/>
	 * Removes the finishing child from the group and shows the previous one.<br/>
	 * 
	 * @param childActivity
	 *            The finishing child activity.
	 */
	@Override
	public void finishFromChild(Activity childActivity) {

		// 1. remove the top activity from the stack
		// 2. pop the top activity from the stack
		// 3. show the top activity
		LocalActivityManager manager = getLocalActivityManager();
		// mIdList holds child ids in start order, so the last entry is the child being finished.
		int curActivityIndex = mIdList.size() - 1;

		// With only the root child left, there is nothing to return to, so the whole group
		// finishes.
		if (curActivityIndex < 1) {
			finish();
			return;
		} else {
		
			// A TourInfo child that is already finishing is not destroyed through the manager
			// again. It is only dropped from the manager's records.
			if (TourInfo.class.isInstance(childActivity)) {
				boolean shouldDestroy = true;
				if (childActivity.isFinishing()) {
					shouldDestroy = false;
				}

				destroy(mIdList.get(curActivityIndex), manager, shouldDestroy);

			} else {
				destroy(mIdList.get(curActivityIndex), manager, true);
			}

			// The id is removed only after destroy, so the previous entry becomes the top.
			mIdList.remove(curActivityIndex);
			curActivityIndex--;
			
			String id = mIdList.get(curActivityIndex);

			Activity topActivity = manager.getActivity(id);
			Intent intent = topActivity.getIntent();
			// SINGLE_TOP makes the manager bring back the existing child under this id instead of
			// building a new one. Its window then becomes the group's content again.
			Window newWindow = manager.startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			setContentView(newWindow.getDecorView());
		}
	}

	/**
	 * Start a child activity. If the child activity is the same as an existing activity, it pops the to the top
	 * activity in the activity stack. If not the same, it pushes it into the activity stack.
	 * 
	 * @param Id
	 *            The identification of the desired activity.
	 * @param intent
	 *            The description of the Intent.
	 */
	public void startChildActivity(String Id, Intent intent) {
		Window window = getLocalActivityManager().startActivity(Id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// A null window means nothing started. In that case the id is not recorded and the content
		// stays unchanged.
		if (window != null) {
			// if the startActivity was successful, we record the id of the
			// new top activity
				mIdList.add(Id);
			setContentView(window.getDecorView());
		}
	}

	/**
	 * Back is consumed on key down and acted on only on key up, so one press calls onBackPressed
	 * once.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Called when the hardware Back button is triggered
	 */
	@Override
	public void onBackPressed() {
		int curActivityIndex = mIdList.size();

		// firs we check if there is a top activity
		if (curActivityIndex > 0) {
			
			final Activity activity = getLocalActivityManager().getActivity(mIdList.get(curActivityIndex - 1));
			
			// handle back once pressed when we are in the top level, finish only after a confirmation
			if (curActivityIndex == 1 ) {
				DialogUtils.createOkCancelDialog(BaseActivityGroup.this, getString(R.string.popupclose_warning_message, getString(R.string.app_name)), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}

				}, null).show();
			}
			
			else if (activity.isChild()) {
				activity.finish();
			}
		}
	}

	/**
	 * Removes a child activity from the manager's internal records using reflection, optionally destroying it first.
	 * 
	 * @param id
	 *            the id of the child activity
	 * @param localActivityManager
	 *            the manager holding the child activity
	 * @param reflectiondestroy
	 *            whether to destroy the activity through the manager first
	 * @return false if the manager is null, true otherwise
	 */
	public boolean destroy(String id, LocalActivityManager localActivityManager, boolean reflectiondestroy) {

		boolean result = true;
		// null check
		if (localActivityManager != null) {
			// Any reflection failure is only printed and the result stays true. So true means only
			// that the manager was not null, not that the record was removed.
			try {
				
				if(reflectiondestroy) {
					localActivityManager.destroyActivity(id, false);
				}

				// using reflection to touch activities hashmap
				Field mActivitiesField = LocalActivityManager.class.getDeclaredField("mActivities");
				if (mActivitiesField != null) {
					mActivitiesField.setAccessible(true);
					@SuppressWarnings("unchecked")
					Map<String, Object> mActivities = (Map<String, Object>) mActivitiesField.get(localActivityManager);
					if (mActivities != null) {
						mActivities.remove(id);
					}
				}

				// using reflection to touch activities array list
				Field mActivityArrayField = LocalActivityManager.class.getDeclaredField("mActivityArray");
				if (mActivityArrayField != null) {

					mActivityArrayField.setAccessible(true);
					@SuppressWarnings("unchecked")
					ArrayList<Object> mActivityArray = (ArrayList<Object>) mActivityArrayField.get(localActivityManager);
					if (mActivityArray != null) {
						for (Object activityRecord : mActivityArray) {

							Field idField = activityRecord.getClass().getDeclaredField("id");
							if (idField != null) {
								idField.setAccessible(true);
								String _id = (String) idField.get(activityRecord);
								// Only the first matching record is removed. The break also stops
								// iterating right after the list was changed, which would
								// otherwise throw ConcurrentModificationException.
								if (id.equals(_id)) {
									mActivityArray.remove(activityRecord);
									break;
								}
							}
						}
					}
				}

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else {
			result = false;
		}

		return result;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The result goes to the current child when it is a BaseActivity. A null or other child
		// throws, and the group falls back to the default handling.
		try {
			Activity currentActivity = getLocalActivityManager().getCurrentActivity();
			BaseActivity currentBaseActivity = (BaseActivity) currentActivity;
			currentBaseActivity.onActivityResult(requestCode, resultCode, intent);
		} catch (Exception e) {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	public Typeface getRoundedTypeface() {
		return roundedTypeface;
	}

	public Typeface getGeorgiaTypeface() {
		return georgiaTypeface;
	}
}
