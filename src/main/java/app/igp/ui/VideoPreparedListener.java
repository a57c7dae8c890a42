/*
 * Once the media player is ready, hides the video's progress bar, seeks to the saved position,
 * starts playback, sets two IGPVideo flags and sends a tracking event for the current product.
 */
package app.igp.ui;

import android.media.MediaPlayer;
import android.view.View;

import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPVideo;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final IGPVideo video;

    public VideoPreparedListener(IGPVideo vid) {
        this.video = vid;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        video.progressBar.setVisibility(View.INVISIBLE);
        // A saved position of 0 or less starts playback at 1 ms instead of 0.
        if (video.playPosition > 0) {
            video.videoView.seekTo(video.playPosition);
        } else {
            video.videoView.seekTo(1);
        }
        video.videoView.start();
        video.keepProgressHidden = true;
        video.popupDisabled = true;
        // Any exception from the tracking call is swallowed, so playback goes on regardless.
        try {
            int modeValue = video.currentProduct.mode == 0 ? 234551 : 234552;
            int trackIndex = IGP.useDefaultMix ? 234550 : 234549;
            IGP.trackEvent(51909, trackIndex, IGP.trackLabel, video.currentProduct.name, modeValue, video.currentProduct.index + 1, 353164, 353169);
        } catch (Exception e) {
        }
    }
}
