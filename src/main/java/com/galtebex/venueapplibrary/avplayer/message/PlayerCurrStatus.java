package com.galtebex.venueapplibrary.avplayer.message;

/**
 * Player status reported to the server (as JSON): a status id, play mode and message, and the
 * request it answers.
 */
public class PlayerCurrStatus {
    private long id;
    private String playMode = "";
    private String playMessage = "";
    private String requestContext = "";
    private String param = "";

    /** Gives the status a new id: the time it was made. */
    public void setId() {
        id = System.currentTimeMillis();
    }

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }

    public void setPlayMessage(String playMessage) {
        this.playMessage = playMessage;
    }

    public void setResponse(String requestContext) {
        setResponse(requestContext, "");
    }

    public void setResponse(String requestContext, String param) {
        this.requestContext = requestContext;
        this.param = param;
    }
}
