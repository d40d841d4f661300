/*
 * Stand-in for the StandOut floating-window library (wei.mark.standout), which no registry serves:
 * written from the app's calls only. A service that shows the views a subclass attaches in
 * windows over other apps, through the WindowManager; show/closeAll reach it as service intents.
 */
package wei.mark.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {
    public static final int DEFAULT_ID = 0;

    private static final String ACTION_SHOW = "wei.mark.standout.SHOW";
    private static final String ACTION_CLOSE_ALL = "wei.mark.standout.CLOSE_ALL";
    /** Data for onReceiveData: extras id, requestCode, data (Bundle), fromCls (Class), fromId. */
    private static final String ACTION_SEND_DATA = "wei.mark.standout.SEND_DATA";

    private final HashMap<Integer, Window> mWindows = new HashMap<Integer, Window>();
    private WindowManager mWindowManager;

    /** Shows window id of the service cls, starting the service if needed. */
    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra("id", id));
    }

    /** Closes every window of the service cls. */
    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
    }

    /** Attaches the window's view to frame. */
    public abstract void createAndAttachView(int id, FrameLayout frame);

    /** Where the window goes and how big it is. */
    public abstract StandOutLayoutParams getParams(int id, Window window);

    public abstract String getAppName();

    public abstract int getAppIcon();

    /** StandOutFlags for the window. */
    public int getFlags(int id) {
        return 0;
    }

    /** Milliseconds a move of the window is animated for; 0 moves it at once. */
    public int getMoveAnimationDuration(int id) {
        return 0;
    }

    /** Return true to keep the window from showing. */
    public boolean onShow(int id, Window window) {
        return false;
    }

    /** Return true to keep the window from hiding. */
    public boolean onHide(int id, Window window) {
        return false;
    }

    /** Return true to keep the window open. */
    public boolean onClose(int id, Window window) {
        return false;
    }

    /** Return true to keep all windows open. */
    public boolean onCloseAll() {
        return false;
    }

    public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
    }

    /** The window was resized by the touch in event. */
    public void onResize(int id, Window window, View view, MotionEvent event) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = (intent == null) ? null : intent.getAction();
        if (ACTION_SHOW.equals(action)) {
            show(intent.getIntExtra("id", DEFAULT_ID));
        } else if (ACTION_CLOSE_ALL.equals(action)) {
            closeAll();
        } else if (ACTION_SEND_DATA.equals(action)) {
            onReceiveData(intent.getIntExtra("id", DEFAULT_ID), intent.getIntExtra("requestCode", 0),
                    intent.getBundleExtra("data"),
                    (Class<? extends StandOutWindow>) intent.getSerializableExtra("fromCls"),
                    intent.getIntExtra("fromId", DEFAULT_ID));
        }
        return START_NOT_STICKY;
    }

    public WindowManager getWindowManager() {
        return mWindowManager;
    }

    /** The open window id, or null. */
    public Window getWindow(int id) {
        return mWindows.get(id);
    }

    private void show(int id) {
        Window window = mWindows.get(id);
        boolean created = (window == null);
        if (created) {
            window = new Window(this, id);
            createAndAttachView(id, window);
        }
        if (onShow(id, window)) {
            return;
        }
        if (created) {
            StandOutLayoutParams params = getParams(id, window);
            if ((getFlags(id) & StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE) != 0) {
                params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            mWindowManager.addView(window, params);
            mWindows.put(id, window);
        }
        window.setVisibility(View.VISIBLE);
    }

    private void close(int id) {
        Window window = mWindows.get(id);
        if (window == null || onClose(id, window)) {
            return;
        }
        mWindowManager.removeView(window);
        mWindows.remove(id);
        if (mWindows.isEmpty()) {
            stopSelf();
        }
    }

    /** Closes every open window; with none open there is nothing to close. */
    public void closeAll() {
        if (mWindows.isEmpty() || onCloseAll()) {
            return;
        }
        for (int id : new ArrayList<Integer>(mWindows.keySet())) {
            close(id);
        }
    }

    /** A window's place and size on the screen: top-left at x, y; it floats over other apps. */
    public static class StandOutLayoutParams extends WindowManager.LayoutParams {
        public StandOutLayoutParams(int id, int w, int h, int x, int y) {
            super(w, h, TYPE_APPLICATION_OVERLAY, FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            gravity = Gravity.TOP | Gravity.LEFT;
            this.x = x;
            this.y = y;
        }
    }
}
