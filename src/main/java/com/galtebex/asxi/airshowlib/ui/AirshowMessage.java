/*
 * Pairs a message type with an untyped payload that the receiver must cast according to the type.
 * FlightDataNotifier, for example, builds a FlightDataNotify message whose payload is its int
 * notify type boxed as an Integer, then hands it to the message handler.
 */
package com.galtebex.asxi.airshowlib.ui;

public class AirshowMessage {

    private MessageType _type;
    /**
     * Nothing here checks that the payload matches the type, and either field can be replaced
     * after construction through the setters.
     */
    private Object _data;
    
    public AirshowMessage(MessageType type, Object data) {
        _type = type;
        _data = data;
    }
    
    public MessageType getType() {
        return _type;
    }
    
    public void setType(MessageType type) {
        _type = type;
    }
    
    public Object getData() {
        return _data;
    }
    
    public void setData(Object data) {
        _data = data;
    }
    
    public enum MessageType {
        Toast,
        SwitchView,
        SceneChange,
        ViewModeChange,
        LayerChange,
        UIElementsChange,
        FlightDataNotify,
        TapContextNotify,
        SettingsChange,
        AutoplayChange,
        FlightDataChange,
        TapContextSearchNotify,
        CommandCenterPageUpdate,
        UserDialogNotify,
        GLReady,
        TickerSceneChange,
        ExitApp,
        RoamCameraForStreetMapsCrossFade,
        EnterStreetMapsMode,
        ExitStreetMapsMode,
        FirstSceneStarted,
        StartTicker,
        EnableTimezoneRecenterButton,
        DeltaGogoActivePanoramaButton,
        IntentSceneChange
    }
}
