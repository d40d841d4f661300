package com.galtebex.asxi.airshowlib.ui;

/**
 * Receives the AirshowMessages that the notifiers and the state engine post.
 */
public interface AirshowMessageHandler
{
    public void processMessage(AirshowMessage message);
}
