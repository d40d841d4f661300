/*
 * Mutable status record: request id, app id and activity name are fixed at construction, while the
 * receiver state and the last result's media type and id change through setters.
 */
package com.galtebex.venueapplibrary.share.media.message;

/**
 * Status of the app as a media receiver and the result of the last request.
 */
public class NowPlayingAppStatus {
    private final String requestId;
    private final String appId;
    private final String activityName;
    private MediaReceiverState state;
    private MediaType resultMediaType;
    private String resultMediaId;

    public NowPlayingAppStatus(String requestId, String appId, String activityName, MediaReceiverState state) {
        this.requestId = requestId;
        this.appId = appId;
        this.activityName = activityName;
        this.state = state;
    }

    public void setState(MediaReceiverState state) {
        this.state = state;
    }

    /**
     * Sets type and id together so that they describe the same result; both stay null until the
     * first call.
     */
    public void setResult(MediaType mediaType, String mediaId) {
        resultMediaType = mediaType;
        resultMediaId = mediaId;
    }
}
