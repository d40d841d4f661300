/*
 * Shows a ticker bar that pages through flight-data info items and ads, switching between pooled
 * item views by cross-fade or direct swap. Items come either from the configured list read in init
 * or, when none is configured, from scripted autoplay states passed to changeTickerState. A
 * Handler loop started by startTicker picks the next view on each tick, ad or info group, and
 * calls advance. advance goes through update and getNewItems to fetch strings from NativeInterface
 * and put them on that view. Between ticks, periodic flight-data notifications re-read the page on
 * screen without moving on. The current and next view references, the pool indices and
 * nextOnScreenIdx are shared by all these paths, and the animating flag holds off page changes
 * while a fade runs.
 */
package com.galtebex.asxi.airshowlib.ui.ticker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FDNotifyTypes;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataListener;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.states.TickerState;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

public class TickerView extends RelativeLayout implements TickerViewInterface, FlightDataListener
{
    private static final String TAG = "TickerView";

    /**
     * Static, so getTickerHeight can report the height set on any instance without a reference to
     * it.
     */
    private static int mTickerHeight;
    /**
     * View shown now; update and fade replace it with nextTickerGroupView, which startTicker and
     * changeTickerState take from the infoViews or adViews pools.
     */
    private TickerItemGroupBase currentTickerGroupView;
    private TickerItemGroupBase nextTickerGroupView;
    /**
     * Two info views used in turn: currentInfoViewIdx marks the one counted as on screen, and the
     * other, picked by XOR with 1, receives the next page.
     */
    private TickerItemGroupView[] infoViews;
    private TickerAdView[] adViews;
    private ImageView backgroundImg;
    private Handler tickerUpdateHandler;
    /**
     * Milliseconds between ticks; starts from the global ticker speed and is replaced by setSpeed
     * or by a scripted state's duration.
     */
    private int _tickerUpdateInterval = StateEngine.getTickerSpeedMs();
    private AdItem currentAd;
    private StateChangeListener.AutoplayTickerState currentAPTickerState;
    private boolean bReadyToSendAPTickerDone = false;
    private boolean animationEnabled = false;
    /**
     * True while the tick loop runs; startTicker uses it to refuse a second loop, and
     * onFlightDataNotify uses it to ignore updates after stop.
     */
    private boolean enabled = false;
    private boolean _isInteractive = true;
    private boolean paused = false;
    /**
     * Cleared by init when no item list is configured; from then on content comes from
     * changeTickerState.
     */
    private boolean bTickerNotScripted = true;
    /**
     * Records that _tickerUpdateInterval has already been halved for alternate units, so the tick
     * loop does not halve it again.
     */
    private boolean bIntervalCutInHalf = false;
    private static boolean m_tickerOnTopEnable;
    private static boolean m_tickerOnTopEnableChecked;
    private StateChangeListener.TickerPosition tickerPosition = StateChangeListener.TickerPosition.Top;

    // handles asynchronous interface to FD
    private Handler fdUpdateHandler = new Handler();
    /**
     * Info item IDs in display order; while null, getNewItems returns null and no info page is
     * shown.
     */
    private int[] tickerItemIds = null;
    /**
     * Index into tickerItemIds of the first item of the page on screen. A read in getNewItems
     * re-reads that page; only an advance moves it on to the next page.
     */
    private int nextOnScreenIdx = 0;
    private static final int NUM_TICKER_GROUPS = 2;
    private int currentInfoViewIdx = 0;
    private int currentAdViewIdx = 0;
    /**
     * Which units the info items use; advance flips it in overhead autoplay with alternate units.
     */
    private boolean showDefaultTickerUnits = true;
    /**
     * Set while a fade runs; update and updateFlightData return early until the fade's end
     * callback clears it.
     */
    private boolean animating = false;
    /**
     * Makes the first tick of a new loop show the current page instead of advancing past it.
     */
    private boolean bInitialUpdate = true;
    /**
     * Language code last seen, compared in refresh to decide whether the info views need a
     * language update.
     */
    private String sLang;

    private static final long FADE_DURATION = 750;

    /**
     * Builds the layers in add order: optional background image, the two starting group views,
     * then the info and ad pools hidden with GONE; later children draw above earlier ones, and
     * bringToFront raises the shown view.
     */
    public TickerView(Context context)
    {
        super(context);

        // ticker items are interactive unless running as overhead autoplay
        _isInteractive = (MainApp.getAutoplayType() != AirshowEnum.AutoplayType.OverheadAutoplay);
        sLang = LanguageUtilities.getLanguageTwoLett();

        setBackgroundColor(Color.BLACK);
        setPadding(0, 0, 0, 0);

        // get app resolution
        final String unitResStr = MainApp.getResolutionString();

        // The background image is added only when this check is false and the resource lookup
        // returns a non-null path.
        if (!HardwareCapabilities.isDeltaGogo()) {
            String backgroundImgFile = NativeInterface.getResource(String.format("/asxic/%s/images/ticker_background.png", unitResStr), true);
            if (backgroundImgFile != null) {
                backgroundImg = new ImageView(context);
                backgroundImg.setImageURI(Uri.parse(backgroundImgFile));
                backgroundImg.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                addView(backgroundImg, params);
            }
        }

        currentTickerGroupView = new TickerItemGroupView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(currentTickerGroupView, params);
        nextTickerGroupView = new TickerItemGroupView(context);
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(nextTickerGroupView, params);
        // Only the starting view is visible; its partner stays INVISIBLE until update or fade
        // swaps them.
        currentTickerGroupView.bringToFront();
        nextTickerGroupView.setVisibility(INVISIBLE);

        infoViews = new TickerItemGroupView[NUM_TICKER_GROUPS];
        for (int i = 0; i < NUM_TICKER_GROUPS; i++) {
            infoViews[i] = new TickerItemGroupView(context);
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(infoViews[i], params);
            infoViews[i].setVisibility(GONE);
        }

        adViews = new TickerAdView[2];
        for (int i = 0; i < 2; i++) {
            adViews[i] = new TickerAdView(context);
            addView(adViews[i]);
            adViews[i].setVisibility(GONE);
        }
    }

    /**
     * Reads the configured item list, or marks the ticker as scripted when there is none, then
     * shows the first page at once without animation; updateColor false keeps nextOnScreenIdx at
     * 0.
     */
    public void init()
    {
        nextOnScreenIdx = 0;
        tickerItemIds = NativeInterface.getTickerItems(AirshowEnum.TickerItemsType.TickerItems_Ticker.getValue());
        if (tickerItemIds == null) {
            bTickerNotScripted = false;
            Log.e(TAG, "A scripted ticker or Error getting ticker item list");
            return;
        }
        Log.i(TAG, "Obtained " + tickerItemIds.length + " info item IDs from configuration");
        if (adViews.length > 0) adViews[0].init();
        update(true, false, false);
    }

    /**
     * Read from the app's init configuration on each call.
     */
    public static boolean getTickerOnTopEnable()
    {
        return MainApp.getInitCfg().isTickerTopEnabled();
    }

    @Override
    public void setTickerHeight(int height)
    {
        mTickerHeight = height;
    }

    public static int getTickerHeight()
    {
        return mTickerHeight;
    }

    /**
     * Loads a scripted ticker state: the loop is stopped first so no pending tick runs with the
     * old data, the info views are emptied, and the new scene begins. A null state is ignored and
     * leaves the running ticker as it is.
     */
    @Override
    public void changeTickerState(TickerState tickerState)
    {
        if ( tickerState == null ) {
            return;
        }
        currentAPTickerState = tickerState.getAutoplayTickerState();

        stop();

        // The state's duration replaces any interval set by setSpeed.
        _tickerUpdateInterval = currentAPTickerState.getDuration();
        showDefaultTickerUnits = true;

        for (int i = 0; i < NUM_TICKER_GROUPS; i++) {
            infoViews[i].setData(null);
        }

        switch (currentAPTickerState.getScene()) {
        case Ticker_Fd:
            // flight data ticker
            if (StateEngine.getViewMode() == StateChangeListener.ViewModes.Overhead_Autoplay &&
                    (LanguageUtilities.getCurrentLanguageInfo().getUnits() == 2 || LanguageUtilities.getCurrentLanguageInfo().getClockUnits() == 2))
            {
                // cut ticker duration in half when alternate units are shown
                _tickerUpdateInterval /= 2;
            }
            // Empty data or a non-numeric entry leaves tickerItemIds null, so later getNewItems
            // calls return null and no info page is shown.
            tickerItemIds = getItemIDsFromString(currentAPTickerState.getData());
            nextOnScreenIdx = 0;
            bInitialUpdate = true;
            if (!paused) {
                startTicker();
            }
            break;

        // Image and custom scenes load the state data into the ad view that is not current and
        // swap it in through advance, without restarting the tick loop.
        case Ticker_Image:
        case Ticker_Custom:
            setNextTickerViewToAd();
            advance();
            break;

        default:
            break;
        }
    }

    /**
     * Parses comma-separated IDs, for example "12,15,7" into {12, 15, 7}; returns null for empty
     * input or when any entry is not an integer, such as "12,x". Spaces around an entry also fail
     * the parse.
     */
    private int[] getItemIDsFromString(String strData)
    {
        if (!strData.isEmpty()) {
            try {
                String[] strArray = strData.split(",");
                int intArray[] = new int[strArray.length];
                for (int i = 0; i < intArray.length; i++) {
                    intArray[i] = Integer.parseInt(strArray[i]);
                }
                return intArray;
            } catch (NumberFormatException nfe) {
                Log.e(TAG, "encountered problem when converting strData to integer for ticker flight data item");
                return null;
            }
        }
        return null;
    }

    /**
     * Re-reads the page on screen with fresh values without moving on, then posts the write to the
     * view through fdUpdateHandler. Returns early while a fade runs or an ad is shown.
     */
    private void updateFlightData()
    {
        if (animating || currentTickerGroupView.isAd()) {
            return;
        }

        final String[] itemsToDisplay = getNewItems(showDefaultTickerUnits, false);

        if (itemsToDisplay == null) return;

        fdUpdateHandler.post(new Runnable() {
            public void run()
            {
                // Checked again because the view on screen may have become an ad between posting
                // and running.
                if (currentTickerGroupView.isAd()) {
                    Log.e(TAG, "updateFlightData Ad View is current - bail");
                    return;
                }

                // A rejected write moves on to the next view instead of leaving stale text.
                if (!currentTickerGroupView.setData(itemsToDisplay)) {
                    advance();
                }
            }
        });
    }

    /**
     * Switch to the next view (from info items to ad and vice versa) and update
     * the highlights for the next state
     */
    private void advance()
    {
        // With alternate units in overhead autoplay each page is shown twice: starting from
        // default units, one call flips to alternate units and passes updateColor false,
        // re-reading the same page; the next call flips back and passes true, moving to the next
        // page.
        if (StateEngine.getViewMode() == StateChangeListener.ViewModes.Overhead_Autoplay &&
                        (LanguageUtilities.getCurrentLanguageInfo().getUnits() == 2 ||
                        LanguageUtilities.getCurrentLanguageInfo().getClockUnits() == 2)) {
            // creates a blinking effect for flight data items
            showDefaultTickerUnits = !showDefaultTickerUnits;
            update(showDefaultTickerUnits, showDefaultTickerUnits, animationEnabled);
        } else {
            // Otherwise each call moves to the next page in the current units.
            update(showDefaultTickerUnits, true, animationEnabled);
        }
    }

    private void setNextTickerViewToAd()
    {
        // XOR with 1 picks the pool entry that is not current: index 0 gives adViews[1], index 1
        // gives adViews[0].
        nextTickerGroupView = adViews[(currentAdViewIdx ^ 1)];
    }

    private void setNextTickerViewToInfo()
    {
        nextTickerGroupView = infoViews[(currentInfoViewIdx ^ 1)];
    }

    /**
     * Returns the strings of the page on screen, or of the next page when updateColor is set.
     * Returns null when there is no item list, or when the list has just wrapped.
     */
    private String[] getNewItems(boolean defaultUnits, boolean updateColor)
    {
        if (tickerItemIds == null) {
            return null;
        }
        int[] ids = null;
        synchronized (this) {
            // Page size is the current info view's item count, capped at the list length.
            int nthingsToGet = infoViews[currentInfoViewIdx].getItemCount();
            if (tickerItemIds.length > nthingsToGet) {
                nthingsToGet = nthingsToGet;
            } else {
                nthingsToGet = tickerItemIds.length;
            }

            boolean advanceDone = false;
            // Advancing adds a full page size; reaching or passing the end wraps to 0 and reports
            // the Ticker_Fd scene done to StateEngine, and null is returned so this tick shows
            // nothing new.
            if (updateColor) {
                nextOnScreenIdx += infoViews[currentInfoViewIdx].getItemCount();
                if (nextOnScreenIdx >= tickerItemIds.length) {
                    nextOnScreenIdx = 0;
                    advanceDone = true;
                    bReadyToSendAPTickerDone = true;
                }
                if (advanceDone) {
                    StateEngine.setAPTickerDone(StateChangeListener.Scenes.Ticker_Fd);
                    bReadyToSendAPTickerDone = false;
                    return null;
                }
            }
            // Shortens the last page: with 7 IDs and 3 per page, pages start at 0, 3 and 6, and
            // the page at 6 holds one ID; the next advance reaches 9, wraps and returns null.
            if (nextOnScreenIdx + nthingsToGet > tickerItemIds.length) {
                nthingsToGet = tickerItemIds.length - nextOnScreenIdx;
            }

            ids = new int[nthingsToGet];
            for (int i = 0; i < nthingsToGet; i++) {
                ids[i] = tickerItemIds[nextOnScreenIdx + i];
            }
        }

        String result[] = null;
        // Non-interactive (overhead autoplay) text is fetched in default or alternate units;
        // interactive text comes from getInfoItemsState with no units choice.
        if (_isInteractive == false) {
            if (defaultUnits) {
                result = NativeInterface.getInfoItemsDef(ids);
            } else {
                result = NativeInterface.getInfoItemsAlt(ids);
            }
        } else {
            result = NativeInterface.getInfoItemsState(ids);
        }
        return result;
    }

    /**
     * Fills nextTickerGroupView with ad or info text and makes it current, by fade when animate is
     * set or by a direct visibility swap otherwise. updateColor goes to getNewItems and so decides
     * whether the page moves on.
     */
    private void update(boolean defaultUnits, boolean updateColor, boolean animate)
    {
        // Calls during a fade are dropped, not queued; the next tick or flight-data update tries
        // again.
        if (animating) {
            // delay until the animation is complete
            return;
        }

        boolean animateFailed = true;

        String[] itemText = new String[0];

        // Ad text is the ad's file name and resolution when the ticker is not scripted, or a
        // single empty string when no ad is held; in scripted image or custom scenes it is the
        // state data.
        if (nextTickerGroupView.isAd()) {
            if (bTickerNotScripted) {
                if (currentAd == null) {
                    itemText = new String[] { "" };
                } else {
                    itemText = new String[] { currentAd.getFilename(), currentAd.getResolution() };
                }
            } else {
                if (currentAPTickerState.getScene() == StateChangeListener.Scenes.Ticker_Image || currentAPTickerState.getScene() == StateChangeListener.Scenes.Ticker_Custom) {
                    itemText = new String[]{ currentAPTickerState.getData() };
                }
                // otherwise itemText stays empty
            }
            Log.v(TAG, "TickerView.update showing Ad Ticker with %s", (itemText.length > 0 ? itemText[0] : "null"));
        } else {
            itemText = getNewItems(defaultUnits, updateColor);
            // Null means no list or a wrap just happened; the current view stays on screen.
            if (itemText == null) {
                return;
            }
            Log.v(TAG, "TickerView.update showing Info Ticker with %s...", (itemText.length > 0 ? itemText[0] : "null"));
        }

        if (animate) {
            animateFailed = animate(itemText, updateColor);
            if (animateFailed) {
                animating = false;
                advance();
            }
        } else {
            // Direct swap: the old view is hidden with GONE, the new one shown on top, and the
            // pool index of its type flipped so the next setNextTickerView call picks the other
            // entry.
            synchronized (this) {
                // we are displaying this data now
                animateFailed = !nextTickerGroupView.setData(itemText);
            }
            currentTickerGroupView.setVisibility(GONE);
            currentTickerGroupView = nextTickerGroupView;
            currentTickerGroupView.setVisibility(VISIBLE);
            currentTickerGroupView.bringToFront();
            if (currentTickerGroupView.isAd()) {
                currentAdViewIdx = (currentAdViewIdx ^ 1);
            } else {
                currentInfoViewIdx = (currentInfoViewIdx ^ 1);
            }

            // The swap has happened even when the write failed; animating is cleared so the
            // advance called here is not dropped.
            if (animateFailed) {
                animating = false;
                advance();
            }
        }
    }

    /**
     * Writes the text to the next view and starts a fade only when the write succeeds; returns
     * true on failure so update can advance past it.
     */
    private boolean animate(String[] itemText, boolean shiftLeft)
    {
        boolean animateFailed;
        synchronized (this) {
            animateFailed = !nextTickerGroupView.setData(itemText);
        }

        if (!animateFailed) {
            if (shiftLeft) {
                fade();
            } else {
                fade();
            }
        }
        return animateFailed;
    }

    /**
     * Cross-fades over FADE_DURATION (750 ms): the next view rises from alpha 0 to 1 while the
     * current one falls to 0, and references and pool index are swapped only in the end callback.
     */
    private void fade()
    {
        animating = true;
        nextTickerGroupView.setAlpha(0);
        nextTickerGroupView.setVisibility(VISIBLE);

        // A ViewPropertyAnimator keeps its listener across animations, so clearing it stops an end
        // callback set when this view was current in an earlier fade from running again.
        nextTickerGroupView.animate().alpha(1f).setDuration(FADE_DURATION).setListener(null);
        currentTickerGroupView.animate().alpha(0f).setDuration(FADE_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // The faded-out view is hidden with INVISIBLE here, unlike GONE in the direct swap
                // of update.
                currentTickerGroupView.setVisibility(INVISIBLE);
                currentTickerGroupView = nextTickerGroupView;

                if (currentTickerGroupView.isAd()) {
                    currentAdViewIdx = (currentAdViewIdx ^ 1);
                } else {
                    currentInfoViewIdx = (currentInfoViewIdx ^ 1);
                }
                animating = false;
            }
        });
    }

    /**
     * Consumes every touch so none reaches views behind the ticker.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return true;
    }

    public boolean isAnimationEnabled()
    {
        return animationEnabled;
    }

    public void setAnimationEnabled(boolean animated)
    {
        animationEnabled = animated;
    }

    /**
     * Interval in milliseconds, as set by setSpeed or by the last scripted state.
     */
    public float getSpeed()
    {
        return _tickerUpdateInterval;
    }

    /**
     * Ignored for scripted tickers, whose interval comes from each state. Example: 8000 in
     * overhead autoplay with alternate units stores 4000 and sets bIntervalCutInHalf.
     */
    public void setSpeed(float speed)
    {
        if (bTickerNotScripted) {
            _tickerUpdateInterval = (int) speed;
            if (StateEngine.getViewMode() == StateChangeListener.ViewModes.Overhead_Autoplay &&
                    (LanguageUtilities.getCurrentLanguageInfo().getUnits() == 2 || LanguageUtilities.getCurrentLanguageInfo().getClockUnits() == 2))
            {
                _tickerUpdateInterval /= 2;
                bIntervalCutInHalf = true;
            } else {
                bIntervalCutInHalf = false;
            }
        }
    }

    @Override
    public void onFlightDataNotify(FDNotifyTypes type, FlightData flightData)
    {
        // handle flight data updates
        switch (type) {
        // Only periodic updates are used, and only while the loop is enabled; they refresh values
        // on the page shown, even while paused.
        case Periodic:
            if (enabled) {
                updateFlightData();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Starts the tick loop on a new Handler bound to the calling thread's looper. Each tick picks
     * the next view, advances (or on the first tick shows the current page), registers for flight
     * data and reschedules itself; while paused it only reschedules.
     */
    private void startTicker()
    {
        if (enabled) {
            Log.e(TAG, "TickerView.startTicker() already running - skipping.");
            return;
        }
        enabled = true;
        paused = false;
        NativeInterface.runTicker();

        tickerUpdateHandler = new Handler();
        tickerUpdateHandler.post(new Runnable() {
          public void run()
          {
              int duration = _tickerUpdateInterval;

              if (!paused) {
                  if (bTickerNotScripted) {
                      // Each tick asks for a due ad; when one is returned it is shown for its own
                      // duration, e.g. 15 seconds gives a 15000 ms delay, in place of
                      // _tickerUpdateInterval.
                      currentAd = NativeInterface.getNextTickerAdItem();
                      if (currentAd != null) {
                          setNextTickerViewToAd();
                          duration = currentAd.getDurationSec() * 1000;
                      } else {
                          // Halves the interval once for alternate units; bIntervalCutInHalf keeps
                          // later ticks from halving it again.
                          if ((StateEngine.getViewMode() == StateChangeListener.ViewModes.Overhead_Autoplay) && !bIntervalCutInHalf &&
                                  (LanguageUtilities.getCurrentLanguageInfo().getUnits() == 2 || LanguageUtilities.getCurrentLanguageInfo().getClockUnits() == 2))
                          {
                              // cut ticker duration in half when alternate units are shown
                              _tickerUpdateInterval /= 2;
                              bIntervalCutInHalf = true;
                          }
                          setNextTickerViewToInfo();
                      }
                  } else {
                      setNextTickerViewToInfo();
                  }

                  // The first tick shows the current page, or an ad that is due, without moving past it.
                  if (!bInitialUpdate) {
                      advance();
                  } else {
                      bInitialUpdate = false;

                      // scripted ticker switching from an ad back to info items
                      // or an ad that is due on this first tick
                      if (nextTickerGroupView.isAd() || (!bTickerNotScripted && currentTickerGroupView.isAd() && !nextTickerGroupView.isAd())) {
                          update(showDefaultTickerUnits, false, animationEnabled);
                      } else {
                          refresh();
                      }
                  }
              }
              // Registration happens inside the tick, so flight-data updates begin only once the
              // first tick has run.
              FlightDataNotifier.register(TickerView.this);
              // The delay is the ad's duration when an ad was picked, otherwise the interval read
              // at the start of this tick, so a halving made in this tick takes effect from the
              // next one.
              tickerUpdateHandler.postDelayed(this, duration);
          }
        });
    }

    /**
     * Ends the loop and flight-data updates; dropping the Handler lets resume(true) or startTicker
     * begin a fresh loop. The paused flag is left as it is.
     */
    public void stop()
    {
        Log.e(TAG, "TickerView.stop() TOP");
        enabled = false;
        FlightDataNotifier.unregister(this);

        if (tickerUpdateHandler != null) {
            tickerUpdateHandler.removeCallbacksAndMessages(null);
            tickerUpdateHandler = null;
        }
    }

    /**
     * Only sets the flag: the loop keeps running and rescheduling but makes no view changes until
     * resume.
     */
    public void pause()
    {
        Log.e(TAG, "TickerView.pause()");
        paused = true;
    }

    /**
     * Clears the pause; a new loop starts only when startNewTicker is set and no loop exists, so a
     * running loop is just unpaused.
     */
    public void resume(boolean startNewTicker)
    {
        Log.e(TAG, "TickerView.resume(forceStart = %b)", startNewTicker);
        paused = false;
        if (startNewTicker && (tickerUpdateHandler == null)) {
            startTicker();
        }
    }

    @Override
    public void setDefaultUnits(boolean defaultUnits)
    {
        // Only interactive, non-scripted tickers take an outside units choice; others keep the
        // units set by advance and changeTickerState.
        if (_isInteractive && bTickerNotScripted) {
            showDefaultTickerUnits = defaultUnits;
        }
    }

    @Override
    public void setRightToLeft(boolean rightToLeft)
    {
        currentTickerGroupView.setRightToLeft(rightToLeft);
        nextTickerGroupView.setRightToLeft(rightToLeft);
    }

    /**
     * Updates the info views' language when the language code differs from the one last seen, then
     * re-reads the page on screen.
     */
    public void refresh()
    {
        Log.e(TAG, "TickerView.refresh()");
        if (sLang != LanguageUtilities.getLanguageTwoLett()) {
            sLang = LanguageUtilities.getLanguageTwoLett();
            for (int i = 0; i < infoViews.length; i++) {
                infoViews[i].updateLanguage();
            }
        }
        updateFlightData();
    }

    @Override
    public void start()
    {
        // Only a configured (non-scripted) ticker starts here; a scripted one starts from
        // changeTickerState with a Ticker_Fd scene.
        Log.e(TAG, "TickerView.start() TOP bTickerNotScripted = %b", bTickerNotScripted);
        // start polling flight data if ticker items not scripted
        if (bTickerNotScripted) {
            startTicker();
        }
    }

    @Override
    public StateChangeListener.TickerPosition getTickerPosition()
    {
        return tickerPosition;
    }
}
