package com.galtebex.venueapplibrary.common.serverinfo;

/**
 * Address of the cabin server this client is linked to.
 */
public class ServerInfo {

    /**
     * Ports of the cabin server: CM is the connection-manager link, CONTENT the web content.
     */
    public enum ServerPort {
        CM(54001),
        CONTENT(54000);

        private final int mValue;

        ServerPort(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public String ipAddr;

    public ServerInfo(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    @Override
    public String toString() {
        return "ServerInfo{ipAddr=" + ipAddr + ", cm=" + ServerPort.CM.getValue()
                + ", content=" + ServerPort.CONTENT.getValue() + "}";
    }
}
