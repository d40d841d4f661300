package com.galtebex.asxi.airshowlib.ui.gestures;

import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;

/**
 * Passes a tap context (from the engine's tapNotify callback or a menu button) to the message
 * handler as a TapContextNotify message. Its data is the Integer array {x, y, tapType, poiInfo...}.
 */
public class TapContextNotifier
{
    private static AirshowMessageHandler msgHandler = null;

    public static void setMessageHandler(AirshowMessageHandler handler)
    {
        msgHandler = handler;
    }

    /**
     * poiInfo may be null. With no message handler set, the notice is silently dropped.
     */
    public static void tapContextReceived(int x, int y, int tapType, int[] poiInfo)
    {
        int infoLength = (poiInfo != null) ? poiInfo.length : 0;
        Integer[] data = new Integer[3 + infoLength];
        data[0] = x;
        data[1] = y;
        data[2] = tapType;
        for (int i = 0; i < infoLength; i++)
        {
            data[3 + i] = poiInfo[i];
        }
        AirshowMessage msg = new AirshowMessage(AirshowMessage.MessageType.TapContextNotify, data);

        if(msgHandler != null)
        {
            msgHandler.processMessage(msg);
        }
    }
}
