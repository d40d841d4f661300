/*
 * Coordinates venue media playback. Diagnostic, safety-briefing, welcome and image commands become
 * play, stop, pause, resume, show or hide calls. These either launch a player or image activity by
 * intent, or act on the player and view that get reported back through setPlayer and setView.
 * Player callbacks arrive through the IMediaPlayer.EventListener methods, which restore saved
 * sessions, record errors and publish status to the message bus through notifyPlayerStatus.
 * Welcome videos can be synchronized across devices: when a sync server instance is set, the video
 * loads paused, the server instance multicasts a play message after a delay, a receiver thread
 * waits for it, and a main-thread timer plays the video anyway if nothing arrives. Player and view
 * references are guarded by one lock, while the sync flags are shared by the main thread, the
 * receiver thread and the timers.
 */
package com.galtebex.venueapplibrary.avplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.avplayer.media.IMediaPlayer;
import com.galtebex.venueapplibrary.avplayer.media.IMediaPlayerView;
import com.galtebex.venueapplibrary.avplayer.message.DiagPlayerCommand;
import com.galtebex.venueapplibrary.avplayer.message.OperatorType;
import com.galtebex.venueapplibrary.avplayer.message.PlayerCurrStatus;
import com.galtebex.venueapplibrary.avplayer.message.Request;
import com.galtebex.venueapplibrary.callmap.CallMapManager;
import com.galtebex.venueapplibrary.common.VenueMessageBus;
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.core.util.NetUtils;
import com.galtebex.venueapplibrary.core.util.StringTool;
import com.galtebex.venueapplibrary.notificationmanager.AppNotificationManager;
import com.galtebex.venueapplibrary.welcome.WelcomeMediaManager;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * Venue Media Manager
 *
 * Handles media related operations for Briefing, Welcome and Map supported by diagnostics command and Media Player
 * launch and notification.
 */
public class MediaManager implements IMediaPlayer.EventListener {


        /**
         * Receiver thread for synced welcome playback; non-null only between
         * startMulticastReceiver and stopMulticastReceiver, and that null check stops a second
         * receiver from being started.
         */
        MulticastReceiver multicastReceiver;
    MulticastSender multicastSender;
    /**
     * Internal media player instance, set by the player through {@link #setPlayer(IMediaPlayer)}.
     */
    IMediaPlayer mInternalAvPlayer = null;

    /**
     * View of the active media player, set by the player through {@link #setView(IMediaPlayerView)}.
     * Null when no player view exists.
     */
    IMediaPlayerView mAvPlayerView = null;


    /**
     * Player status
     */
    PlayerCurrStatus mPlayerStat = new PlayerCurrStatus();
    /**
     * Status object used instead of mPlayerStat when the reporting player id is EXOPLAYER, both
     * for error messages and for the JSON sent by notifyPlayerStatus.
     */
    public PlayerCurrStatus mPlayerStatAudio = new PlayerCurrStatus();



    /**
     * Accessed through synchronized getter and setter that lock on this instance, not on the lock
     * object used for the player fields.
     */
    private volatile int mediaActivityCount = 0;

    /**
     * True while a welcome video is loaded or paused waiting for a sync play message.
     * playLoadedVideo and stopMulticastReceiver clear it. The receiver thread and the monitor
     * timer read it to decide whether to start playback.
     */
    private boolean isWelcomePausedForVideoSync = false;

    /**
     * Named values for the boolean and timeout arguments of play and the image methods;
     * TIMEOUT_INFINITE selects the full-screen image activity instead of a timed notification.
     */
    final static public boolean OVERRIDE = true;
    public final static boolean LOOP = true;
    public final static boolean ENABLE_CONTROLS = true;
    public final static boolean ENABLE_EXIT = true;
    public final static int TIMEOUT_INFINITE = -1;
    /**
     * Set when a welcome (device type 536) image is shown, and cleared when it is hidden.
     */
    private volatile boolean welcomeLogoMsgRequested = false;

    /**
     * Posts the delayed multicast play message on the main thread. It is kept apart from
     * monitorHandler so that clearing one kind of pending task leaves the other intact.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs the fallback timer that plays a paused welcome video when no sync message arrived.
     */
    private Handler monitorHandler = new Handler(Looper.getMainLooper());
    /**
     * Built in the constructor as LRU type, a dot and strap id; compared with welcomeSyncServer to
     * decide whether this instance is the one that sends sync messages.
     */
    private String lruInstanceName = "";
    /**
     * Empty means unsynchronized welcome playback; otherwise it holds the instance name of the
     * sync server, as set by serverLRUChanged.
     */
    private String welcomeSyncServer = "";
    /**
     * Set by stop when a device type 535 context is stopped while a session is saved;
     * onPlaybackStateChanged consumes it to restore that session once playback ends.
     */
    private volatile boolean briefingDeactivated = false;

    public synchronized int getMediaActivityCount() {
        return mediaActivityCount;
    }

    public synchronized void setMediaActivityCount(int mediaActivityCount) {
        this.mediaActivityCount = mediaActivityCount;
    }

    VenueMessageBus mMessageBus;

    private final CallMapManager mCallMapManager;

    /**
     * Resolves lruInstanceName once from the venue context, so a later change of LRU info is not
     * reflected in sync-server comparisons.
     */
    public MediaManager(VenueMessageBus msgBus) {

        mMessageBus = msgBus;
        mCallMapManager = CallMapManager.getInstance();
        lruInstanceName = VenueContext.getInstance().getLruInfo().getLruType()+"."+ VenueContext.getInstance().getLruInfo().getLruStrapId();

    }
    /**
     * Updated only in notifyPlayerStatus for device type 536, from the reported state's
     * in-progress flag.
     */
    private boolean isWelcomeInProgress;


    /**
     * Set when a briefing ends and a saved session is restored paused; resumeWelcome then delays
     * the multicast play by 3000 ms instead of 0, and clears the flag.
     */
    private boolean isSavedSessionRestored = false;
    /**
     * Guards mInternalAvPlayer and mAvPlayerView writes and the compound checks made on them.
     */
    private final Object lock = new Object();

    /**
     * Starts playing media for the given request context. An active session of a different context
     * is saved first when requested; the active player is then released and the player activity launched.
     */
    public int play(String requestContext, String mediaUri, boolean loop, boolean enableControls, boolean enableExit,
                    boolean saveSessionIfDifferent, boolean playVideoWhenReady) {

        // Under the lock, an existing player is released and reset before the new activity starts.
        // If the request asks for it and the context differs, the session is saved first, so it
        // can later be restored from onPlaybackStateChanged when playback ends. A repeat play for
        // the same context just discards the old playback.
        synchronized (lock) {
            if (mInternalAvPlayer != null) {
                String activeRequestContext = mInternalAvPlayer.getSessionInfo().requestContext;

                boolean isDifferentContext = true;

                if (activeRequestContext != null && activeRequestContext.equalsIgnoreCase(requestContext)) {
                    Timber.w("Already %s is in progress. Another play for same type received, cancelling previous one.",
                            requestContext);
                    isDifferentContext = false;
                }

                if (saveSessionIfDifferent && isDifferentContext) {
                    Timber.w("Already %s is in progress. Another play for different type received, saving previous one.",
                            requestContext);
                    mInternalAvPlayer.saveSession();
                }

                mInternalAvPlayer.releasePlayer();
                // Resets the released player to autoplay with no resume position, so the next
                // media starts from the beginning.
                mInternalAvPlayer.setPlayWhenReady(true);
                mInternalAvPlayer.clearResumePosition();
            }
        }

        // The intent is built and sent outside the lock; the launched activity is expected to
        // report its player and view back through setPlayer and setView. Always returns 0,
        // whatever happens.
        Intent intent = new Intent();
        intent.setClassName("com.dassault.falconcabin", "com.galtebex.falconcabin.avplayer.media.MediaPlayerActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The request context tells which request the player is running for.
		intent.putExtra("request_context", requestContext);
        // Extra params that this player can handle.
		intent.putExtra("loop", loop);
		// play_video_when_ready is false for synced welcome playback, so the video loads paused
		// and waits for playLoadedVideo.
		intent.putExtra("enable_controls", enableControls);
		intent.putExtra("enable_exit", enableExit);
		intent.putExtra("prefer_extension_decoders", false);
		intent.putExtra("play_video_when_ready", playVideoWhenReady);
        intent.setData(Uri.parse(mediaUri));
        intent.setAction("com.galtebex.venue.avplayer.action.VIEW");

        VenueAppLibrary.getApp().startActivity(intent);

        Timber.w("Requested to start playing: %s", requestContext);

        return 0;
    }

    public int stop(String requestContext) {

        // Returns 0 in every branch; the result carries no success information.
        synchronized (lock) {
            // If no player view exists, there is nothing to do.
            if (mAvPlayerView == null) {
                Timber.e("%s - Player view does not exist. Ignoring stop request.", requestContext);
                return 0;
            }

            // If a request to stop comes when an internal player instance exists and it's for the same
            // context as the one in current play request, exit player, else ignore.

            if (mInternalAvPlayer != null) {
                String activeRequestContext = mInternalAvPlayer.getSessionInfo().requestContext;
                Timber.w("Currently active context is %s. Requested context is %s.", activeRequestContext, requestContext);

                // A null active context is treated as matching, so any stop request ends a player
                // whose context is unknown.
                if (activeRequestContext == null || activeRequestContext.equalsIgnoreCase(requestContext)) {
                    // With a saved session, the view is only stopped, not exited, so the player
                    // survives; for device type 535 the deactivated flag tells
                    // onPlaybackStateChanged to restore the saved session when it sees
                    // STATE_ENDED.
                    if (mInternalAvPlayer.hasSavedSession()) {
                        Timber.i("Currently active context %s is stopped. Overridden video will resume onChange call.", activeRequestContext);
                        String lruType = mMessageBus.getDeviceTypeForKey(activeRequestContext);
                        if (lruType != null && lruType.equalsIgnoreCase("535")){
                            setBriefingDeactivated(true);
                        }

                        mAvPlayerView.stop();

                    } else {
                        Timber.w("Currently active context is %s. Requested context is %s. Exiting view.", activeRequestContext, requestContext);
                        // Without a saved session, the player is cleared and, for device type 535,
                        // a stopped status is sent with ignorePlayerStatus true, so only the
                        // in-progress value is published.
                        mInternalAvPlayer.clearSavedSession();
                        String lruType = mMessageBus.getDeviceTypeForKey(requestContext);
                        if (lruType != null && lruType.equalsIgnoreCase("535")){
                            notifyPlayerStatus(BRIEFING_PLAYER,IMediaPlayer.PlayerState.STATE_STOPPED, requestContext,true);
                        }
						// The fixed class name must end with the player id, so an id of
						// "MediaPlayerActivity" or the full class name matches while an image
						// activity id does not; only then is the view exited.
						if ((mAvPlayerView != null) && ("com.galtebex.falconcabin.avplayer.media.MediaPlayerActivity".endsWith(mAvPlayerView.getPlayerId()))) {
                            mAvPlayerView.exit();
                        }
                    }
                } else {
                    Timber.w("Currently active context is %s. Request received to stop %s. Assuming it is already stopped.",
                             activeRequestContext, requestContext);
                }
            }

            return 0;
        }
    }

    public int pause(String requestContext) {

        // The view field is read once into a local so a concurrent setView cannot turn it null
        // between the check and the call; the request context is used only for logging.
        IMediaPlayerView view = mAvPlayerView;
        if (view == null) {
            Timber.e("%s - Player view does not exist. Ignoring pause request.", requestContext);
            return 0;
        }

        view.pause();
        return 0;
    }

    public int resume(String requestContext) {

        IMediaPlayerView view = mAvPlayerView;
        if (view == null) {
            Timber.e("%s Player view does not exist. Ignoring resume request.", requestContext);
            return 0;
        }

        Timber.i("Resume was requested for %s", requestContext);
        view.play();
        return 0;
    }
    /**
     * Starts a loaded, paused video and ends the sync wait: it clears the paused-for-sync flag and
     * cancels the fallback timer. It is called from the receiver thread, the timer,
     * serverLRUChanged and the receiver's setup failure path.
     */
    public int playLoadedVideo() {

        IMediaPlayerView view = mAvPlayerView;
        if (view == null) {
            Timber.i("Player view does not exist. Ignoring play  request.");
            return 0;
        }
        if (isWelcomePausedForVideoSync ) {
            isWelcomePausedForVideoSync=false;
        }
        view.play();
        stopMonitorThread();
        return 0;
    }

    private int launchImageActivity(String requestContext, String mediaUri, boolean enableExit,int timeout) {
        // A finite timeout shows the image as a notification that expires after that timeout;
        // TIMEOUT_INFINITE (-1) launches the full-screen image activity with the timeout passed as
        // exit_timeout.
        if (timeout != TIMEOUT_INFINITE) {
            AppNotificationManager.getInstance().showImageNotification(mediaUri, timeout);
        } else {
            Intent intent = new Intent();
            intent.setClassName("com.dassault.falconcabin", "com.galtebex.falconcabin.avplayer.media.FullscreenImageActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("request_context", requestContext);
            intent.putExtra("enable_exit", enableExit);
            intent.putExtra("exit_timeout", timeout);
            intent.setData(Uri.parse(mediaUri));
            intent.setAction("com.galtebex.venue.avplayer.action.VIEW");
            VenueAppLibrary.getApp().startActivity(intent);
        }
        return 0;
    }

    public void showImage(String requestContext, String mediaUri, boolean enableExit, int timeout) {

        String lruType = mMessageBus.getDeviceTypeForKey(requestContext);
        // For device type 536 the image is shown only while the welcome status reported by
        // WelcomeMediaManager is not the stopped message; otherwise the request is silently
        // dropped.
        if(lruType != null && lruType.equalsIgnoreCase("536"))
        {
            if(!WelcomeMediaManager.getInstance().getWelcomeStatus().equalsIgnoreCase(IMediaPlayer.PlayerState.STATE_STOPPED.getMessage()))
            {
                welcomeLogoMsgRequested=true;
                launchImageActivity(requestContext, mediaUri, enableExit, timeout);

            }
        } else {

            launchImageActivity(requestContext, mediaUri, enableExit, timeout);
        }
    }

    public int hideImage(String requestContext) {
        IMediaPlayerView view = mAvPlayerView;
        if (view == null) {
            Timber.e("%s - Player view does not exist. Ignoring stop request.", requestContext);
            return 0;
        }
        view.exit();
        // Hiding works through the current player view, so it needs a registered view; the logo
        // flag is reset only for device type 536.
        String lruType = mMessageBus.getDeviceTypeForKey(requestContext);
        if(lruType != null && lruType.equalsIgnoreCase("536"))
            welcomeLogoMsgRequested=false;

        return 0;
    }

    public String getServerPath(String url) {
        // Each path method prefixes the given relative path with the content-server URL from the
        // message bus, or with nothing when there is no bus, e.g. "a.mp4" becomes the server URL
        // followed by "a.mp4".
        String file = (mMessageBus != null) ? mMessageBus.getServerUrl(ServerInfo.ServerPort.CONTENT.getValue()) : "";
        return file + url;
    }

    public String getServerBriefingPath(String url) {
        String file = (mMessageBus != null) ? mMessageBus.getServerUrl(ServerInfo.ServerPort.CONTENT.getValue()) : "";
        return file + url;
    }

    public String getServerWelcomePath(String url) {
        String file = (mMessageBus != null) ? mMessageBus.getServerUrl(ServerInfo.ServerPort.CONTENT.getValue()) : "";
        return file + url;
    }

    /**
     * Only PLAY and STOP (case-insensitive) act. PLAY passes the command's override flag as
     * saveSessionIfDifferent and always plays when ready. Any other non-empty command is ignored
     * but still returns true.
     */
    public boolean handlePlayerCommand(DiagPlayerCommand mPlayerCmd) {

        if ((mPlayerCmd == null) || (mPlayerCmd.getCommand() == null) || mPlayerCmd.getCommand().isEmpty()) {
            Timber.d("Invalid command ");
            return false;
        }

        if (mPlayerCmd.getCommand().equalsIgnoreCase("PLAY")) {
            String file = mPlayerCmd.getPath();
            Timber.d("Requesting to play Media - %s", file);
            play(mPlayerCmd.getRequestContext(), file, mPlayerCmd.isLoop(), mPlayerCmd.isEnableControls(),
                    mPlayerCmd.isEnableExit(), mPlayerCmd.isOverride(), true);
        } else if (mPlayerCmd.getCommand().equalsIgnoreCase("STOP")) {
            stop(mPlayerCmd.getRequestContext());
        }

        return true;
    }

    public boolean handleSafetyBriefingCommand(String requestContext, Request req) {


        if (req == null) {
            Timber.e("handleSafetyBriefingCommand: Invalid PlayerCmd format");
            return false;
        }

        if (req.getOperator() == OperatorType.play) {

            if ((req.getParam() == null) || (req.getParam().length == 0)) {
                Timber.e("handleSafetyBriefingCommand: Invalid PlayerCmd format for play. Uri param missing.");
                return false;
            }
            // Starting a briefing cancels any pending welcome sync send and any fallback timer, so
            // they cannot start the welcome video over the briefing.
            handler.removeCallbacksAndMessages(null);
            monitorHandler.removeCallbacksAndMessages(null);
            String file = req.getParam()[0];
            file = getServerBriefingPath(file);
            // The status response records the raw parameter, not the full server URL.
            mPlayerStat.setResponse(requestContext, req.getParam()[0]);
            Timber.i("handleSafetyBriefingCommand: Requesting to play Media - %s", file);

            // HTTP URLs are checked for existence before launching; a missing URL returns false
            // without touching the current player.
            if(file.startsWith("http") && !NetUtils.httpUrlExists(file)){
                Timber.e("handleSafetyBriefingCommand: Could not access URL %s", file);
                return false;
            }


            // saveSessionIfDifferent is true, so a running welcome session is saved and can be
            // restored after the briefing ends.
            play(requestContext, file, false, false, false, true, true);
        } else if (req.getOperator() == OperatorType.stop) {
            Timber.i("handleSafetyBriefingCommand: Requesting to stop Media");
            mPlayerStat.setResponse(requestContext);
            stop(requestContext);
        } else if (req.getOperator() == OperatorType.pause) {
            Timber.i("handleSafetyBriefingCommand: Requesting to pause Media");
            pause(requestContext);
        } else if (req.getOperator() == OperatorType.resume) {
            Timber.i("handleSafetyBriefingCommand: Requesting to resume Media");
            resume(requestContext);
        }

        return true;
    }

    public boolean handleWelcomeBriefingCommand(String requestContext, Request req, boolean enableExit) {

        if (req == null) {
            Timber.e("handleWelcomeBriefingCommand: Invalid PlayerCmd format");
            return false;
        }

        if (req.getOperator() == OperatorType.play) {

            if ((req.getParam() == null) || (req.getParam().length == 0)) {
                Timber.e("handleWelcomeBriefingCommand: Invalid PlayerCmd format for play. Uri param missing.");
                return false;
            }

            // A welcome video is refused while the call map is visible, and the method returns
            // false.
            if (mCallMapManager.isVisible()) {
                return false;
            }



            String file = req.getParam()[0];

            file = getServerWelcomePath(file);
            mPlayerStat.setResponse(requestContext, req.getParam()[0]);
            Timber.d("handleWelcomeBriefingCommand: Requesting to play Media - %s", file);
            // An empty welcomeSyncServer means unsynchronized playback that starts immediately.
            if(welcomeSyncServer.equalsIgnoreCase("")) {
                play(requestContext, file, false, false, enableExit, false, true);
            }
            else
            {
                // Synced playback: load paused and start when the sync server's play message arrives
                play(requestContext, file, false, false, enableExit, false, false);
                isWelcomePausedForVideoSync=true;
                startMulticastReceiver();
                // Only the sync-server instance sends the play message, 2000 ms later; every
                // instance also arms a 3000 ms fallback that plays the video if it is still
                // waiting.
                if(welcomeSyncServer.equalsIgnoreCase(lruInstanceName)) {
                    sendDelayedMulticastPlayMsg(2000);
                }
                startMonitorThread(3000);
            }
        } else if (req.getOperator() == OperatorType.stop) {
            mPlayerStat.setResponse(requestContext);
            Timber.d("handleWelcomeBriefingCommand: Requesting to stop Media");
            // Stopping the receiver first clears the sync flags and the fallback timer, so nothing
            // restarts the video after it is stopped.
            stopMulticastReceiver();
            stop(requestContext);
        } else if (req.getOperator() == OperatorType.pause) {
            Timber.d("handleWelcomeBriefingCommand: Requesting to pause Media");
            pauseWelcome();
        } else if (req.getOperator() == OperatorType.resume) {
            Timber.d("handleWelcomeBriefingCommand: Requesting to resume Media");
            resumeWelcome(requestContext);
        }

        return true;
    }

    private static final String EXOPLAYER = "ExoPlayer";
    private static final String BRIEFING_PLAYER = "BriefingPlayer";

    /**
     * The fallback timer is cancelled first so it cannot restart playback. Unsynced playback
     * pauses locally. The sync server multicasts "pause"; other sync instances do nothing here.
     * The flag is set in every branch, so a later play message or timer restarts the video.
     */
    private void pauseWelcome(){
        stopMonitorThread();
        if(welcomeSyncServer.equals("")) {
            pause("Welcome");
        }
        else if (welcomeSyncServer.equalsIgnoreCase(lruInstanceName)) {
            sendMulticastMessage("pause");
        }
        isWelcomePausedForVideoSync = true;
    }

    /**
     * Unsynced playback resumes directly. The sync server sends the play message after 3000 ms
     * when a saved session was just restored, otherwise at once. Every path arms a 4000 ms
     * fallback, which acts only if the paused-for-sync flag is still set.
     */
    private void resumeWelcome(String requestContext){
        if(welcomeSyncServer.equals("")) {
        resume(requestContext);
        }
        else if (welcomeSyncServer.equalsIgnoreCase(lruInstanceName)){

            if(isSavedSessionRestored){
                sendDelayedMulticastPlayMsg(3000);
            }
            else {
                sendDelayedMulticastPlayMsg(0);
            }
        }
        startMonitorThread(4000);
        isSavedSessionRestored=false;
    }

    public boolean handleImageCommand(String requestContext, String file, String path, boolean enableExit) {

        if (file == null) {
            Timber.e("handleImageCommand: Invalid fileName");
            return false;
        }

        // The file argument is "name" or "name,timeout". For example, "logo.png,5000" gives a 5000
        // timeout and a notification, while "logo.png" keeps TIMEOUT_INFINITE. An empty string or
        // "," leaves the name empty, which means hide.
        String mediaFile = "";
        int timeout = TIMEOUT_INFINITE;
        String files[] = file.split(",");

        if (files.length > 0) {
            mediaFile = files[0];
            if ((files.length > 1) && (!StringTool.isEmpty(files[1]))) {
                // A second field is parsed with -1 as the default, which equals TIMEOUT_INFINITE.
                timeout = (int) StringTool.toLong(files[1], -1);
            }
        }

        // Only showing is blocked by a visible call map; a hide request still goes through.
        if (!StringTool.isEmpty(mediaFile) && mCallMapManager.isVisible()) {
            return false;
        }

        // The whole comma-separated argument, timeout included, is recorded as the status
        // response.
        mPlayerStat.setResponse(requestContext, file);

        if (StringTool.isEmpty(mediaFile)) {
            Timber.d("handleImageCommand: Requesting to hide Media");
            hideImage(requestContext);
        } else {
            // The path is concatenated directly before the name, so it must carry any needed
            // trailing separator.
            String uri = path + mediaFile;

            Timber.d("handleImageCommand: Requesting to show Media - %s", uri);
            showImage(requestContext, uri, enableExit, timeout);
        }
        return true;
    }

    public synchronized boolean isWelcomeLogoMsgRequested() {
        return welcomeLogoMsgRequested;
    }

    public IMediaPlayer getInternalAvPlayer() {
        synchronized (lock) {
          return mInternalAvPlayer;
        }
    }


    public void setBriefingDeactivated(boolean briefingDeactivated) {
        this.briefingDeactivated = briefingDeactivated;
    }

    @Override
    public void setPlayer(IMediaPlayer player) {

        // The player assigns itself here; the reference is later read under the same lock by play,
        // stop and the callbacks.
        synchronized (lock) {
            mInternalAvPlayer = player;
        }
    }

    @Override
    public void setView(IMediaPlayerView playerView) {
        synchronized(lock) {
            mAvPlayerView = playerView;
        }
    }

    @Override
    public IMediaPlayerView getView() {
        return mAvPlayerView;
    }

    @Override
    public void onPositionDiscontinuity(final int windowIndex, final String requestContext) {

        // A synced welcome video moved on: pause it and wait for the sync server's play message.
        String lruType = mMessageBus.getDeviceTypeForKey(requestContext);
        if (lruType !=null && lruType.equals("536") && windowIndex == 0 && !welcomeSyncServer.equals("")) {
            pause(requestContext);
            isWelcomePausedForVideoSync = true;
            if(welcomeSyncServer.equalsIgnoreCase(lruInstanceName)) {
                sendDelayedMulticastPlayMsg(1000);
            }
            startMonitorThread(2000);
        }
    }

    @Override
    public void onPlaybackStateChanged(String playerId, final IMediaPlayer.PlayerState playbackState, final String requestContext) {
        Timber.d("onPlaybackStateChanged: %s  ; Request context  = %s", playbackState, requestContext);

        // Not notified when a saved session is restored instead
        boolean shouldNotify = true;

        if (playbackState == IMediaPlayer.PlayerState.STATE_ENDED) {
            synchronized (lock) {
                // Playback that ended while a session was saved restores that session. If the
                // active context is device type 535, the restore happens only after stop has set
                // briefingDeactivated, and the restored media is paused and marked so
                // resumeWelcome delays its sync play. Any other context restores at once.
                if (mInternalAvPlayer != null && mInternalAvPlayer.hasSavedSession()) {
                    String activeReqCtx = mInternalAvPlayer.getSessionInfo().requestContext;
                    String lruType = mMessageBus.getDeviceTypeForKey(activeReqCtx);
                    if(lruType != null && lruType.equalsIgnoreCase("535")) {
                        if (briefingDeactivated) {
                            setBriefingDeactivated(false);
                            Timber.i("Restoring previous media session.");
                            mInternalAvPlayer.restoreSession();
                            pause("");
                            isSavedSessionRestored=true;
                            shouldNotify = false;
                        }
                    }

                    else {
                        mInternalAvPlayer.restoreSession();
                        shouldNotify = false;
                    }

                } else if ((mAvPlayerView != null) && ("com.galtebex.falconcabin.avplayer.media.MediaPlayerActivity".endsWith(mAvPlayerView.getPlayerId()))) {
                    mAvPlayerView.exit();
                }
            }
        } else if (playbackState==IMediaPlayer.PlayerState.STATE_PLAYING){
            Timber.d("onPlaybackStateChanged: %s",playbackState);
            // Playing state records a fixed play message in the video status before it is
            // published.
            mPlayerStat.setPlayMessage("PlaybackStateChanged");
        }

        if (shouldNotify) {
            notifyPlayerStatus(playerId, playbackState,requestContext,false);
        }
    }

    @Override
    public void onPlaybackError(String playerId,final int errorCode, final String errorType, final String errorDescription, final String requestContext) {

        Timber.w("onPlayerError: Code: %s Data: %s Message: %s", errorCode, errorType, errorDescription);
        // Errors are handled only for device type 536; other contexts are just logged.
        String lruType = mMessageBus.getDeviceTypeForKey(requestContext);
        if(lruType != null && lruType.equalsIgnoreCase("536")) {

            String errMsg = errorDescription;
            // -1007 keeps the player's own description, -1002 becomes "FILE NOT FOUND", and any
            // other code becomes "FILE IS CORRUPTED"; e.g. code -1002 yields "ERROR CODE-1002:FILE
            // NOT FOUND".
            if (errorCode != -1007) {
                if (errorCode == -1002)
                    errMsg = "FILE NOT FOUND";
                else
                    errMsg = "FILE IS CORRUPTED";
            }
            if(playerId==EXOPLAYER) {
                mPlayerStatAudio.setPlayMessage("ERROR CODE" + errorCode + ":" + errMsg);
            }
            else {
                mPlayerStat.setPlayMessage("ERROR CODE" + errorCode + ":" + errMsg);
            }

            // After an error the saved session is dropped so nothing is restored, and the view is
            // closed.
            synchronized (lock) {

                if (mInternalAvPlayer != null) {
                    mInternalAvPlayer.clearSavedSession();
                }

                if (mAvPlayerView != null) {
                    mAvPlayerView.exit();
                }
            }
            // ignorePlayerStatus true on this device type also stops the multicast receiver and
            // clears the sync state.
            notifyPlayerStatus(playerId, IMediaPlayer.PlayerState.STATE_STOPPED, requestContext,true);
        }
    }

    public void stopWelcome(){

        // The foreground activity name decides how to stop the welcome: an image activity is
        // hidden, a video activity is stopped, and anything else leaves all as is apart from the
        // status response reset.
        String top = VenueAppLibrary.getApp().getAppLifeCycleMonitor().getActiveActivity();
        // The request context is looked up from the device type 536 rather than passed in.
        String requestContext = mMessageBus.getDeviceKeyForType("536");
        mPlayerStat.setResponse(requestContext);

        if (top.endsWith("com.galtebex.falconcabin.avplayer.media.FullscreenImageActivity")) {

            hideImage(requestContext);

            notifyPlayerStatus("com.galtebex.falconcabin.avplayer.media.FullscreenImageActivity",IMediaPlayer.PlayerState.STATE_STOPPED, requestContext,true);

        } else if (top.endsWith("com.galtebex.falconcabin.avplayer.media.MediaPlayerActivity")) {

            stop(requestContext);

            notifyPlayerStatus("com.galtebex.falconcabin.avplayer.media.MediaPlayerActivity",IMediaPlayer.PlayerState.STATE_STOPPED, requestContext,true);

        }

    }



    @Override
    public void onUserExit(String playerId,final String requestContext) {
        Timber.i("onUserExit ");

        // A user exit is always reported as stopped with ignorePlayerStatus true.
        notifyPlayerStatus(playerId,IMediaPlayer.PlayerState.STATE_STOPPED, requestContext,true);

    }

    public boolean isWelcomeInProgress() {
        return isWelcomeInProgress;
    }

    /**
     * Reused buffer cleared at the start of each notifyPlayerStatus call, so its contents are
     * valid only during that call.
     */
    private ArrayList<AppData> playerStatusAppDataList = new ArrayList<>();

    /**
     * Serializes the relevant status object to JSON with the bus's Gson after stamping its id and
     * play mode. It then builds AppData entries for the context's device type and instance and
     * hands them to the bus. Nothing is sent when the type or instance can't be resolved, or when
     * the type is neither 535 nor 536.
     */
    public void notifyPlayerStatus(String playerId,final IMediaPlayer.PlayerState state, final String requestContext, boolean ignorePlayerStatus) {

        playerStatusAppDataList.clear();
        String status = "";

        if(playerId==EXOPLAYER){
            mPlayerStatAudio.setId();
            mPlayerStatAudio.setPlayMode(state.getMessage());
            status = mMessageBus.getGson().toJson(mPlayerStatAudio);
        }
        else {
            mPlayerStat.setId();
            mPlayerStat.setPlayMode(state.getMessage());
            status = mMessageBus.getGson().toJson(mPlayerStat);
        }

        String lruType = mMessageBus.getDeviceTypeForKey(requestContext);
        String lruInstance = mMessageBus.getDeviceInstanceForKey(requestContext);

        if ( (lruType != null) && (lruInstance != null) ){
            if(lruType.equalsIgnoreCase("535")) {

                // For device type 535 an image activity id sends nothing. Otherwise the JSON
                // status goes under key "2", unless ignorePlayerStatus is set, and the in-progress
                // flag always goes under key "3".
                if(playerId.equalsIgnoreCase("FullscreenImageActivity")) {
                    Timber.d("notifyPlayerStatus:playerId %s", playerId);
                } else {
                    Timber.i("Briefing playerStatus sent.");
                    if (!ignorePlayerStatus) {
                        playerStatusAppDataList.add(new AppData(lruType, lruInstance, "2", status));
                    }
                    playerStatusAppDataList.add(new AppData(lruType, lruInstance, "3", Boolean.toString(state.isInProgress())));
                }

            }
            else if (lruType.equalsIgnoreCase("536"))
            {
                // For device type 536 both status and in-progress are always sent. A final-stop
                // notification, marked by ignorePlayerStatus, also tears down sync. The state
                // message is added under key "8" unless it is the STATE_NONE message.
                isWelcomeInProgress=state.isInProgress();
                playerStatusAppDataList.add(new AppData(lruType,lruInstance,"2",status));
                playerStatusAppDataList.add(new AppData(lruType,lruInstance,"3",Boolean.toString(state.isInProgress())));
                if(ignorePlayerStatus){
                    stopMulticastReceiver();
                }

                if (!(state.getMessage().equalsIgnoreCase(IMediaPlayer.PlayerState.STATE_NONE.getMessage()))) {
                    playerStatusAppDataList.add(new AppData(lruType,lruInstance,"8",state.getMessage()));
                }
            }
            // This is reached for resolved types other than 535 and 536 too, and then sends an
            // empty list.
            mMessageBus.setDevStatus(playerStatusAppDataList,mMessageBus);
        }

    }

    /**
     * Records the new sync server. If a video is already waiting and this instance became the
     * server, it sends play in 1000 ms; if sync was switched off, the waiting video plays at once.
     * No new fallback timer is armed here.
     */
    public void serverLRUChanged(String lruInstance) {
        welcomeSyncServer = lruInstance;
        if (isWelcomePausedForVideoSync && lruInstance.equalsIgnoreCase(this.lruInstanceName)) {
            Timber.i("server changed starting delay ");
            sendDelayedMulticastPlayMsg(1000);
        }
        else if(isWelcomePausedForVideoSync && welcomeSyncServer.equalsIgnoreCase("")){
            playLoadedVideo();
        }
    }

    private void sendDelayedMulticastPlayMsg(long mtime){
        // Pending sends are removed first, so only the most recent scheduled play message goes
        // out.
        handler.removeCallbacksAndMessages(null);
        Timber.d("sendDelayedMulticastPlayMsg() Registring for postdelay event , wait time =   "+mtime);
        handler.postDelayed(new Runnable() {
            public void run() {
                Timber.d("sendDelayedMulticastPlayMsg(): Sending delayed Multicast message ");
                // Each send runs on a new thread. The field keeps only the latest sender.
                multicastSender=new MulticastSender();
                multicastSender.setMessage("playVideo");
                multicastSender.start();
                    }
                }, mtime);
    }
    /**
     * Sends at once on a new thread without keeping a reference.
     */
    private void sendMulticastMessage(String msg){
        MulticastSender multicastSender = new MulticastSender();
        multicastSender.setMessage(msg);
        multicastSender.start();
    }
    /**
     * Clearing the running flag before closing the socket makes the receive call fail, so the
     * thread sees the flag off and leaves its loop. The sync flags and the fallback timer are
     * reset in the same step.
     */
    private void stopMulticastReceiver(){
        if(multicastReceiver!=null){
            multicastReceiver.setRunning(false);
            multicastReceiver.closeSocket();
            multicastReceiver=null;
        }
        isSavedSessionRestored=false;
        isWelcomePausedForVideoSync = false;
        stopMonitorThread();
    }
    private void startMulticastReceiver(){
        if(multicastReceiver==null) {
            multicastReceiver = new MulticastReceiver();
            multicastReceiver.setRunning(true);
            multicastReceiver.start();
        }
    }

    // Fallback: plays the loaded video if no sync message arrived in time
    private void startMonitorThread(long mtime){

        monitorHandler.postDelayed(new Runnable() {
            public void run() {
                Timber.d("startMonitorThread(): Timer expired");
                if(isWelcomePausedForVideoSync){
                    playLoadedVideo();
                }
            }
        }, mtime);
    }
    private void stopMonitorThread(){
        monitorHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Joins the fixed multicast group and port and reacts to text messages until stopped.
     * "playVideo" (any case) starts the waiting video. Any message containing the lowercase
     * "pause" pauses the welcome. Both are called from this thread, not the main thread.
     */
    private class MulticastReceiver extends Thread{
        MulticastSocket socket;
        boolean isRunning=false;
        public void setRunning(boolean val){
            isRunning=val;
        }
        /**
         * Datagrams longer than 256 bytes are truncated to the buffer, so messages must fit.
         */
        byte[] msgBuffer = new byte[256];
        String msg="";
        public void run() {
            try {
                socket = new MulticastSocket(7232);
                InetAddress group = InetAddress.getByName("239.1.1.33");
                socket.joinGroup(group);
                DatagramPacket packet;
                while (isRunning) {
                    try{
                        packet = new DatagramPacket(msgBuffer, msgBuffer.length );
                        socket.receive(packet);
                        msg = new String(packet.getData(), 0, packet.getLength());

                        if(msg.equalsIgnoreCase("playVideo")){
                            Timber.i("Multicast Receiver : received play Command");
                            if(isWelcomePausedForVideoSync) {
                                playLoadedVideo();
                            }
                        }
                        else if(msg.contains("pause")){
                                Timber.i("Multicast Receiver : received pause command");
                                pause("Welcome");
                        }
                    }
                    catch(SocketException ex){
                        if(isRunning) {
                            Timber.e("Exception occurred while waiting for multicast message " + ex);
                        }
                    }
                }
                closeSocket();
            } catch (Exception e) {
                Timber.e("Exception occurred while creating multicast message " + e);
                playLoadedVideo();
            }
        }
        public void closeSocket() {
            if(socket != null && !socket.isClosed()) {
                socket.close();
            }
        }
    }
    /**
     * One-shot thread: it opens a socket on the same port, joins the group, sends the message once
     * to the group and closes the socket in every case. The text is encoded with the platform
     * default charset.
     */
    private class MulticastSender extends Thread{

        String message="";

        public void setMessage(String msg){
            message=msg;
        }
        public void run() {
            MulticastSocket socket = null;
            try {
                InetAddress group = InetAddress.getByName("239.1.1.33");
                socket = new MulticastSocket(7232);
                socket.joinGroup(group);
                byte[] buffer = message.getBytes();
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length, group, 7232);
                socket.send(packet);
            } catch (Exception e) {
                Timber.e("Exception while sending multicastmessage" + e);
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
        }
    }
}
