/*
 * Mutable share request. The constructor fixes the media type and id, and setters fill in the
 * optional launch details, which stay null or false until set.
 */
package com.galtebex.venueapplibrary.share.media.controller;

import com.galtebex.venueapplibrary.share.media.message.MediaLanguage;
import com.galtebex.venueapplibrary.share.media.message.MediaType;

import java.util.Map;

/**
 * A request to share a media item with the other screens: the app and activity to launch there
 * and the launch parameters.
 */
public class ShareRequest {
    private final MediaType mediaType;
    private final String mediaId;
    private String appId;
    private String activityName;
    private boolean languagePreSelected;
    private MediaLanguage[] guiLanguageList;
    private Map<String, String> targetParams;

    public ShareRequest(MediaType mediaType, String mediaId) {
        this.mediaType = mediaType;
        this.mediaId = mediaId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setLanguagePreSelected(boolean languagePreSelected) {
        this.languagePreSelected = languagePreSelected;
    }

    /**
     * The array is stored as given; a null argument leaves the language list unset.
     */
    public void setGuiLanguageList(MediaLanguage[] guiLanguageList) {
        this.guiLanguageList = guiLanguageList;
    }

    public void setTargetParams(Map<String, String> targetParams) {
        // The caller's map is kept by reference, so later changes the caller makes to it show up
        // in this request.
        this.targetParams = targetParams;
    }
}
