package com.miterex.whotouchedmyphone;

/**
 * Host actions that MainActivity implements.
 */
public interface IMain {

    void onUnlock();

    void onGalleryButtonClick();

    void showUpNavigation();

    void hideUpNavigation();

    /**
     * Returns false when asked to stop a service that is not running.
     */
    boolean toggleScreenMonitoringService(boolean enable);
}
