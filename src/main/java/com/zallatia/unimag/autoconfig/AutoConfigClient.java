package com.zallatia.unimag.autoconfig;

/**
 * This interface is for any class that needs to receive the updates when running auto-config.
 *
 */
@SuppressWarnings("unused")
public interface AutoConfigClient {
    /**
     * Called when a config parameter changes
     * @param configParameter the current config parameter
     */
    void reportCurrentTestingConfig(ConfigParameter configParameter);

    /**
     * Called with updated results for a particular config parameter (success or failure)
     * @param configParameter the config parameter
     * @param success flag for success or failure
     */
    void reportConfig(ConfigParameter configParameter, boolean success);

    /**
     * Called with progress information
     * @param progress the current progress percent
     */
    void reportProgress(int progress);

    /**
     * Called with progress information.
     * @param progress the current progress percent
     * @param progressPhaseNumber which phase of a multi-phase progress we are in
     * @param progressPhaseText the description of the current progress phase
     */
    void reportProgress(int progress, double progressPhaseNumber, String progressPhaseText);
}
