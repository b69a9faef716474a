/*
 * Builds the game's result, clue, retry, game-over and inventory dialogs, plus generic alert
 * dialogs, and returns them without showing them. Each game dialog uses a title-less Dialog with a
 * transparent window, applies the given typeface, and fills its views from a Challenge. The
 * result, clue, retry and game-over dialogs send both their button and a cancel (back press) to
 * one close handler, which calls the caller's listener and then dismisses. The result dialog can
 * pass that listener on to the clue dialog. The around-me limit dialog keeps its working value in
 * the shared static limit field.
 */
package com.peltevio.utilities.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.TakePictureActivity;
import com.peltevio.models.Challenge;
import com.peltevio.models.Challenge.ChallengeStatusEnum;
import com.peltevio.models.Challenge.ChallengeTypeEnum;
import com.peltevio.models.Challenge.ObjectTypeEnum;
import com.peltevio.models.Tour;
import com.peltevio.ui.AutoResizeTextView;
import com.peltevio.ui.game.ChallengeAudioPlayer;
import com.peltevio.utilities.sharing.Sharing;

public class DialogUtils {
	
	/**
	 * Builds the end-of-challenge dialog. An ACCOMPLISHED status gets a green card with the score;
	 * any other status takes the failed branch, which has a brown card and no score. The listener
	 * is called once the player moves on, either straight away or through the clue dialog this one
	 * may open.
	 */
	public static Dialog createChallengeAccomplishedDialog(final Activity context, final Challenge challenge, final View.OnClickListener listener, final Typeface tf) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.game_dialog_challenge_finished);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// Touching outside does not close the dialog, so the only ways out are the Next button or
		// a cancel, and both run the close handler.
		dialog.setCanceledOnTouchOutside(false);
		
		final RelativeLayout rlRoot = (RelativeLayout) dialog.findViewById(R.id.rlRoot);
		final ScrollView scrollview = (ScrollView) dialog.findViewById(R.id.scrollview);
		final RelativeLayout relativelayout = (RelativeLayout) dialog.findViewById(R.id.relativelayout);
		final TextView tvResultTitle = (TextView) dialog.findViewById(R.id.tvResultTitle);
		final TextView tvResultSubTitle = (TextView) dialog.findViewById(R.id.tvResultSubTitle);
		final TextView tvResultSubTitle2 = (TextView) dialog.findViewById(R.id.tvResultSubTitle2);
		final View vChallengePointsSeparator = dialog.findViewById(R.id.vChallengePointsSeparator);
		final AutoResizeTextView tvScore = (AutoResizeTextView) dialog.findViewById(R.id.tvScore);
		final TextView tvScoreLabel = (TextView) dialog.findViewById(R.id.tvScoreLabel);
		final TextView tvYourAnswerLabel = (TextView) dialog.findViewById(R.id.tvYourAnswerLabel);
		final TextView tvYourAnswer = (TextView) dialog.findViewById(R.id.tvYourAnswer);
		final TextView tvGoodAnswerLabel = (TextView) dialog.findViewById(R.id.tvGoodAnswerLabel);
		final TextView tvGoodAnswer = (TextView) dialog.findViewById(R.id.tvGoodAnswer);
		final TextView tvDidYouKnowLabel = (TextView) dialog.findViewById(R.id.tvDidYouKnowLabel);
		final TextView tvDidYouKnow = (TextView) dialog.findViewById(R.id.tvDidYouKnow);
		final View vResultSeparator = dialog.findViewById(R.id.vResultSeparator);
		final Button bNext = (Button) dialog.findViewById(R.id.bNext);
		
		tvResultTitle.setTypeface(tf);
		tvScore.setTypeface(tf);
		tvScoreLabel.setTypeface(tf);
		bNext.setTypeface(tf);
		
		if (challenge.getChallengeStatus() == ChallengeStatusEnum.ACCOMPLISHED) {
			rlRoot.setBackgroundResource(R.drawable.gaming_clue_alert_green);
			tvResultTitle.setText(R.string.challenge_succeeded_result_title);
			tvResultSubTitle.setText(R.string.challenge_succeeded_result_subtitle);
			tvResultSubTitle2.setVisibility(View.GONE);
			tvScore.setText("" + challenge.getScore());
			// Scores above 9999, which have five or more digits, get a smaller size: 12000 is
			// drawn at 85sp and 9999 at 90sp.
			if (challenge.getScore() > 9999)
				tvScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 85);
			else
				tvScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 90);
		} else {			// Challenge failed
			rlRoot.setBackgroundResource(R.drawable.gaming_clue_alert_brown);
			tvResultTitle.setText(R.string.challenge_failed_result_title);
			tvResultSubTitle.setText(R.string.challenge_failed_result_subtitle);
			vChallengePointsSeparator.setVisibility(View.GONE);
			tvScore.setVisibility(View.GONE);
			tvScoreLabel.setVisibility(View.GONE);
		}

		// Tracks whether the answer, good-answer and did-you-know sections are all hidden. The
		// separator above them is shown only if at least one of them has text.
		boolean allGone = true;
		
		// The player's own answer is shown only for a failed challenge that is not a find-object
		// or photo challenge and that has a recorded answer. Accomplished challenges never show
		// it.
		if (challenge.getChallengeStatus() == ChallengeStatusEnum.FAILED && challenge.getChallengeType() != ChallengeTypeEnum.FindObject.getValue()
				&& challenge.getChallengeType() != ChallengeTypeEnum.TakePhoto.getValue() && !StringUtils.isEmpty(challenge.getProgressAnswer()) && challenge.getChallengeType() != ChallengeTypeEnum.TakePhoto.getValue()) {
			tvYourAnswer.setText(challenge.getProgressAnswer());
			allGone = false;
		} else {
			tvYourAnswerLabel.setVisibility(View.GONE);
			tvYourAnswer.setVisibility(View.GONE);
		}
		
		// The correct answer appears on success, or on failure only when the challenge allows
		// giving it. It is never shown when empty.
		if (!StringUtils.isEmpty(challenge.getGoodAnswer()) && (challenge.getChallengeStatus() == ChallengeStatusEnum.ACCOMPLISHED || (challenge.getChallengeStatus() == ChallengeStatusEnum.FAILED && challenge.isGiveAnswerOnFailure()))) {
			tvGoodAnswer.setText(challenge.getGoodAnswer());
			allGone = false;
		} else {
			tvGoodAnswerLabel.setVisibility(View.GONE);
			tvGoodAnswer.setVisibility(View.GONE);
		}
		
		if (!StringUtils.isEmpty(challenge.getAnswerComplement())) {
			tvDidYouKnow.setText(challenge.getAnswerComplement());
			allGone = false;
		} else {
			tvDidYouKnowLabel.setVisibility(View.GONE);
			tvDidYouKnow.setVisibility(View.GONE);
		}
		
		vResultSeparator.setVisibility(allGone ? View.GONE : View.VISIBLE);
		
		// Shared by the Next button and the cancel listener. The view v is null when reached
		// through cancel, so listeners must not depend on it.
		final View.OnClickListener close = new View.OnClickListener() {
			public void onClick(View v) {
				// An object is won on success, or on failure if the challenge gives it anyway. In
				// that case the clue dialog opens and takes over the listener, so the listener
				// fires once, when that dialog closes, and not here.
				if (challenge.hasObjectToWin() && (challenge.getChallengeStatus() == ChallengeStatusEnum.ACCOMPLISHED || (challenge.getChallengeStatus() == ChallengeStatusEnum.FAILED && challenge.isGiveObjectOnFailure())))
					createChallengeClueDialog(context, challenge, listener, tf).show();
				else
					listener.onClick(v);

				// Dismissed after the hand-off, so the clue dialog is already showing when this
				// one goes away.
				dialog.dismiss();
			}
		};

		bNext.setOnClickListener(close);
		
		// A back press cancels the dialog. Sending it through close keeps the flow the same as
		// tapping Next, including the clue hand-off.
		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				close.onClick(null);
			}
		});

		// On the first pre-draw, when sizes are known, the root is shrunk to fit short content so
		// the card has no empty scroll area.
		scrollview.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// There is slack to remove only when the scroll view is taller than its
						// content. Otherwise the layout is kept and the listener just unregisters.
						if (scrollview.getHeight() > relativelayout.getHeight()) {
							ViewGroup.LayoutParams lp = rlRoot.getLayoutParams();
							// The new height drops the slack and adds 5dp of margin. Example: root
							// 600px, scroll view 400px, content 300px, and 5dp at 2x density is
							// 10px, giving 600 - 100 + 10 = 510px.
							lp.height = rlRoot.getHeight() - (scrollview.getHeight() - relativelayout.getHeight()) + MathUtils.ConvertDpToPx(5, context);
							rlRoot.setLayoutParams(lp);
							scrollview.getViewTreeObserver().removeOnPreDrawListener(this);
						} else
							scrollview.getViewTreeObserver().removeOnPreDrawListener(this);

						// Returning false cancels this frame, so the new height is laid out before
						// anything is drawn. The listener is removed after its first pass, since
						// the added margin keeps the scroll view taller than its content.
						return false;
					}
				});

		return dialog;
	}

	/**
	 * Shows the object won by a challenge: a title chosen from a string array by object type, plus
	 * the object's image and name. The listener is called with the button view, or with null on
	 * cancel, before the dialog is dismissed.
	 */
	public static Dialog createChallengeClueDialog(final Activity context, final Challenge challenge, final View.OnClickListener listener, final Typeface tf) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.game_dialog_challenge_clue);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		dialog.setCanceledOnTouchOutside(false);
		
		final ScrollView svRoot = (ScrollView) dialog.findViewById(R.id.svRoot);	
		final AutoResizeTextView tvResultTitle = (AutoResizeTextView) dialog.findViewById(R.id.tvResultTitle);
		final ImageView ivClueImage = (ImageView) dialog.findViewById(R.id.ivClueImage);
		final TextView tvClueTitle = (TextView) dialog.findViewById(R.id.tvClueTitle);
		final Button bCollect = (Button) dialog.findViewById(R.id.bCollect);
		
		tvResultTitle.setTypeface(tf);
		tvClueTitle.setTypeface(tf);
		bCollect.setTypeface(tf);
		
		String clueTitle;
		
		// The object type is used as an index into the title arrays, so each array needs an entry
		// for every type value; otherwise this throws ArrayIndexOutOfBoundsException.
		if (challenge.getChallengeStatus() == ChallengeStatusEnum.ACCOMPLISHED)
			clueTitle = context.getResources().getStringArray(R.array.won_object_succeeded_title)[challenge.getObjectType()];
		else
			clueTitle = context.getResources().getStringArray(R.array.won_object_failed_title)[challenge.getObjectType()];
			
		tvResultTitle.setText(clueTitle);
		ivClueImage.setImageBitmap(challenge.getObjectImage(context));
		tvClueTitle.setText(challenge.getObjectTitle(context));
		
		final View.OnClickListener close = new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		};

		bCollect.setOnClickListener(close);
			
		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				close.onClick(null);
			}
		});

		// Runs once, before the first frame, when the image already has its laid-out height.
		svRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {						
						ViewGroup.LayoutParams rlp = ivClueImage.getLayoutParams();
						// Halves the measured height, e.g. 400px becomes 200px. Removing the
						// listener right after this is what stops it from halving again on every
						// later pre-draw.
						rlp.height = ivClueImage.getHeight() / 2;
						ivClueImage.setLayoutParams(rlp);
						
						svRoot.getViewTreeObserver().removeOnPreDrawListener(this);
						
						return false;
					}
				});
		
		return dialog;
	}
	
	/**
	 * Tells the player how many attempts remain. The listener is called, with null on cancel, when
	 * the player chooses to retry.
	 */
	public static Dialog createTryAgainDialog(final Activity context, final Challenge challenge, final View.OnClickListener listener, final Typeface tf) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.game_dialog_try_again);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		dialog.setCanceledOnTouchOutside(false);
		
		final TextView tvResultTitle = (TextView) dialog.findViewById(R.id.tvResultTitle);
		final TextView tvResultSubTitle = (TextView) dialog.findViewById(R.id.tvResultSubTitle);
		final Button bTryAgain = (Button) dialog.findViewById(R.id.bTryAgain);
		
		tvResultTitle.setTypeface(tf);
		bTryAgain.setTypeface(tf);
		
		// The remaining count is the challenge's maximum minus the attempts used, e.g. 3 - 1 = 2.
		// That count picks the plural form and also fills its placeholder. The result is parsed as
		// HTML, so the string resource can carry markup.
		int remainingAttemps = challenge.getMaximumNumberOfAttempts() - challenge.getProgressNumberOfAttempts();
		tvResultSubTitle.setText(Html.fromHtml(context.getResources().getQuantityString(R.plurals.question_remaining_attempts, remainingAttemps, remainingAttemps)));
		
		final View.OnClickListener close = new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		};

		bTryAgain.setOnClickListener(close);
		
		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				close.onClick(null);
			}
		});

		return dialog;
	}
	
	/**
	 * Minimal game-over dialog whose one button calls the listener and dismisses; a cancel does
	 * the same with a null view. Only the title and the button get the typeface.
	 */
	public static Dialog createGameOverDialog(final Activity context, final Tour tour, final View.OnClickListener listener, final Typeface tf) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.game_dialog_game_over);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		dialog.setCanceledOnTouchOutside(false);
		
		final TextView tvResultTitle = (TextView) dialog.findViewById(R.id.tvResultTitle);
		final Button bTryAgain = (Button) dialog.findViewById(R.id.bTryAgain);
		
		tvResultTitle.setTypeface(tf);
		bTryAgain.setTypeface(tf);
				
		final View.OnClickListener close = new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		};

		bTryAgain.setOnClickListener(close);
		
		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				close.onClick(null);
			}
		});

		return dialog;
	}

	/**
	 * Inventory view of a won object: its image, name, the stop where it was found and its
	 * description, plus an inline player for audio objects. Share and photo actions appear only
	 * for objects that are neither audio nor text.
	 */
	public static Dialog createInventoryObjectDetailsDialog(final Activity context, final Challenge challenge, final View.OnClickListener listener, final Typeface tf) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.game_dialog_object_details);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		dialog.setCanceledOnTouchOutside(false);
		
		final ImageView ivObjectThumbnail = (ImageView) dialog.findViewById(R.id.ivObjectThumbnail);
		final TextView tvObjectName = (TextView) dialog.findViewById(R.id.tvObjectName);
		final TextView tvDiscoveryStop = (TextView) dialog.findViewById(R.id.tvDiscoveryStop);
		final TextView tvObjectDescription = (TextView) dialog.findViewById(R.id.tvObjectDescription);
		final ChallengeAudioPlayer challengeAudioPlayer = (ChallengeAudioPlayer) dialog.findViewById(R.id.challengeAudioPlayer);
		
		// Stops playback however the dialog closes (close icon, cancel, or a dismiss by the
		// caller), so audio does not keep playing after the dialog is gone.
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				challengeAudioPlayer.stop();
			}
		});
		
		final ImageView ivShare = (ImageView) dialog.findViewById(R.id.ivShare);
		final ImageView ivTakePhoto = (ImageView) dialog.findViewById(R.id.ivTakePhoto);
		final View view1 = (View) dialog.findViewById(R.id.view1);
		final ImageView ivClose = (ImageView) dialog.findViewById(R.id.ivClose);
		
		tvObjectName.setTypeface(tf);
		
		ivObjectThumbnail.setImageBitmap(challenge.getObjectImage(context));
		tvObjectName.setText(challenge.getObjectTitle(context));
		// The stop order is turned into text and inserted into the subtitle resource. The whole
		// subtitle is then wrapped in italics before HTML parsing.
		tvDiscoveryStop.setText(Html.fromHtml("<i>" + context.getResources().getString(R.string.inventory_artefacts_subtitle, ""
				+ challenge.getStop().getStopOrder()) + "</i>"));
		tvObjectDescription.setText(challenge.getObjectDescription());

		// The close icon only dismisses and does not call the listener. In this dialog the
		// listener is reached only through cancel.
		ivClose.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Only audio objects set up the player, using the object's blob reference; every other
		// type hides it.
		if (challenge.getObjectType() == ObjectTypeEnum.Audio.getValue())
			challengeAudioPlayer.configure(challenge.getObjectBlobReference(), false);
		else
			challengeAudioPlayer.setVisibility(View.GONE);
		
		// Audio and text objects hide share, photo and the view1 separator together. Every other
		// type gets a share action.
		if ((challenge.getObjectType() == ObjectTypeEnum.Audio.getValue() || challenge.getObjectType() == ObjectTypeEnum.Text.getValue())) {
			ivShare.setVisibility(View.GONE);
			ivTakePhoto.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
		} else {
			ivShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Sharing sharing = new Sharing(context);
					sharing.shareObject(challenge);		
				}
			});	
			
			// The photo button is wired up only if the challenge allows photos with the object;
			// otherwise it is hidden.
			if (challenge.isEnablePhotoWithObject())
				ivTakePhoto.setOnClickListener(new View.OnClickListener() { 

					@Override
					public void onClick(View v) {
						// The extras tell TakePictureActivity which object to use, that it was
						// opened from the inventory, and which tour it belongs to. These keys must
						// match what that activity reads.
						Intent intent = new Intent(context, TakePictureActivity.class);
						intent.putExtra("ObjectBlobReference", challenge.getObjectBlobReference());
						intent.putExtra(TakePictureActivity.SOURCE_TAG, TakePictureActivity.FROM_INVENTORY);
						intent.putExtra("internalTourID", challenge.getStop().getTourInternalId());
						context.startActivity(intent);
					}
				});
			else
				ivTakePhoto.setVisibility(View.GONE);
		}
		
		// Used only by the cancel listener below, so a back press notifies the listener with a
		// null view.
		final View.OnClickListener close = new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		};

		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				close.onClick(null);
			}
		});
		
		return dialog;
	}	
	
	/**
	 * Titled OK/Cancel alert built from resource ids. Because it is cancelable, a back press
	 * closes it without calling either button listener.
	 */
	public static AlertDialog createOkCancelDialog(Context context, int title, int message, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
		       .setMessage(message)
		       .setCancelable(true)
		       .setPositiveButton(android.R.string.ok, positiveClickListener)
		       .setNegativeButton(android.R.string.cancel, negativeClickListener);
		return builder.create();
	}

	/**
	 * Same as the titled OK/Cancel dialog, but with Yes/No labels.
	 */
	public static AlertDialog createYesNoDialog(Context context, int title, int message, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
		       .setMessage(message)
		       .setCancelable(true)
		       .setPositiveButton(android.R.string.yes, positiveClickListener)
		       .setNegativeButton(android.R.string.no, negativeClickListener);
		return builder.create();
	}
	
	/**
	 * Resolves the message resource and delegates to the String overload, so this variant has no
	 * title.
	 */
	public static AlertDialog createOkCancelDialog(Context context, int message, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
		return createOkCancelDialog(context, context.getString(message), positiveClickListener, negativeClickListener);
	}

	public static AlertDialog createOkCancelDialog(Context context, String message, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
		       .setCancelable(true)
		       .setPositiveButton(android.R.string.ok, positiveClickListener)
		       .setNegativeButton(android.R.string.cancel, negativeClickListener);
		return builder.create();
	}
		
	public static AlertDialog createOkExitDialog(Context context, int message, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
		return createOkExitDialog(context, context.getString(message), positiveClickListener, negativeClickListener);
	}

	/**
	 * The negative button uses the app's own exit string instead of Cancel; the listener decides
	 * what exiting means.
	 */
	public static AlertDialog createOkExitDialog(Context context, String message, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
		       .setCancelable(true)
		       .setPositiveButton(android.R.string.ok, positiveClickListener)
		       .setNegativeButton(R.string.exit, negativeClickListener);
		return builder.create();
	}
	
	/**
	 * Zero is never a valid resource id, so passing 0 for title or message leaves that part out.
	 * For example, createOkDialog(ctx, 0, msg, l) gives an untitled dialog.
	 */
	public static AlertDialog createOkDialog(Context context, int title, int message, DialogInterface.OnClickListener positiveClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != 0)
			builder.setTitle(title);
		if (message != 0)
			builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.ok, positiveClickListener);
		return builder.create();
	}
	
	/**
	 * Single-choice list of distance units with the item at index selected checked; the listener
	 * receives the tapped index. The dialog has no buttons, and tapping an item does not dismiss
	 * it, so the listener has to close it.
	 */
	public static AlertDialog createDistanceUnitsChooserDialog(Context context, int selected, DialogInterface.OnClickListener listener) {        
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.label_distance_units)
	           .setSingleChoiceItems(context.getResources().getStringArray(R.array.distance_units), selected, listener);
		return builder.create();
	}
	
	/**
	 * Set to the current value when a dialog opens, written by the seek bar listener and read
	 * when OK is pressed. Being static, it is shared by every limit dialog.
	 */
	public static int limit = 0;
	
	/**
	 * Seek-bar dialog for picking a limit from 1000 to 60000, starting at progress. OK reports the
	 * current limit to the listener; cancelling reports nothing.
	 */
	public static AlertDialog createAroundMeLimitChooserDialog(final Context context, int progress, final OnDialogAroundMeLimitChanged listener) {            	
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	final AlertDialog ad;
    	LayoutInflater inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	final View layout = inflater.inflate(R.layout.layout_alertdialog_seekbar, null);    	

    	builder.setTitle(R.string.label_around_me_limit)
		       .setCancelable(true)
		       .setView(layout)
		       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onDialogAroundMeLimitChanged(limit);
					}
				});
		
    	SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
    	// The seek bar starts at 1000, so its range is shifted by that offset
    	seekBar.setMax(59000);
    	// Example: a progress of 5000 puts the thumb at 4000 out of 59000.
    	seekBar.setProgress(progress - 1000);
    	final TextView tvValue = (TextView) layout.findViewById(R.id.tvValue);
    	tvValue.setText(MathUtils.getDistanceString(context, progress));
    	// The change listener is attached after setProgress, so it never sees the starting
    	// position. Setting limit here means OK without moving the thumb returns the starting
    	// value, not one left over from an earlier dialog.
    	limit = progress;
    	
    	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progres, boolean fromUser) {
				// Maps the thumb position back to a limit: 0 gives 1000 and 59000 gives 60000. The
				// label updates on every change, whether the user made it or not.
				limit = progres + 1000;
				tvValue.setText(MathUtils.getDistanceString(context, limit));					
			}
		});

        ad = builder.create();
        return ad;
    }    

	public void setValue(int value) {
		
	}
	
	/**
	 * Callback for the around-me limit dialog. It receives the limit held at the moment OK is
	 * pressed.
	 */
	public interface OnDialogAroundMeLimitChanged {
		void onDialogAroundMeLimitChanged(int limit);
	}
}
