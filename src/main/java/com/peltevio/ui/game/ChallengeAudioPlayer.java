/*
 * Plays a challenge's audio file with a play/pause button, a seek bar and elapsed/remaining time
 * labels. The base class inflates the layout and calls initView during construction, creating the
 * MediaPlayer and Handler; configure later sets the reference and calls bindView, which prepares
 * the file and starts a 500 ms polling task that refreshes the button, labels and seek bar. The
 * task reschedules itself only while audioPlayer is non-null, so stop(), which removes it and
 * releases the player, ends polling. A failed load hides the whole view.
 */
package com.peltevio.ui.game;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.utilities.utils.FileUtils;
import com.peltevio.utilities.utils.StringUtils;
import com.peltevio.utilities.utils.Utils;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Represents audio player view for challenges.
 */
public class ChallengeAudioPlayer extends CustomRelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnCompletionListener {

    private String audioReference;
    /**
     * Despite its type, this only decides whether the remaining-time label is visible.
     */
    private boolean totalDuration;
    // UI
    private ImageButton ibPlay;
    private TextView tvCurrentDuration, tvTotalDuration;
    private SeekBar sbAudioProgress;
    private MediaPlayer audioPlayer;
    // Update the position of progress sbProgress Task
    private Runnable mPlayTask = new Runnable() {
        @Override
        public void run() {
            if (audioPlayer != null) {
                updatePlayButton();
                // Example: duration 90000 ms at position 30000 ms shows "-" plus the timer for
                // 60000 ms. The seek bar's max and progress are also in milliseconds, which lets
                // onStopTrackingTouch seek straight to its progress value.
                long totalDuration = audioPlayer.getDuration();
                long currentDuration = audioPlayer.getCurrentPosition();
                tvTotalDuration.setText("-" + Utils.milliSecondsToTimer(totalDuration - currentDuration));
                tvCurrentDuration.setText(Utils.milliSecondsToTimer(currentDuration));
                sbAudioProgress.setMax((int) totalDuration);
                sbAudioProgress.setProgress((int) currentDuration);
                handler.postDelayed(this, 500);
            }
        }
    };
    // Handler to update UI timer, progress bar etc,.
    private Handler handler;

    public ChallengeAudioPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChallengeAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChallengeAudioPlayer(Context context) {
        super(context);
    }

    /**
     * Configures the view.
     *
     * @param audioReference reference of the audio file to play
     * @param totalDuration  whether the remaining duration is shown
     */
    public void configure(String audioReference, boolean totalDuration) {
        this.audioReference = audioReference;
        this.totalDuration = totalDuration;
        bindView();
    }

    @Override
    protected int getLayout() {
        return R.layout.game_layout_challenge_audio_player;
    }

    @Override
    protected void initView() {
        if (!isInEditMode()) {
            ibPlay = (ImageButton) findViewById(R.id.ibPlay);
            tvCurrentDuration = (TextView) findViewById(R.id.tvCurrentDuration);
            sbAudioProgress = (SeekBar) findViewById(R.id.sbAudioProgress);
            tvTotalDuration = (TextView) findViewById(R.id.tvTotalDuration);
            tvCurrentDuration.setTypeface(getRoundedTypeface());
            tvTotalDuration.setTypeface(getRoundedTypeface());
            // Created here because the base constructor calls initView before configure can run.
            audioPlayer = new MediaPlayer();
            audioPlayer.setOnCompletionListener(this);
            handler = new Handler();
        }
    }

    @Override
    protected void bindView() {
        if (!StringUtils.isEmpty(audioReference)) {
            // Preparing the audio record
            playAudio();
            // playAudio nulls audioReference when loading fails, so this second check stops the
            // timer and listeners from being set up for a broken file.
            if (StringUtils.isEmpty(audioReference)) {
                return;
            }

            // Handling timer
            handler.post(mPlayTask);

            // UI
            ibPlay.setOnClickListener(this);
            sbAudioProgress.setOnSeekBarChangeListener(this);
            tvTotalDuration.setVisibility(totalDuration ? VISIBLE : GONE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Configures media player to point desired audio.
     */
    private void playAudio() {
        // Reset player
        try {
            audioPlayer.reset();
        } catch (IllegalArgumentException | IllegalStateException e) {
            return;
        }

        FileInputStream fis = null;
        try {
            // The stream is needed only until setDataSource and prepare finish, so the finally
            // block closes it either way.
            fis = new FileInputStream(FileUtils.getGameImagesPath(audioReference));
            audioPlayer.setDataSource(fis.getFD());
            audioPlayer.prepare();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            audioReference = null;
            setVisibility(GONE);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        play();
    }

    /**
     * Pauses or plays the audio record.
     */
    public void play() {
        // Check for already playing
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        } else {
            audioPlayer.start();
        }
        updatePlayButton();
    }

    /**
     * Updates the play button icon.
     */
    private void updatePlayButton() {
        if (audioPlayer.isPlaying()) {
            ibPlay.setImageResource(R.drawable.gaming_challenge_timeline_pause);
        } else {
            ibPlay.setImageResource(R.drawable.gaming_challenge_timeline_play);
        }
    }

    /**
     * Stops the audio.
     */
    public void stop() {
        handler.removeCallbacks(mPlayTask);
        audioPlayer.stop();
        audioPlayer.release();
        audioPlayer = null;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Polling pauses while dragging so the task does not overwrite the thumb position.
        handler.removeCallbacks(mPlayTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(mPlayTask);
        int currentPosition = seekBar.getProgress();
        audioPlayer.seekTo(currentPosition);
        // update timer progress again
        if (!StringUtils.isEmpty(audioReference)) {
            // Polling resumes only if a valid reference remains.
            handler.postDelayed(mPlayTask, 500);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Rewinds to the start so the next play restarts. The polling task keeps running and
        // switches the icon back to play.
        audioPlayer.seekTo(0);
    }
}
