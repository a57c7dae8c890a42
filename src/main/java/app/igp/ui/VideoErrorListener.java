/*
 * On any media player error, stops the video view and shows the time-out popup. Returning true
 * marks the error as handled, so the completion listener is not called.
 */
package app.igp.ui;

import android.media.MediaPlayer;

import com.solsatra.android2d.igp.IGPVideo;

public class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final IGPVideo video;

    public VideoErrorListener(IGPVideo video) {
        this.video = video;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        video.videoView.stopPlayback();
        video.showTimeOutPopup();
        return true;
    }
}
