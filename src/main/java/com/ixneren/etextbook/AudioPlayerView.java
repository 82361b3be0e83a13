/*
 * A compound view that plays one audio file through a MyAudioPlayer. It shows play, pause and
 * resume images, a position bar, time labels and a bar for the music-stream volume. setmAudioPath
 * or the play image starts playback; playAudio sets the position bar's range to the duration in
 * milliseconds and starts updateThread, which moves the bar each second through the shared
 * handler. The ticker stops when releasePlayer nulls the player or the track completes. Close
 * releases the player and notifies ClosePlayer, completion resets the controls and notifies
 * OnMyCompletionListener, and any path that needs a released player recreates it and rewires both
 * listeners.
 */
package com.ixneren.etextbook;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class AudioPlayerView extends LinearLayout implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private SeekBar mAudioSeekBar, mVolumeSeekBar;
    private TextView mCurrentTimeTv, mTotalTimeTv;
    private ImageView mAudioPlayImg, mAudioPauseImg, mAudioResumeImg, mAudioSingleImg, mAudioContinueImg;
    private Button mClose;
    private String mAudioPath;
    /**
     * Both values are read in the constructor before the layout is built, so the volume bar can
     * get its range and start value.
     */
    private int mMaxVolume = 0, mCurrentVolume = 0;
    private AudioManager mAudioManager;
    /**
     * Set by the order and cycle images and exposed through getAudioMode; nothing in this class
     * changes playback based on it.
     */
    private int mAudioMode = 0; // 0单次播放 1：列表播放

    ClosePlayer mClosePlayer;
    /**
     * Created eagerly. releasePlayer sets it back to null, after which playAudio, seeking and the
     * play image each build a new one.
     */
    private MyAudioPlayer mAudioPlayer = new MyAudioPlayer();

    /**
     * Bound to the thread that creates the view and used only to schedule updateThread.
     */
    Handler handler = new Handler();
    private LinearLayout mPlayerLayout;
    OnMyCompletionListener onMyCompletionListener;

    public OnMyCompletionListener getOnMyCompletionListener() {
        return onMyCompletionListener;
    }

    public void setOnMyCompletionListener(
            OnMyCompletionListener onMyCompletionListener) {
        this.onMyCompletionListener = onMyCompletionListener;
    }

    public AudioPlayerView(Context context) {
        this(context, null);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
        mCurrentVolume = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值

        // The listeners are attached before the layout exists; the callbacks use view fields that
        // initAudioPlayerView fills right after.
        mAudioPlayer.setOnCompletionListener(this);
        mAudioPlayer.setOnErrorListener(this);
        initAudioPlayerView(context);
    }

    public String getmAudioPath() {
        return mAudioPath;
    }

    public void setmAudioPath(String mAudioPath) {
        this.mAudioPath = mAudioPath;
        // Assigning a path starts playback at once; a null or empty path is stored but plays
        // nothing.
        playAudio(mAudioPath);
    }

    /**
     * 释放资源
     */
    public void releasePlayer() {
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            // Stopping the ticker and nulling the field together keep updateThread from querying a
            // released player.
            handler.removeCallbacks(updateThread);
            mAudioPlayer = null;
        }
    }

    /**
     * 播放音频
     *
     * @param audioPath
     */
    public void playAudio(String audioPath) {
        // Null or empty paths are ignored without notice. Any exception from playing is printed
        // and swallowed, and the images stay as the caller set them.
        if (audioPath != null && !audioPath.isEmpty()) {
            try {
                if (mAudioPlayer == null) {
                    mAudioPlayer = new MyAudioPlayer();
                    mAudioPlayer.setOnCompletionListener(this);
                    mAudioPlayer.setOnErrorListener(this);
                }
                mAudioPlayer.play(audioPath);

                // The bar's units become milliseconds, matching getCurrentPosition and seekTo.
                mAudioSeekBar.setMax(mAudioPlayer.getDuration());
                mCurrentTimeTv.setText(msConvertToTime(mAudioPlayer
                        .getCurrentPosition()));
                mTotalTimeTv.setText(msConvertToTime(mAudioPlayer.getDuration()));
                handler.post(updateThread);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 暂停音频播放
     */
    private void pauseAudio() {
        // Removes the ticker first, so the bar freezes at the paused position.
        handler.removeCallbacks(updateThread);
        try {
            mAudioPlayer.pausePlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复音频播放
     */
    private void resumeAudio() {
        // Restarts the once-per-second ticker that pauseAudio removed.
        handler.post(updateThread);
        try {
            mAudioPlayer.resumePlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 毫秒数换算成时间显示
     *
     * @param millisecond
     * @return 60:50 such as 格式
     */
    private String msConvertToTime(int millisecond) {
        // Minutes are not wrapped at 60. For 125000 ms, 125000 / 60000 = 2 and 125 % 60 = 5,
        // giving "02:05"; 3900000 ms gives "65:00".
        return String.format(Locale.CHINA, "%02d:%02d", millisecond / 60000, millisecond / 1000 % 60);
    }

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only when the user releases the thumb, recreating a released player first. The
            // volume branch only records the value, because onProgressChanged already applied it.
            switch (seekBar.getId()) {
                case R.id.audio_seekbar:
                    if (mAudioPlayer == null) {
                        mAudioPlayer = new MyAudioPlayer();
                        mAudioPlayer.setOnCompletionListener(AudioPlayerView.this);
                        mAudioPlayer.setOnErrorListener(AudioPlayerView.this);
                    }
                    mAudioPlayer.seekTo(seekBar.getProgress());
                    break;
                case R.id.audio_sound_seekbar:// 音量调节
                    mCurrentVolume = seekBar.getProgress(); // 获取音量调节条大小
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Also runs for updateThread's programmatic setProgress, so the current-time label
            // follows playback each second as well as during drags. Volume progress maps
            // one-to-one to the STREAM_MUSIC index because the bar's max is the stream maximum.
            switch (seekBar.getId()) {
                case R.id.audio_seekbar:
                    mCurrentTimeTv.setText(msConvertToTime(progress));
                    break;
                case R.id.audio_sound_seekbar:// 音量调节
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            progress, 0);
                    break;
                default:
                    break;
            }
        }
    };
    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_close_play:// 关闭播放器

                    // Releases the player and stops the ticker before the ClosePlayer callback
                    // runs.
                    releasePlayer();
                    if (mClosePlayer != null) {
                        mClosePlayer.closePlayer();
                    }

                    break;
                case R.id.audio_play_img: // 播放按钮
                    if (mAudioPlayer == null) {
                        mAudioPlayer = new MyAudioPlayer();
                        mAudioPlayer.setOnCompletionListener(AudioPlayerView.this);
                        mAudioPlayer.setOnErrorListener(AudioPlayerView.this);
                    }
                    // In each of these three branches, one of the play, pause and resume images
                    // ends up visible and the other two are hidden.
                    mAudioPlayImg.setVisibility(View.GONE);
                    mAudioResumeImg.setVisibility(View.GONE);
                    mAudioPauseImg.setVisibility(View.VISIBLE);
                    // Replays mAudioPath; if no path was set, playAudio ignores it and only the
                    // images change.
                    playAudio(mAudioPath);
                    break;
                case R.id.audio_pause_img:// 播放中，暂停播放按钮
                    mAudioPlayImg.setVisibility(View.GONE);
                    mAudioPauseImg.setVisibility(View.GONE);
                    mAudioResumeImg.setVisibility(View.VISIBLE);
                    pauseAudio();
                    break;
                case R.id.audio_resume_img: // 暂停后点击恢复播放
                    mAudioPlayImg.setVisibility(View.GONE);
                    mAudioResumeImg.setVisibility(View.GONE);
                    mAudioPauseImg.setVisibility(View.VISIBLE);
                    resumeAudio();
                    break;
                case R.id.audio_order_play_img: // 列表播放
                    // Clicking either mode image hides it, shows the other one and sets mAudioMode
                    // to 1 or 0.
                    mAudioContinueImg.setVisibility(View.VISIBLE);
                    mAudioSingleImg.setVisibility(View.GONE);
                    mAudioMode = 1;
                    break;
                case R.id.audio_cycleplay_img: // 单次播放
                    mAudioContinueImg.setVisibility(View.GONE);
                    mAudioSingleImg.setVisibility(View.VISIBLE);
                    mAudioMode = 0;
                    break;
            }
        }
    };

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returns false, reporting the error as not handled.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Returns to the idle state with the play image and progress at 0, stops the ticker, and
        // then notifies the listener.
        handler.removeCallbacks(updateThread);
        mAudioPlayImg.setVisibility(View.VISIBLE);
        mAudioPauseImg.setVisibility(View.GONE);
        mAudioResumeImg.setVisibility(View.GONE);
        // Resetting the progress also resets the current-time label through onProgressChanged.
        mAudioSeekBar.setProgress(0);
        if (onMyCompletionListener != null)
            onMyCompletionListener.onMyCompletion();

    }

    /**
     * Puts the controls in the playing state and shows the layout, but does not start playback
     * itself.
     */
    public void reInit() {
        mAudioPlayImg.setVisibility(View.GONE);
        mAudioPauseImg.setVisibility(View.VISIBLE);
        mPlayerLayout.setVisibility(View.VISIBLE);
        mAudioResumeImg.setVisibility(View.GONE);
        mAudioSeekBar.setProgress(0);
    }

    private void initAudioPlayerView(Context context) {
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // mPlayerLayout is the player view itself.
        mPlayerLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.layout_audio_player, this);
        mAudioSeekBar = (SeekBar) findViewById(R.id.audio_seekbar);
        mVolumeSeekBar = (SeekBar) findViewById(R.id.audio_sound_seekbar);
        mCurrentTimeTv = (TextView) findViewById(R.id.audio_current_time_tv);
        mTotalTimeTv = (TextView) findViewById(R.id.audio_total_time_tv);
        mAudioPlayImg = (ImageView) findViewById(R.id.audio_play_img);
        mAudioPauseImg = (ImageView) findViewById(R.id.audio_pause_img);
        mAudioResumeImg = (ImageView) findViewById(R.id.audio_resume_img);
        // The order-play id is stored as mAudioSingleImg and the cycle-play id as
        // mAudioContinueImg, and the click handler's mode branches depend on this pairing.
        mAudioSingleImg = (ImageView) findViewById(R.id.audio_order_play_img);
        mAudioContinueImg = (ImageView) findViewById(R.id.audio_cycleplay_img);
        mClose = (Button) findViewById(R.id.btn_close_play);

        mAudioPlayImg.setOnClickListener(clickListener);
        mAudioPauseImg.setOnClickListener(clickListener);
        mAudioResumeImg.setOnClickListener(clickListener);
        mAudioSingleImg.setOnClickListener(clickListener);
        mAudioContinueImg.setOnClickListener(clickListener);
        mClose.setOnClickListener(clickListener);

        mAudioSeekBar.setOnSeekBarChangeListener(seekBarListener);
        mVolumeSeekBar.setOnSeekBarChangeListener(seekBarListener);

        mVolumeSeekBar.setMax(mMaxVolume); // 设置滑动条的最值
        // This runs after the listener is attached, so a change from 0 calls onProgressChanged and
        // writes the same volume back to the stream.
        mVolumeSeekBar.setProgress(mCurrentVolume); // 设置滑动条的值
    }

    /**
     * Reposts itself every second while a player exists, and stops once the player is released
     * or its track ends.
     */
    private Runnable updateThread = new Runnable() {
        public void run() {
            // 获得歌曲现在播放位置并设置成播放进度条的值
            if (mAudioPlayer != null) {
                mAudioSeekBar.setProgress(mAudioPlayer.getCurrentPosition());
                // 每次延迟1000毫秒再启动线程
                handler.postDelayed(updateThread, 1000);
            }

        }
    };

    public void setClosePlayer(ClosePlayer close) {
        this.mClosePlayer = close;
    }

    /**
     * 播放完成回调事件
     */
    public interface OnMyCompletionListener {
        public void onMyCompletion();
    }

    /**
     * 关闭按钮回调事件
     */
    public interface ClosePlayer {
        public void closePlayer();
    }

    public int getAudioMode() {
        return mAudioMode;
    }

    public void setAudioMode(int mAudioMode) {
        this.mAudioMode = mAudioMode;
    }
}
