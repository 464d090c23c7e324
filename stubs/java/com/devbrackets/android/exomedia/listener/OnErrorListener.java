/*
 * Stand-in for ExoMedia (a video player library, not on Maven Central): hands on to the
 * platform's android.widget.VideoView.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}
