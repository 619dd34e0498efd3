/*
 * Holds a player's state and condition, fixed at construction, plus mute and volume, each paired
 * with a flag that setMute or setVolume turns on. Readers should check isMuteSet or isVolumeSet
 * first. An unset mute reads as false and an unset volume as 0.0, which can't be told apart from a
 * real unmuted or zero-volume report.
 */
package com.amazon.whisperplay.fling.media.service;

/**
 * A player's state and condition, with its mute and volume when the player reports them.
 */
public class MediaPlayerStatus {

    public enum MediaState {
        NoSource, PreparingMedia, ReadyToPlay, Playing, Paused, Seeking, Finished, Error
    }

    public enum MediaCondition {
        Good, WarningContent, WarningBandwidth, ErrorContent, ErrorChannel, ErrorUnknown
    }

    private final MediaState mState;
    private final MediaCondition mCondition;
    private boolean mMute;
    /**
     * Once set, this stays true, since no method clears it.
     */
    private boolean mMuteSet;
    private double mVolume;
    private boolean mVolumeSet;

    public MediaPlayerStatus(MediaState state, MediaCondition condition) {
        mState = state;
        mCondition = condition;
    }

    public MediaState getState() {
        return mState;
    }

    public MediaCondition getCondition() {
        return mCondition;
    }

    public boolean isMute() {
        return mMute;
    }

    public void setMute(boolean mute) {
        mMute = mute;
        mMuteSet = true;
    }

    public boolean isMuteSet() {
        return mMuteSet;
    }

    public double getVolume() {
        return mVolume;
    }

    public void setVolume(double volume) {
        mVolume = volume;
        mVolumeSet = true;
    }

    public boolean isVolumeSet() {
        return mVolumeSet;
    }
}
