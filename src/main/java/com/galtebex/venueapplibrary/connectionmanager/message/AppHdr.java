/*
 * Command header; Gson writes cmd as the name of the CmdType constant.
 */
package com.galtebex.venueapplibrary.connectionmanager.message;

/**
 * Header of a connection-manager message.
 */
public class AppHdr {
    private CmdType cmd;

    public AppHdr(CmdType cmd) {
        this.cmd = cmd;
    }

    public CmdType getCmd() {
        return cmd;
    }
}
