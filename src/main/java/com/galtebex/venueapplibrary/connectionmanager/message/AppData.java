/*
 * One device control value as it travels on the link; Gson maps the four fields to JSON keys of
 * the same names. subscribe sends one with controlId and value set to null.
 */
package com.galtebex.venueapplibrary.connectionmanager.message;

/**
 * One control value of one device instance.
 */
public class AppData {
    private String devId;
    private String devInst;
    private String controlId;
    private String value;

    public AppData(String devId, String devInst, String controlId, String value) {
        this.devId = devId;
        this.devInst = devInst;
        this.controlId = controlId;
        this.value = value;
    }

    public String getDevId() {
        return devId;
    }

    public String getDevInst() {
        return devInst;
    }

    public String getControlId() {
        return controlId;
    }

    public String getValue() {
        return value;
    }
}
