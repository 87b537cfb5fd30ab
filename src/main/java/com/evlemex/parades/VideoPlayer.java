/*
 * Abstracts a video player: playback control and seeking in milliseconds, plus a list of
 * PlayerCallback listeners that are told of completion, errors, play, resume and pause.
 */
package com.evlemex.parades;

/**
 * An interface abstracting the android video player widget.
 */
public interface VideoPlayer
{
    void play();
    void pause();
    void stopPlayback();
    void seekTo(int msec);
    int getDuration();
    int getCurrentPosition();
    void setVideoPath(String path);
    void addPlayerCallback(PlayerCallback cb);
    void removePlayerCallback(PlayerCallback cb);
    void disablePlaybackControls();
    void enablePlaybackControls();

    public interface PlayerCallback
    {
        public void onCompleted();
        public void onError();
        public void onPlay();
        public void onResume();
        public void onPause();
    }
}
