package com.zenvavio.workspace.util.ads;

/**
 * Told by the ad manager when an ad it showed has been closed, so the screen can go on with the
 * action the ad interrupted.
 */
public interface AdCallback {
    /**
     * The screen continues the action the ad interrupted from here.
     */
    void onAdClosed();
}
