/*
 * Stand-in for ExoMedia (a video player library, not on Maven Central): hands on to the
 * platform's android.widget.VideoView.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;

public class VideoView extends FrameLayout {
    private final android.widget.VideoView player;
    private final ImageView preview;
    private final View controls;
    private Uri uri;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new android.widget.VideoView(context);
        preview = new ImageView(context);
        controls = new View(context);
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        player.setVideoURI(uri);
    }

    public Uri getVideoUri() {
        return uri;
    }

    /**
     * This method and setScaleType ignore their argument in this stub, while ExoMedia's VideoView
     * uses them to size and scale the video.
     */
    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
    }

    public void setScaleType(ScaleType scaleType) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        player.setOnErrorListener((mp, what, extra) -> listener.onError(new Exception("media error " + what)));
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        player.setOnCompletionListener(mp -> listener.onCompletion());
    }

    public View getVideoControls() {
        return controls;
    }

    public ImageView getPreviewImageView() {
        return preview;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void start() {
        preview.setVisibility(GONE);
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void release() {
        player.stopPlayback();
    }
}
