package com.galtebex.asxi.airshowlib.ui;

/**
 * The payload of AirshowMessage.MessageType.UserDialogNotify. level is one of UserDialogNotifier's
 * DIALOG_ values; every caller passes the dialog's button label as the third argument.
 */
public class UserDialogNotifierData
{
    public int level;
    public String message;
    public String buttonText;

    public UserDialogNotifierData(int level, String message, String buttonText)
    {
        this.level = level;
        this.message = message;
        this.buttonText = buttonText;
    }
}
