/*
 * Keeps a line-based JSON link to the cabin server up and routes its traffic both ways. connect
 * starts one loop thread that calls runLink and then pauses; runLink opens the socket, sends hello
 * and passes each received line to handle until the stream ends or fails, and then reports a loss
 * or a failed connect. handle picks a branch by "type" and hands the data to the listeners, the CM
 * clients, the subscription callbacks, applySettings or playerCommand. send builds the JSON on the
 * caller's thread and writes it on the single sender thread through the shared volatile mWriter,
 * and drops the line while mWriter is null. mActive turns true only on welcome, so a link that
 * closes before welcome counts as a failed connect.
 */
package com.galtebex.venueapplibrary.common;

import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.avplayer.MediaManager;
import com.galtebex.venueapplibrary.avplayer.message.Request;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo;
import com.galtebex.venueapplibrary.common.system.Customization;
import com.galtebex.venueapplibrary.connectionmanager.api.AbstractCmClient;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.AppHdr;
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType;
import com.galtebex.venueapplibrary.debug.SharedPreferenceManager;
import com.galtebex.venueapplibrary.flightinfo.FlightInfoManager;
import com.galtebex.venueapplibrary.share.media.controller.MediaControllerManager;
import com.galtebex.venueapplibrary.share.media.receiver.MediaReceiver;
import com.galtebex.venueapplibrary.welcome.WelcomeMediaManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * The client end of the cabin-server link: one TCP connection carrying one JSON object per
 * line, each with a "type". The client sends hello, cmd (GET/SUBSCRIBE/SET of device
 * controls), nowPlaying and share; the server sends welcome, status, error, message, system,
 * settings, mediaShare and playerCommand. The server's address and port come from the
 * SharedPreferenceManager settings. Listeners are called on the bus thread; a lost or refused
 * link is retried.
 */
public class VenueMessageBus {
    /**
     * Passed to onConnectFailed when a link ends before any welcome arrived; CODE_CONNECTION_LOST
     * goes to onDisconnect when the link ends after a welcome.
     */
    public static final int CODE_CONNECT_FAILED = 1;
    public static final int CODE_CONNECTION_LOST = 2;
    /**
     * Limits only socket.connect; reads have no timeout, so readLine waits until a line arrives or
     * the socket closes.
     */
    private static final int CONNECT_TIMEOUT_MS = 3000;
    /**
     * Pause after every runLink return, whether the attempt failed or a working link ended, before
     * the next attempt.
     */
    private static final long RETRY_MS = 5000;

    private final Gson mGson = new Gson();
    private final MediaControllerManager mMediaControllerManager;
    private final List<ConnectionChangeListener> mConnectionListeners = new CopyOnWriteArrayList<>();
    private final List<SystemEventListener> mSystemListeners = new CopyOnWriteArrayList<>();
    private final List<MessageListener> mMessageListeners = new CopyOnWriteArrayList<>();
    /**
     * These clients hear of connect, loss, failure and client-info changes; addCmClient tells a
     * client added while linked at once.
     */
    private final List<AbstractCmClient> mCmClients = new CopyOnWriteArrayList<>();
    /** Subscribed device instances ("devId/devInst") and their callbacks. */
    private final Map<String, ControlStatusCallback> mSubscriptions = new ConcurrentHashMap<>();
    /** Request contexts of player commands and their device type and instance. */
    private final Map<String, String[]> mDeviceKeys = new ConcurrentHashMap<>();
    /** The latest request context of each device type. */
    private final Map<String, String> mLatestKeys = new ConcurrentHashMap<>();
    /**
     * One thread, so lines go out in the order send was called and two writes never interleave on
     * the socket.
     */
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();
    private ClientOptions mOptions;
    private MediaReceiver mMediaReceiver;
    private MediaManager mMediaManager;
    private Thread mLinkThread;
    /**
     * Set for each link in runLink and cleared when the link ends; sender tasks read it once into
     * a local.
     */
    private volatile PrintWriter mWriter;
    /**
     * True from welcome until the link ends; runLink reads it to choose between reporting a loss
     * and reporting a failed connect.
     */
    private volatile boolean mActive;
    /**
     * Host of the current or last attempt; welcome puts it in ServerInfo and getServerUrl prefers
     * it over the settings.
     */
    private volatile String mHost;

    public VenueMessageBus(MediaControllerManager mediaControllerManager) {
        mMediaControllerManager = mediaControllerManager;
    }

    /** Creates the managers that live on the bus. */
    public void initialize(ClientOptions options) {
        // Must be set before connect, because runLink reads the client id and name from mOptions
        // for hello.
        mOptions = options;
        mMediaReceiver = new MediaReceiver(this);
        mMediaManager = new MediaManager(this);
        // Called only to create the two singletons now; the returned instances are not kept.
        FlightInfoManager.getInstance();
        WelcomeMediaManager.getInstance();
    }

    public void addConnectionChangeListener(ConnectionChangeListener listener) {
        mConnectionListeners.add(listener);
    }

    public void addSystemEventListener(SystemEventListener listener) {
        mSystemListeners.add(listener);
    }

    public void addMessageListener(MessageListener listener) {
        mMessageListeners.add(listener);
    }

    public void removeConnectionChangeListener(ConnectionChangeListener listener) {
        mConnectionListeners.remove(listener);
    }

    public void removeSystemEventListener(SystemEventListener listener) {
        mSystemListeners.remove(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        mMessageListeners.remove(listener);
    }

    public void addCmClient(AbstractCmClient client) {
        mCmClients.add(client);
        // A client added after welcome missed that broadcast, so it is told here; a client added
        // earlier waits for the next welcome.
        if (mActive) {
            client.onConnectionStatusChange(true);
        }
    }

    public MediaReceiver getMediaReceiver() {
        return mMediaReceiver;
    }

    public Gson getGson() {
        return mGson;
    }

    public boolean isConnectionActive() {
        return mActive;
    }

    /** Opens the link in the background; it stays up (reconnecting) from then on. */
    public synchronized void connect() {
        // Only the first call starts the loop; later calls do nothing.
        if (mLinkThread != null) {
            return;
        }
        mLinkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only an interrupt during the pause ends this loop.
                while (true) {
                    runLink();
                    try {
                        Thread.sleep(RETRY_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "VenueMessageBus");
        // Daemon, so this thread does not keep the process's JVM alive.
        mLinkThread.setDaemon(true);
        mLinkThread.start();
    }

    private void runLink() {
        SharedPreferenceManager prefs = VenueAppLibrary.getSharedPrefManager();
        // Host and port are read from the settings again on each attempt, so a changed server
        // takes effect at the next retry.
        mHost = prefs.getServerHost();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(mHost, prefs.getServerPort()), CONNECT_TIMEOUT_MS);
            // Auto-flush makes each println go out at once.
            mWriter = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            JsonObject hello = new JsonObject();
            hello.addProperty("clientId", mOptions.getClientId());
            hello.addProperty("clientName", mOptions.getClientName());
            hello.addProperty("appId", VenueAppLibrary.getAppPackageName());
            // Queued on the sender thread like any send; mWriter is already set, so hello goes out
            // on this link.
            send("hello", "client", hello);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // readLine returns null when the server closes the stream, which ends this link
            // without an exception.
            while ((line = in.readLine()) != null) {
                try {
                    handle(JsonParser.parseString(line).getAsJsonObject());
                } catch (RuntimeException e) {
                    Timber.e(e, "VenueMessageBus: bad message %s", line);
                }
            }
        } catch (IOException e) {
            // Refused, timed-out and broken links all end up here and then reach the reporting
            // below; try-with-resources has already closed the socket.
            Timber.w("VenueMessageBus: %s:%s: %s", mHost, prefs.getServerPort(), e);
        }
        // Cleared before the listeners run, so any send they make is dropped instead of being
        // written to a closed socket.
        mWriter = null;
        // Example: if the server accepts, sends welcome and later closes, mActive is true and
        // listeners get onDisconnect(2). If it refuses or closes before welcome, listeners get
        // onConnectFailed(1), once per attempt, every RETRY_MS.
        if (mActive) {
            mActive = false;
            for (ConnectionChangeListener listener : mConnectionListeners) {
                listener.onDisconnect(CODE_CONNECTION_LOST);
            }
            for (AbstractCmClient client : mCmClients) {
                client.onConnectionStatusChange(false);
            }
        } else {
            for (ConnectionChangeListener listener : mConnectionListeners) {
                listener.onConnectFailed(CODE_CONNECT_FAILED);
            }
            for (AbstractCmClient client : mCmClients) {
                client.onConnectionFailed();
            }
        }
    }

    private void handle(JsonObject msg) {
        // A message without "type" throws here, and runLink logs it.
        String type = msg.get("type").getAsString();
        switch (type) {
            case "welcome":
                // Set before the callbacks below, so isConnectionActive and addCmClient already
                // see the link as up while they run.
                mActive = true;
                // Settings are applied first, so onConnected listeners see the new ClientInfo and
                // Customization.
                applySettings(msg);
                ServerInfo serverInfo = new ServerInfo(mHost);
                for (ConnectionChangeListener listener : mConnectionListeners) {
                    listener.onConnected(serverInfo);
                }
                for (AbstractCmClient client : mCmClients) {
                    client.onConnectionStatusChange(true);
                }
                // Optional in welcome; when it is absent, the earlier media-share setting stays.
                if (msg.has("mediaShareAllowed")) {
                    mMediaControllerManager.setMediaShareAllowed(msg.get("mediaShareAllowed").getAsBoolean());
                }
                if (msg.has("devices")) {
                    WelcomeMediaManager.getInstance().processServerResponseData(msg.get("devices").toString());
                }
                break;
            case "settings":
                applySettings(msg);
                break;
            case "status":
            case "error":
                // status and error share the ControlStatus shape; only the callback method
                // differs.
                ControlStatus status = mGson.fromJson(msg, ControlStatus.class);
                // A set, so a callback subscribed to several instances named in one message runs
                // once, in order of first match. Example: entries for 10/1, 10/2 and 11/1, with
                // 10/1 and 10/2 sharing a callback, give one call to it and then one to 11/1's.
                // Entries without a subscription are skipped.
                Set<ControlStatusCallback> callbacks = new LinkedHashSet<>();
                for (AppData data : status.getAppDataArray()) {
                    ControlStatusCallback cb = mSubscriptions.get(data.getDevId() + "/" + data.getDevInst());
                    if (cb != null) {
                        callbacks.add(cb);
                    }
                }
                for (ControlStatusCallback cb : callbacks) {
                    if (type.equals("status")) {
                        cb.statusUpdate(status);
                    } else {
                        cb.error(status);
                    }
                }
                break;
            case "message":
                for (MessageListener listener : mMessageListeners) {
                    // msgId and value must both be present; a missing one throws, and by then the
                    // earlier listeners have already run.
                    listener.onMessage(msg.get("msgId").getAsString(), msg.get("value").getAsString());
                }
                break;
            case "system":
                for (SystemEventListener listener : mSystemListeners) {
                    listener.onSystemMessage(msg.get("msgId").getAsString(), msg.get("value").getAsString());
                }
                break;
            case "mediaShare":
                // Unlike in welcome, "allowed" is required here.
                mMediaControllerManager.setMediaShareAllowed(msg.get("allowed").getAsBoolean());
                break;
            case "playerCommand":
                playerCommand(msg);
                break;
            default:
                Timber.w("VenueMessageBus: unknown message %s", type);
        }
    }

    /** Takes the client settings and customization of a welcome or settings message. */
    private void applySettings(JsonObject msg) {
        if (msg.has("customization")) {
            // Customization.update replaces every parameter, so ids the message leaves out are
            // dropped.
            Map<String, String> params = mGson.fromJson(msg.get("customization"),
                    new TypeToken<Map<String, String>>() { }.getType());
            Customization.getInstance().update(params);
        }
        if (msg.has("clientInfo")) {
            // Merged into the shared instance, so fields this message leaves out keep their
            // earlier values.
            ClientInfo clientInfo = ClientInfo.getInstance();
            clientInfo.update(mGson.fromJson(msg.get("clientInfo"), ClientInfo.class));
            for (SystemEventListener listener : mSystemListeners) {
                // The client id is passed to listeners as its decimal string.
                listener.onSettingsChanged(Integer.toString(mOptions.getClientId()), mOptions.getClientName(), clientInfo);
            }
            for (AbstractCmClient client : mCmClients) {
                client.onConnectionClientInfoChange(clientInfo);
            }
        }
    }

    /** A media request for the briefing (535) or welcome (536) device. */
    private void playerCommand(JsonObject msg) {
        // devId, requestContext and devInst are read before anything is stored, so a missing one
        // leaves both maps unchanged.
        String devId = msg.get("devId").getAsString();
        String key = msg.get("requestContext").getAsString();
        // Stored before dispatch, so MediaManager can resolve the context with getDeviceTypeForKey
        // while it handles the request.
        mDeviceKeys.put(key, new String[]{devId, msg.get("devInst").getAsString()});
        // A newer context for the same devId becomes the latest; the older one can still be
        // resolved through mDeviceKeys.
        mLatestKeys.put(devId, key);
        Request request = mGson.fromJson(msg.get("request"), Request.class);
        // Any other devId is recorded but not dispatched.
        if (devId.equals("535")) {
            mMediaManager.handleSafetyBriefingCommand(key, request);
        } else if (devId.equals("536")) {
            mMediaManager.handleWelcomeBriefingCommand(key, request,
                    msg.has("enableExit") && msg.get("enableExit").getAsBoolean());
        }
    }

    public String getDeviceTypeForKey(String key) {
        // A null key or an unknown context gives null instead of throwing; element 0 holds devId
        // and element 1 holds devInst.
        String[] device = key == null ? null : mDeviceKeys.get(key);
        return device == null ? null : device[0];
    }

    public String getDeviceInstanceForKey(String key) {
        String[] device = key == null ? null : mDeviceKeys.get(key);
        return device == null ? null : device[1];
    }

    public String getDeviceKeyForType(String type) {
        return type == null ? null : mLatestKeys.get(type);
    }

    /** URL of the cabin server on the given port. */
    public String getServerUrl(int port) {
        String host = mHost != null ? mHost : VenueAppLibrary.getSharedPrefManager().getServerHost();
        return "http://" + host + ":" + port;
    }

    /** Reports control values of this client's devices to the server (SET) through the given bus. */
    public void setDevStatus(List<AppData> data, VenueMessageBus bus) {
        // Sends through the given bus, not through this instance.
        bus.sendCmd(CmdType.SET, data);
    }

    /** The cabin paused or resumed entertainment: told to the system listeners. */
    public void updateEntertainmentPause(String value) {
        for (SystemEventListener listener : mSystemListeners) {
            listener.onSystemMessage("entertainment_pause", value);
        }
    }

    public void subscribe(String devId, String devInst, ControlStatusCallback callback) {
        mSubscriptions.put(devId + "/" + devInst, callback);
        // The callback is stored before the command is sent, so a status that arrives right away
        // is routed. Subscribing the same devId/devInst again replaces the callback.
        sendCmd(CmdType.SUBSCRIBE, Collections.singletonList(new AppData(devId, devInst, null, null)));
    }

    private void sendCmd(CmdType cmd, List<AppData> data) {
        JsonObject body = new JsonObject();
        body.add("appHdr", mGson.toJsonTree(new AppHdr(cmd)));
        // Sent as a JSON array under appData; an empty list gives [].
        body.add("appData", mGson.toJsonTree(data.toArray(new AppData[0])));
        send("cmd", "cmd", body);
    }

    /**
     * Sends {"type": type, key: body} when linked; the line is written by the sender thread, the
     * JSON is made now (the caller may reuse its objects).
     */
    public void send(String type, String key, Object body) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", type);
        msg.add(key, mGson.toJsonTree(body));
        final String line = mGson.toJson(msg);
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                // Read once, because runLink may clear mWriter at any moment. PrintWriter does not
                // throw on a failed write; it sets its error flag instead.
                PrintWriter writer = mWriter;
                if (writer != null) {
                    writer.println(line);
                } else {
                    Timber.w("VenueMessageBus: not linked, dropped %s", line);
                }
            }
        });
    }
}
