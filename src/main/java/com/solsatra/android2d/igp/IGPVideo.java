/*
 * Plays the trailer video of one IGP product in a full-screen, landscape, screenshot-blocked
 * activity. A 30-second timer runs alongside, and when it finishes it hides the spinner and shows
 * a time-out dialog. onCreate builds the video view, media controller, close button and timer.
 * onStart picks the product from IGP.gameItems by the GAME_INDEX extra and hands its URI and the
 * prepared, completion and error listeners to the VideoView. onPause cancels the timer and sets
 * resumePending, so onResume restarts both the timer and playback. The dialog either closes the
 * activity or opens Wi-Fi settings, whose result (request code 1) also closes it.
 */
package com.solsatra.android2d.igp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.igp.ui.GameInfo;
import app.igp.ui.VideoCompletionListener;
import app.igp.ui.VideoErrorListener;
import app.igp.ui.VideoPreparedListener;

import com.solsatra.android.GloftLBPH.R;

import java.util.ArrayList;
import java.util.Locale;

public class IGPVideo extends Activity
{

    public VideoView videoView;
    public ProgressBar progressBar;
    public GameInfo currentProduct;
    public MediaController mediaController;
    /**
     * Guards showTimeOutPopup so only one dialog is up at a time; the OK button and the return
     * from Wi-Fi settings clear it again.
     */
    public boolean timeOutShown = false;
    /**
     * When true, showTimeOutPopup does nothing at all.
     */
    public boolean popupDisabled = false;
    /**
     * Filled from the saved "play_time" value in onCreate and refreshed with the current position
     * in every onPause.
     */
    public int playPosition = 0;
    /**
     * Created and started in onCreate, cancelled in onPause and onDestroy, and restarted in
     * onResume.
     */
    public CountDownTimer countDownTimer = null;
    public boolean resumePending = false; // set on pause, so that onResume only restarts the timer and the video after a pause
    public boolean timerTicked;
    // when set, the time-out popup is not shown once the timer finishes
    public boolean keepProgressHidden;
    /**
     * Drives the spinner from player info events: buffering start shows it, while buffering end or
     * the first rendered frame hides it. It returns true only for these three events, so any other
     * event is reported as unhandled. It is registered only on API 17 and above.
     */
    public final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener()
    {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra)
        {
            switch (what)
            {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    progressBar.setVisibility(View.VISIBLE);
                    return true;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    progressBar.setVisibility(View.GONE);
                    return true;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    progressBar.setVisibility(View.GONE);
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Builds a title-less dialog from wdigp_time_out_popup with localized IGP strings, shows it
     * and sends one tracking event. The message is lowercased and then has its first letter
     * raised, so "NO CONNECTION" becomes "No connection". OK finishes the activity, and Settings
     * opens Wi-Fi settings with request code 1.
     */
    public final void showTimeOutPopup()
    {
        // Show popup if it hasn't been shown and the must no show popup flag is not set
        if (!timeOutShown && !popupDisabled)
        {
            // A popup has been shown
            timeOutShown = true;

            // Create the popup
            final Dialog dialog = new Dialog(IGPVideo.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wdigp_time_out_popup);

            // Get the popup info text field
            final TextView tvInfo = (TextView) dialog.findViewById(R.id.txt_time_out);

            // Set the Info popup title
            final TextView tvTitle = (TextView) dialog.findViewById(R.id.txt_title_time_out);
            tvTitle.setText(Html.fromHtml(IGP.getIGPString(IGP.stringIndexTimeOutTitle)));

            // Set the Info popup main text (as html)
            String s = IGP.getIGPString(IGP.stringIndexTimeOutMessage).toLowerCase();
            tvInfo.setText(Html.fromHtml(s.substring(0, 1).toUpperCase() + s.substring(1)));

            // Get all the buttons from the popup
            Button ok = (Button) dialog.findViewById(R.id.dialogButtonOK);
            Button extraButton = (Button) dialog.findViewById(R.id.dialogButtonSettings);


            // Close the popup and the video when the OK button is clicked
            ok.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Cancelling the dialog before finish keeps it from outliving the activity's
                    // window.
                    dialog.cancel();
                    timeOutShown = false;
                    IGPVideo.this.finish();
                }
            });
            // Show the internet(wifi) settings when the settings button is clicked
            extraButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dialog.cancel();
                    // Request code 1 is the one onActivityResult checks before finishing this
                    // activity.
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1);
                }
            });

            // The back key can dismiss the dialog, but taps outside it cannot.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            ok.setText(IGP.getIGPString(IGP.stringIndexOk));
            extraButton.setText(IGP.getIGPString(IGP.stringIndexSettings));
            dialog.show();

            // A product mode of 0 selects the first code and any other mode the second;
            // useDefaultMix picks the method code in the same way. The product index is passed
            // one-based.
            int modeValue = (currentProduct.mode == 0 ? 234551 : 234552);
            int methodValue = IGP.useDefaultMix ? 234550 : 234549;
            IGP.trackEvent(51909, methodValue, IGP.trackLabel, currentProduct.name, modeValue, currentProduct.index + 1, 353164, 353170);
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Set locale to english
        Locale locale = new Locale("EN");
        // Forcing English on both the default locale and the resource configuration before
        // setContentView makes the layout inflate with English resources.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, null);

        setContentView(R.layout.igp_video_view);
        try
        {
            // Devices that reject this orientation request throw, and the exception is swallowed
            // so the video still plays.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
        catch (Exception e)
        { /* Ignore incompatibility */ }
        videoView = (VideoView) findViewById(R.id.wdigp_screenshot_video);

        if (savedInstanceState != null)
        {
            // Reads back the position that onSaveInstanceState stores under the same key.
            playPosition = savedInstanceState.getInt("play_time");
        }

        // The controller takes key focus while it is visible, so it handles back itself. It
        // swallows ACTION_DOWN and forwards ACTION_UP to the host activity's onBackPressed, so
        // back closes the activity instead of only hiding the controls.
        mediaController = new MediaController(this)
        {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event)
            {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                {
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        return true;
                    }
                    else if (event.getAction() == KeyEvent.ACTION_UP)
                    {
                        ((Activity) getContext()).onBackPressed();
                        return true;
                    }
                }
                // Let the super implementation handle the key event
                return super.dispatchKeyEvent(event);
            }
        };
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        progressBar = (ProgressBar) findViewById(R.id.wdigp_screenshot_progress);
        // VideoView.setOnInfoListener exists only from API 17. On older devices the spinner is
        // hidden only by code outside this class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            videoView.setOnInfoListener(infoListener);
        }
        ((Button) findViewById(R.id.wigp_btn_screenshot_close)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                IGPVideo.this.finish();
            }
        });

        ///////////////////SET TIMEOUT
        countDownTimer = new CountDownTimer(30000, 1000)
        {
            @Override
            public void onTick(long time) {
                timerTicked = true;
            }

            @Override
            public void onFinish() {
                timerTicked = false;
                if(!keepProgressHidden) {
                    progressBar.setVisibility(View.GONE);
                    showTimeOutPopup();
                }
            }
        }.start();
        ///////////////////
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart()
    {
        super.onStart();
        // The spinner stays visible until buffering or rendering info hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Add current product info
        int gameIndex = getIntent().getExtras().getInt("GAME_INDEX");
        // A negative or out-of-range index, or a null game list, leaves currentProduct unset, and
        // the activity then finishes before touching the video view.
        if (gameIndex >= 0)
        {
            ArrayList<GameInfo> gameItems = IGP.gameItems;
            if (gameItems != null && gameIndex < gameItems.size())
            {
                currentProduct = IGP.gameItems.get(gameIndex);
            }
        }
        if (currentProduct == null)
        {
            finish();
            return;
        }
        String urlPath = currentProduct.label;
        if (URLUtil.isValidUrl(urlPath) == false)
        {
            urlPath = "android.resource://" + getPackageName() + "/raw/" + urlPath;
        }
        Uri videoUri = Uri.parse(urlPath);
        videoView.setVideoURI(videoUri);
        // The three listeners receive this activity, so they can act on its fields when the player
        // reports progress.
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        videoView.setOnErrorListener(new VideoErrorListener(this));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // stopPlayback releases the player; onStart sets the URI again when the activity becomes
        // visible.
        mediaController.hide();
        videoView.stopPlayback();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (hasFocus)
        {
            // With focus, the window goes immersive and both system bars are hidden.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

            // In case that the app was minimized we will check if the internet connection is still present and if the video is still playing
            if (IGPUtils.IsWifiAlive(this) == false && videoView.isPlaying() == true)
            {
                // Playback stops before the popup appears, so the video does not keep running
                // behind the dialog.
                videoView.stopPlayback();

                showTimeOutPopup();

            }
        }
        else
        {
            // Without focus, the hide flags are dropped and the bars return, while the layout
            // flags keep the content from shifting.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Both actions of the back key are consumed, but only the release finishes, so one press
        // finishes the activity once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                finish();
            }
            return true;
        }
        else
        {
            // Let the super implementation handle the key event
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // This result comes only from the settings button, so returning from Wi-Fi settings closes
        // the video.
        if (requestCode == 1)
        {
            timeOutShown = false;
            IGPVideo.this.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onFinish from touching the progress bar or opening a dialog after
        // the activity is gone.
        countDownTimer.cancel();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The view is paused here only below API 24.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            videoView.pause();
        }

        // The position is taken after any pause, so playPosition matches the frame left on screen.
        playPosition = videoView.getCurrentPosition();

        // on pause we will make sure that if the time has run out nothing else will happen after the countDownTimer is canceled
        countDownTimer.cancel();
        resumePending = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag limits the restart to resumes that follow a pause, not the first resume after
        // onCreate. CountDownTimer.start begins again from the full 30 s, so time already counted
        // before the pause is not carried over.
        if (resumePending == true) {
            countDownTimer.start();
            videoView.start();
            resumePending = false;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // onCreate reads this key back into playPosition when the activity is recreated.
        outState.putInt("play_time", videoView.getCurrentPosition());
    }
}
