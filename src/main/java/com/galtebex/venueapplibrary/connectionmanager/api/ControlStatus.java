package com.galtebex.venueapplibrary.connectionmanager.api;

import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.AppHdr;

/**
 * A status from the cabin server: the command it answers and the control values.
 */
public class ControlStatus {
    private AppHdr appHdr;
    private AppData[] appData;

    public AppHdr getAppHdr() {
        return appHdr;
    }

    public AppData[] getAppDataArray() {
        return appData == null ? new AppData[0] : appData;
    }
}
