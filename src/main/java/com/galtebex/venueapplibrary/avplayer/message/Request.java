package com.galtebex.venueapplibrary.avplayer.message;

/**
 * A player request from the server: the operation and its parameters (the media path for play).
 */
public class Request {
    private OperatorType operator;
    private String[] param;

    public OperatorType getOperator() {
        return operator;
    }

    public String[] getParam() {
        return param;
    }
}
