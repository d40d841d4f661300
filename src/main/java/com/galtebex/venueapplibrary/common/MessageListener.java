package com.galtebex.venueapplibrary.common;

/**
 * Remote-control messages for this app (play, exit, next, prev, jump).
 */
public interface MessageListener {
    void onMessage(String msgId, String value);
}
