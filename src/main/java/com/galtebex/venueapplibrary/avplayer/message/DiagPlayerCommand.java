/*
 * Holds a diagnostics player command and its options, with getters only. The class has no setters
 * and no constructor arguments, so each field keeps its Java default (null or false) unless
 * something outside this class fills it.
 */
package com.galtebex.venueapplibrary.avplayer.message;

/**
 * A diagnostics player command ("PLAY" or "STOP") and its options.
 */
public class DiagPlayerCommand {
    private String command;
    private String path;
    private String requestContext;
    private boolean loop;
    private boolean enableControls;
    private boolean enableExit;
    private boolean override;

    public String getCommand() {
        return command;
    }

    public String getPath() {
        return path;
    }

    public String getRequestContext() {
        return requestContext;
    }

    public boolean isLoop() {
        return loop;
    }

    public boolean isEnableControls() {
        return enableControls;
    }

    public boolean isEnableExit() {
        return enableExit;
    }

    public boolean isOverride() {
        return override;
    }
}
