/*
 * Tracks two control values of one welcome device: an entertainment-pause flag and a status
 * string. processServerResponseData parses a JSON "results" array, stores the device instance of
 * each entry whose devId matches DEV_ID_WELCOME, and subscribes with this object as the callback.
 * The connection manager then calls statusUpdate, which keeps the latest values and forwards pause
 * changes to the venue message bus. getInstance lazily creates one shared instance, while
 * devInstance and venueMessageBus are static and so shared by every instance.
 */
package com.galtebex.venueapplibrary.welcome;

import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.common.VenueMessageBus;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.connectionmanager.api.AbstractCmClient;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class WelcomeMediaManager extends AbstractCmClient implements ControlStatusCallback {
    /**
     * Device id matched case-insensitively, both in the server JSON and in status updates.
     */
    private static final String DEV_ID_WELCOME = "536";
    /**
     * Control ids are matched exactly by the switch in statusUpdate, unlike the device id.
     */
    private static final String CONTROL_ID_ENT_PAUSE = "7";
    private static final String CONTROL_ID_WELCOME_STATUS = "8";
    private static final String JSON_TAG_DEV_ID = "devId";
    private static final String JSON_TAG_DEV_INST = "devInst";
    private static final String CONSUMER_ENTERTAINMENT_OVERRIDE = "ent_override";

    /**
     * Static, so setDevInstance on any instance changes it; while empty, registerDevice does not
     * subscribe.
     */
    private static String devInstance = "";
    private String welcomeStatus = "";
    private boolean welcomeEntertainmentPause;
    /**
     * Holds only the CONSUMER_ENTERTAINMENT_OVERRIDE key, with the last pause value seen, so
     * repeated reports can be told apart from changes.
     */
    private ConcurrentHashMap<String, String> entPauseMap = new ConcurrentHashMap<>();
    /**
     * Looked up by the first constructor that finds it null; later instances reuse it.
     */
    private static VenueMessageBus venueMessageBus;

    private static WelcomeMediaManager sWelcomeMediaManager;

    /**
     * The bus is fetched before registering with the connection manager, so it is already set if
     * updates arrive.
     */
    public WelcomeMediaManager(long id, String name) {
        super(id, name);
        if (venueMessageBus == null) {
            venueMessageBus = VenueContext.getInstance().getVenueMessageBus();
        }
        registerAsCmClient();
    }

    /**
     * The first call creates the instance with id 0; later calls return that same object.
     */
    public static WelcomeMediaManager getInstance() {
        if (sWelcomeMediaManager == null) {
            sWelcomeMediaManager = new WelcomeMediaManager(0, WelcomeMediaManager.class.getName());
        }
        return sWelcomeMediaManager;
    }

    @Override
    public void onConnectionStatusChange(boolean b) {}

    @Override
    public void onConnectionClientInfoChange(ClientInfo clientInfo) {}

    @Override
    public void onConnectionFailed() {}

    private void registerDevice() {
        if (!devInstance.isEmpty()) {
            subscribe(DEV_ID_WELCOME, devInstance, this);
        }
    }

    @Override
    public void statusUpdate(ControlStatus controlStatus) {
        // Only GET responses are handled; a missing header or any other command leaves all state
        // unchanged.
        if (controlStatus.getAppHdr() != null && controlStatus.getAppHdr().getCmd() == CmdType.GET) {
            for (AppData data : controlStatus.getAppDataArray()) {
                Timber.i("WelcomeMediaManager: DevId: %s DevInst: %s ControlId: %s Value: %s", data.getDevId(), data.getDevInst(), data.getControlId(), data.getValue());
                if (data.getDevId().equalsIgnoreCase(DEV_ID_WELCOME)) {
                    String controlId = data.getControlId();
                    String value = data.getValue();
                    switch (controlId) {
                        case CONTROL_ID_ENT_PAUSE:
                            // The && skips updateEntPauseMap when the bus is null, so nothing is
                            // recorded then. Example: the first report "true" is stored but not
                            // forwarded, a later "false" is forwarded, and a repeated "false" is
                            // not.
                            if (venueMessageBus != null && updateEntPauseMap(value)) {
                                venueMessageBus.updateEntertainmentPause(value);
                            }
                            // Set on every report, even unforwarded ones; parseBoolean gives true
                            // only for "true" in any letter case.
                            welcomeEntertainmentPause = Boolean.parseBoolean(value);
                            break;
                        case CONTROL_ID_WELCOME_STATUS:
                            welcomeStatus = value;
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void error(ControlStatus controlStatus) {

    }

    /**
     * Each matching entry overwrites devInstance and subscribes again. optString yields an empty
     * string for a missing tag, so entries without devId are skipped.
     */
    public void processServerResponseData(String data) {
        String devId;
        String devInst;
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArr = jsonObject.getJSONArray("results");
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObject1 = jsonArr.getJSONObject(i);
                devId = jsonObject1.optString(JSON_TAG_DEV_ID);
                devInst = jsonObject1.optString(JSON_TAG_DEV_INST);
                if (devId.equalsIgnoreCase(DEV_ID_WELCOME)) {
                    setDevInstance(devInst);
                    registerDevice();
                }
            }
        } catch (Exception e) {
            // A missing "results" array or malformed JSON ends up here; entries handled before the
            // failure keep their effect.
            Timber.w("processServerResponseData : - %s", e);
        }
    }

    public void setDevInstance(String devInstance) {
        WelcomeMediaManager.devInstance = devInstance;
    }

    public boolean getEntertainmentPause() {
        Timber.i("WelcomeMediaManager: getEntertainmentPause %s", welcomeEntertainmentPause);
        return welcomeEntertainmentPause;
    }

    /** Stores the value; returns true only when it changes a previously stored value. */
    private boolean updateEntPauseMap(String value) {
        if (entPauseMap != null) {
            if (entPauseMap.containsKey(CONSUMER_ENTERTAINMENT_OVERRIDE)) {
                // The comparison ignores case, so "TRUE" after "true" counts as unchanged and is
                // not stored.
                if (!entPauseMap.get(CONSUMER_ENTERTAINMENT_OVERRIDE).equalsIgnoreCase(value)) {
                    entPauseMap.put(CONSUMER_ENTERTAINMENT_OVERRIDE, value);
                    return true;
                }
            } else {
                entPauseMap.put(CONSUMER_ENTERTAINMENT_OVERRIDE, value);
            }
        }
        return false;
    }

    public String getWelcomeStatus() { return welcomeStatus; }
}
