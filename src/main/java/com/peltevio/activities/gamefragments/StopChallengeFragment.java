/*
 * Shows one challenge of a stop in the current tour and handles the player's answer to it. The
 * tour, stop and challenge are looked up once in onCreate from two ids, which are kept across
 * re-creation. On every resume the views are found again and filled from the challenge's status.
 * Answers come in through registerUserAnswer, either from the challenge view or from
 * onActivityResult; this records the answer and shows a result or retry dialog, with this fragment
 * passed to the dialog as its click listener. onClick then decides where to go next: game-over
 * handling, the final screen, the next challenge, the next stop, or a reload of the same
 * challenge.
 */
package com.peltevio.activities.gamefragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.FindObjectActivity;
import com.peltevio.activities.FinalScreen;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Challenge;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.ui.actionbar.ActionBarViewHolder;
import com.peltevio.ui.game.ChallengeAudioPlayer;
import com.peltevio.ui.game.ChallengeViewHolder;
import com.peltevio.ui.game.IUserAnswerListener;
import com.peltevio.ui.game.challenge.ChallengeView;
import com.peltevio.ui.game.challenge.ResolvedChallengeView;
import com.peltevio.ui.game.challenge.footer.FooterBar;
import com.peltevio.ui.menu.MenuItemsRepository;
import com.peltevio.ui.menu.base.MenuButton;
import com.peltevio.ui.menu.base.OnBackPressedListener;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.DialogUtils;
import com.peltevio.utilities.utils.FileUtils;
import com.peltevio.utilities.utils.StringUtils;
import com.peltevio.utilities.utils.TourRepository;

import java.io.File;

@SuppressLint({ "ValidFragment", "InflateParams" })
public class StopChallengeFragment extends TourAwareMenuFragment implements IUserAnswerListener, OnBackPressedListener, View.OnClickListener {
    // Request code compared in onActivityResult; RESULT_CODE marks a result whose "FileName" extra
    // becomes the answer.
    public static final int REQUEST_CODE = 19786;
    public static final int RESULT_CODE = 19787;
    
    // Bundle keys for the two ids that identify the shown challenge across re-creation.
    private static final String CHALLENGE_ID = "ChalengeID";
    private static final String STOP_ID = "StopID";
    
    private ActionBarViewHolder actionBarViewHolder;
    private TextView tvChallengeLabel1;
    private TextView tvChallengeLabel2;
    private ImageView ivChallengeThumbnail;
    private LinearLayout lChallengeThumbnail;    
    private ChallengeAudioPlayer challengeAudioPlayer;
    private TextView tvChallengeText;
    private ChallengeViewHolder challengeViewHolder;    
    private FooterBar footerBar;
    private View separator1;
    
    private ScrollView scrollView;
    private RelativeLayout rlIntroduction;
    
	// Set by the constructor on first creation or restored in onCreate; together with stopId this
	// is the only state saved in onSaveInstanceState.
	private int challengeId;
	private long stopId;
	
	private Tour tour;
	private Stop stop;
	private Challenge challenge;
	// Computed in onClick when the game is over and read later inside the reset dialog callback to
	// decide whether to offer a gallery backup.
	private boolean photos;
	
	// Used when the framework re-creates the fragment; the ids then come from the saved bundle in
	// onCreate, not from arguments.
	public StopChallengeFragment() {
	}
	
	// The ids are kept only in fields, not in an arguments bundle, so they survive re-creation
	// only through onSaveInstanceState.
	public StopChallengeFragment(long stopId, int challengeId) {
		this.challengeId = challengeId;
		this.stopId = stopId;
	}
	
	public static final StopChallengeFragment newInstance(long stopId, int challengeId) {
		StopChallengeFragment f = new StopChallengeFragment(stopId, challengeId);
		return f;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On first creation the bundle is null and the constructor's ids stay in place.
        if(savedInstanceState != null) {
            this.challengeId = savedInstanceState.getInt(CHALLENGE_ID);
            this.stopId = savedInstanceState.getLong(STOP_ID);
        }
        
        super.onCreate(savedInstanceState);

        // The chain assumes the current tour holds this stop and the stop holds this challenge; a
        // null stop would throw at the next call.
        this.tour = TourRepository.getInstance().getCurrentTour();
        this.stop = tour.findStopById(stopId);
        this.challenge = stop.findChallengeById(challengeId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CHALLENGE_ID, this.challengeId);
        outState.putLong(STOP_ID, this.stopId);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.game_fragment_stop_challenge, null);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Views are looked up and bound again on every resume, so the status shown is refreshed
		// after returning from an activity started for a result.
		initView(getView());
		bindView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	    // Stops any playing challenge audio when the fragment goes away.
	    if (this.challengeAudioPlayer != null) {
	        this.challengeAudioPlayer.stop();
	    }
 	}
	
	private void initView(View v) {
		actionBarViewHolder = (ActionBarViewHolder) v.findViewById(R.id.actionBarViewHolder);
        tvChallengeLabel1 = (TextView) v.findViewById(R.id.tvChallengeLabel1);
        tvChallengeLabel2 = (TextView) v.findViewById(R.id.tvChallengeLabel2);
        ivChallengeThumbnail = (ImageView) v.findViewById(R.id.ivChallengeThumbnail);
        lChallengeThumbnail = (LinearLayout) v.findViewById(R.id.lChallengeThumbnail);
        challengeAudioPlayer = (ChallengeAudioPlayer) v.findViewById(R.id.challengeAudioPlayer);
        tvChallengeText = (TextView) v.findViewById(R.id.tvChallengeText);
        challengeViewHolder = (ChallengeViewHolder) v.findViewById(R.id.baseChallengeHolderView);
        footerBar = (FooterBar) v.findViewById(R.id.footerBar);
        separator1 = v.findViewById(R.id.vAudioPlayerSeparatorPre);
        
        tvChallengeLabel1.setTypeface(getRoundedTypeFace());
        // The audio player is set up from the challenge's audio reference each time the views are
        // initialised.
        challengeAudioPlayer.configure(challenge.getAudioReference(), true);
        
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        rlIntroduction = (RelativeLayout) v.findViewById(R.id.rlIntroduction);
        // Stretch the challenge holder so the content fills the whole scroll view
        scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs before the first draw, once heights are known. Example: scroll view 1000,
                // introduction 700, holder 200 gives a minimum holder height of 1000 - 700 + 200 =
                // 500. When the scroll view is not taller than the introduction, nothing changes.
                int sHeight = scrollView.getHeight();
                int lHeight = rlIntroduction.getHeight();
                if(sHeight > lHeight) {
                    int challengeHeight = challengeViewHolder.getHeight();
                    challengeViewHolder.setMinimumHeight(sHeight - lHeight + challengeHeight);
                }
                
                // Removing the listener makes it run only once per registration; initView
                // registers a new one on each resume.
                scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }            
        });        
	}
	
	private void bindView() {
	    actionBarViewHolder.configure(challenge.getStop().getTour(), getWithMenuDrawerActivity(), ActionBarViewHolder.ActionBarTypeEnum.ThreeButtonsActionBar, ActionBarViewHolder.GameActionBarTypeEnum.CloseActionBar);
	    // The challenge type is used as an index into the title string array, so it must fall
	    // within that array's bounds.
	    tvChallengeLabel1.setText(this.getActivity().getResources().getStringArray(R.array.challenge_title_label)[challenge.getChallengeType()]);
	    
	    // Resolved challenges show a failed or solved label with an icon. Any other status shows
	    // the reward text with the score, naming an item too when one can be won.
	    switch(challenge.getChallengeStatus()) {
	        case FAILED:
                tvChallengeLabel2.setText(getResources().getString(R.string.game_challenge_failed));
	            tvChallengeLabel2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gaming_common_mistake, 0, 0, 0);
	            break;
            case ACCOMPLISHED:   
                tvChallengeLabel2.setText(getResources().getString(R.string.game_challenge_solved));
                tvChallengeLabel2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gaming_common_check, 0, 0, 0);
                break;
            default:
                if(challenge.hasObjectToWin()) {
                    tvChallengeLabel2.setText(getResources().getString(R.string.game_win_points_and_item, challenge.getScore()));
                }
                else {
                    tvChallengeLabel2.setText(getResources().getString(R.string.game_win_points, challenge.getScore()));
                }               
                break;
	    }

	    // The thumbnail is loaded from the game images folder; without an image reference the
	    // whole thumbnail container is hidden.
	    if(!StringUtils.isEmpty(challenge.getImageReference())) {
	        ImageLoader.getInstance().DisplayImage(Uri.fromFile(new File(FileUtils.getGameImagesPath(challenge.getImageReference()))), ivChallengeThumbnail, 
					new ImageLoader.ImageLoaderOption().palceHolderRes(R.drawable.common_thumbnail_author_loading_152).round(false));          
		}
        else {
            lChallengeThumbnail.setVisibility(View.GONE);
        }
	    
        // The text and the separator above it are hidden or shown together, depending on whether
        // there is presentation text.
        if(StringUtils.isEmpty(challenge.getPresentation())) {
            tvChallengeText.setVisibility(View.GONE);  
            separator1.setVisibility(View.GONE);          
        }
        else {
            tvChallengeText.setVisibility(View.VISIBLE);  
            separator1.setVisibility(View.VISIBLE);          
        }
        
	    tvChallengeText.setText(challenge.getPresentation());
	    
	    // Accomplished or failed challenges get a ResolvedChallengeView with no listener. Other
	    // statuses get a ChallengeView that has this fragment as its IUserAnswerListener.
	    if(challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.ACCOMPLISHED || challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED) {
            challengeViewHolder.configure(new ResolvedChallengeView(getActivity(), challenge));
	    }
	    else {        
            challengeViewHolder.configure(new ChallengeView(getActivity(), challenge, this));
	    }
	    
        footerBar.configure(challenge);
        // Prev and next replace this fragment with a new instance for the neighbouring challenge
        // of the same stop id.
        footerBar.setOnChallengeStepsPrevClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWithMenuDrawerActivity().reloadContentView(new StopChallengeFragment(stopId, challenge.getPrevChallenge().getChallengeID()));
            }            
        });
        footerBar.setOnChallengeStepsNextClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWithMenuDrawerActivity().reloadContentView(new StopChallengeFragment(stopId, challenge.getNextChallenge().getChallengeID()));
            }            
        });
	}

	@Override
	public MenuButton specifyMenuItemToHighlight(MenuItemsRepository menuItemsRepository) {
		// With no challenge loaded, no menu entry is highlighted.
		return this.challenge == null ? null : menuItemsRepository.findViewByStop(challenge.getStop());
	}

	@Override
	public String specifyActivityTitle() {
		return "";
	}
	
	@Override
	public void onBackPressed() {
	    // Back steps to the previous challenge when there is one; from the first challenge it
	    // returns to the stop's own screen.
	    if(this.challenge.hasPrevChallenge()) {
	        Challenge targetChallenge = challenge.getPrevChallenge();
	        getWithMenuDrawerActivity().reloadContentView(new StopChallengeFragment(this.stopId, targetChallenge.getChallengeID()));
	    }
	    else {
            getWithMenuDrawerActivity().goToStop(this.challenge.getStop().getStopOrder());	        
	    }
	    
	}

	@Override
	public void registerUserAnswer(Object answer) {
		// The challenge is reloaded through DatabaseManager before the answer is applied. A null
		// answer would throw on the toString call below.
		DatabaseManager.getInstance().refreshChallenge(this.challenge);
		
		// Any answer whose text is "skip" is recorded as "(No answer)" and always gets the
		// accomplished dialog, whatever status results.
		if (answer.toString().equals("skip")) {			
			challenge.registerUserAnswer(this.getActivity(), "(No answer)");
			DialogUtils.createChallengeAccomplishedDialog(getActivity(), this.challenge, this, this.getRoundedTypeFace()).show();
			
		} else {
			// Only empty strings are replaced by the placeholder; non-string answers such as the
			// Boolean from onActivityResult pass through unchanged.
			if(answer instanceof String && StringUtils.isEmpty((String) answer)) {
				answer = "(No Answer)";
			}
			
			challenge.registerUserAnswer(this.getActivity(), answer);
			// A resolved status gets the result dialog and IN_PROGRESS gets the retry dialog; any
			// other status shows no dialog.
			if(challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.ACCOMPLISHED || challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED) {
				DialogUtils.createChallengeAccomplishedDialog(getActivity(), this.challenge, this, this.getRoundedTypeFace()).show();				
			}
			else if(challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.IN_PROGRESS) {
	            DialogUtils.createTryAgainDialog(getActivity(), this.challenge, this, this.getRoundedTypeFace()).show();				
			}
		}
	}

	@Override
	public void onClick(View v) {
		// An item notification is raised when the challenge is accomplished, or when it failed and
		// the challenge gives its item on failure.
		if(challenge.hasObjectToWin() && (challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.ACCOMPLISHED || (challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED && challenge.isGiveObjectOnFailure()))) {
            getWithMenuDrawerActivity().addInventoryNotification(challenge.getObjectType());
		}
		
		// The branches are checked in order: game over, game finished, next challenge after a
		// resolved one, next stop after a finished stop, and otherwise a reload of this same
		// challenge.
		if(challenge.getStop().getTour().isGameOver()) {
		    this.tour = challenge.getStop().getTour();
		    this.photos = false;
		    // The flag is true if the tour has game photos. Otherwise every TakePhoto challenge is
		    // scanned for a taken-photo reference, and both loops stop at the first one found.
		    this.photos |= tour.getTourGamePhotos().size() > 0;
		    if(!this.photos) {
	            for(Stop stop : this.tour.getStops()) {
	                for(Challenge itemChallenge : stop.getChallenges()) {
	                        if(itemChallenge.getChallengeType() == Challenge.ChallengeTypeEnum.TakePhoto.getValue()) {
	                                this.photos |= !StringUtils.isEmpty(itemChallenge.getProgressTakenPhotoReference());
	                        }
	                        if(this.photos){
	                                break;
	                        }
	                }
	                if(this.photos){
	                    break;
	                }
	            }
		    }

		    // The flow goes from the game-over dialog to a reset confirmation. If there are
		    // photos, a yes/no backup question follows, and yes calls resetProgress with
		    // saveToGallery set to true. Cancelling the reset returns to this challenge's stop.
		    DialogUtils.createGameOverDialog(getActivity(), this.tour, new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {

		            DialogUtils.createOkCancelDialog(getActivity(), R.string.dialog_reset_game_title, R.string.dialog_reset_game_message, new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    if(photos) {
		                        DialogUtils.createYesNoDialog(getActivity(), R.string.dialog_backup_game_title, R.string.dialog_backup_game_message, new DialogInterface.OnClickListener() {
		                            @Override
		                            public void onClick(DialogInterface dialog, int which) {
		                                resetProgress(true, true);
		                                dialog.dismiss();
		                            }
		                        }, new DialogInterface.OnClickListener() {
		                            @Override
		                            public void onClick(DialogInterface dialog, int which) {
		                                resetProgress(true, false);
		                                dialog.dismiss();
		                            }		                            
		                        }).show();
		                    }
		                    else {
		                        resetProgress(true, false);
		                    }
		                }
		            }, new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                    getWithMenuDrawerActivity().goToStop(challenge.getStop().getStopOrder());
		                }
		            }).show();
		        }
		    }, this.getRoundedTypeFace()).show();
		}
		else if(challenge.getStop().getTour().isGameFinished()) {
			Intent intent = new Intent(getActivity(), FinalScreen.class);
			// FinalScreen receives the tour's internal id under the key "internalTourID".
			intent.putExtra("internalTourID", challenge.getStop().getTour().getInternalTourID());
			startActivity(intent);
		}
		else if((challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.ACCOMPLISHED || challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED) && challenge.hasNextChallenge()) {
			getWithMenuDrawerActivity().reloadContentView(new StopChallengeFragment(this.stopId, challenge.getNextChallenge().getChallengeID()));
		}
		else {
		    if(challenge.getStop().isStopFinished() && challenge.getStop().hasNextStop()) {
				AnalyticsHelper.getInstance().openStopFromPreviousFinishChallenge(challenge.getStop().getNextStop());
		    	getWithMenuDrawerActivity().goToStop(challenge.getStop().getNextStop().getStopOrder());
		    }
			else {
	            // When nothing comes after this challenge, the same challenge is reloaded so the
	            // fresh instance shows its updated status.
	            getWithMenuDrawerActivity().reloadContentView(new StopChallengeFragment(this.stopId, challenge.getChallengeID()));
			}
		}
	}
	// The reset work runs on a new thread. The Handler is created on the calling thread's looper,
	// so its navigation to stop order 0 and the badge reset run there once the worker sends its
	// message. With isReset false, the method only navigates.
	private void resetProgress(final boolean isReset, final boolean saveToGallery) {
	    final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                getWithMenuDrawerActivity().goToStop(0);
                getWithMenuDrawerActivity().resetInventoryBadge();
            }	        
	    };

	    new Thread(new Runnable() {
            @Override
            public void run() {
                if(isReset) {
                    tour.resetProgress(saveToGallery);		                            
                    if(saveToGallery) {
                        // After photos are saved, the gallery is refreshed for the PelteVio folder
                        // on external storage so the saved files can be found there.
                        FileUtils.refreshGallery(getActivity(), Environment.getExternalStorageDirectory()+"/PelteVio/");
                    }
                }
                
                h.sendEmptyMessage(0);
            }
	    }).start();
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This check is not part of the else-if chain below, so a RESULT_CODE result still goes
        // through that chain. It reaches super.onActivityResult unless its code matches one of the
        // FindObjectActivity codes. A null data intent would throw here.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            registerUserAnswer(data.getExtras().get("FileName").toString());
        }
        // A found object is recorded as a true answer and a plain RESULT_OK as false. A failed
        // attempt only copies the attempt count from the "attempts" extra, defaulting to 0, and
        // rebinds without recording an answer.
        if (requestCode == REQUEST_CODE && resultCode == FindObjectActivity.RESULT_FOUND) {
        	registerUserAnswer(true);
        }
        else if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
        	registerUserAnswer(false);
        } 
        else if (requestCode == REQUEST_CODE && resultCode == FindObjectActivity.RESULT_FAILED_ATTEMPT) {
            challenge.setProgressNumberOfAttempts(data.getIntExtra("attempts", 0));        	
            bindView();
        } 
        else {
            super.onActivityResult(requestCode, resultCode, data);
            
        } 
    }

    @Override
    public void startActivityResult(Intent intent, int requestCode) {
        // Starting the activity from the fragment sends its result back to this fragment's
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

	@Override
	public String getScreenPath() {
		// Screen path reported for analytics, taken from a string resource.
		return getString(R.string.path_analytics_player_game_challenge);
	}
}
