/*
 * Wraps a dialog request in a UserDialogNotify message and hands it to the single registered
 * handler. If no handler has been set, the request is dropped.
 */
package com.galtebex.asxi.airshowlib.ui;

public class UserDialogNotifier
{
    /**
     * Dialog type codes; dialogType is passed through without any check against them.
     */
    public final static int DIALOG_INFO = 0;
    public final static int DIALOG_WARN = 1;
    public final static int DIALOG_FATAL = 2;
    public final static int DIALOG_RESTART = 3;

    private static AirshowMessageHandler msgHandler = null;

    public static void setMessageHandler(AirshowMessageHandler handler)
    {
        msgHandler = handler;
    }

    public static void userDialogRequestReceived(int dialogType, String message, String title)
    {
        UserDialogNotifierData data = new UserDialogNotifierData(dialogType, message, title);
        AirshowMessage msg = new AirshowMessage(AirshowMessage.MessageType.UserDialogNotify, data);

        if(msgHandler != null)
        {
            msgHandler.processMessage(msg);
        }
    }
}
