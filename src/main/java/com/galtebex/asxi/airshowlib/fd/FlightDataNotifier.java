package com.galtebex.asxi.airshowlib.fd;

import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FlightDataNotifier {

    private static final String TAG = FlightDataNotifier.class.getSimpleName();

    private static final int INIT_ELEMENT_COUNT = 5;

    private static List<FlightDataListener> fdListeners = Collections.synchronizedList(new ArrayList<FlightDataListener>(INIT_ELEMENT_COUNT));

    private static AirshowMessageHandler msgHandler = null;

    public static void setMessageHandler(AirshowMessageHandler handler) {
        msgHandler = handler;
    }
    
    public static void register(FlightDataListener listener) {
    	if (listener == null || fdListeners.contains(listener)) {
    		return;
    	}
    	fdListeners.add(listener);
    }
    
    public static void unregister(FlightDataListener listener) {
    	if (null != listener) {
    		fdListeners.remove(listener);
    	}
    }
    
    public static void removeAll() {
    	fdListeners.clear();
    }

    /*
     * flightDataReceived --
     * 
     *     Entry point for new flight data update notifications.
     * Wraps the passed-in notifyType in a FlightDataNotify message
     * and hands it to the message handler.
     */
    public static void flightDataReceived(int notifyType) {
        AirshowMessage msg = new AirshowMessage(AirshowMessage.MessageType.FlightDataNotify, notifyType);
        // The notification is dropped if no message handler is set.
        if (null != msgHandler) {
            msgHandler.processMessage(msg);
        }
    }

    /*
	 * doNotify --
	 * 
	 * Creates and updates a FlightData object and sends it to all
	 * registered listeners.  Listeners that throw are removed.
	 */
    public static void doNotify(int notifyType) {
    	synchronized (fdListeners) {
	        FlightData fd = new FlightData();
	        fd.update();
	
	        for (Iterator<FlightDataListener> it = fdListeners.iterator(); it.hasNext();) {
	        	try {
	        		it.next().onFlightDataNotify(FDNotifyTypes.fromInteger(notifyType), fd);
	        	} catch (Exception e) {
	        		it.remove();
	        		Log.d(TAG, "doNotify(%d) failed with exception: %s", notifyType, e.getMessage());
	        	}
	        }
        }
    }
}
