/*
 * Builds a layer of camera-mode toggle buttons whose images come from resolution-specific files
 * and whose positions come from boxes read through a CssParser, and keeps their checked states in
 * step with the current scene. A caller constructs the layer with a resolution string and then
 * calls init, which must run before any button exists. One shared click handler restarts the
 * StateEngine touch timers and then either switches the scene or forwards a tap context.
 * setCurrentScene and setState let scene changes made elsewhere update which button shows as
 * checked.
 */
package com.galtebex.asxi.airshowlib.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.gestures.TapContextNotifier;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.Locale;

/**
 * Buttons for changing camera modes
 */
public class ModeButton extends RelativeLayout{

	/**
	 * Inserted into every image path, so a res of X yields files under /asxic/X/images/.
	 */
	private String _resolutionString = "";
	/**
	 * Kept so that init can create the child views after construction.
	 */
	private Context _context = null;

    /**
     * These stay null until init creates them; search and share are created only when the init
     * config is not a 3.3 release.
     */
    private ToggleButton _aircraftButton = null;
    private ToggleButton _explorerButton = null;
    private ToggleButton _searchButton = null;
    private ToggleButton _shareButton = null;


	private static final String TAG = "Airshow";

	
	/**
	 * Only stores its arguments; no child views exist until init is called.
	 */
	public ModeButton( Context context, String res )
	{
		super(context);
		_resolutionString = res;
		_context = context;
	}

	/**
	 * Builds the buttons in a fixed order: aircraft, explorer, search, share. A missing bitmap
	 * returns early, so every later button stays null. A null parser leaves all of them null. The
	 * click handler and setCurrentScene skip any aircraft or explorer button that is null.
	 */
	public void init( CssParser cssParser ){
		// With no parser no button is built, and every later call skips or ignores the null
		// buttons.
		if (cssParser == null)
			return;

		// Get the two-letter language code used for the CSS lookups.
		String language = LanguageUtilities.getLanguageTwoLett();

		// Get the Aircraft button, with associated bitmaps
		String aircraftButtonDefaultFileName = String.format(Locale.US,"/asxic/%s/images/btn_aircraftmode_default.png", _resolutionString);
		String aircraftButtonSelectedFileName = String.format(Locale.US,"/asxic/%s/images/btn_aircraftmode_selected.png", _resolutionString);

		// Each path is resolved through NativeInterface; a null result means the file is missing,
		// and both images are required before the button is placed.
		String aircraftDefaultButtonFile = NativeInterface.getResource( aircraftButtonDefaultFileName, true );
		String aircraftSelectedButtonFile = NativeInterface.getResource( aircraftButtonSelectedFileName, true );
		if (aircraftDefaultButtonFile == null || aircraftSelectedButtonFile == null)
		{
			Log.e(TAG, "Missing graphics file for aircraft mode button");
			return;
		}

		// Get the coordinates of the button
		Rectangle ModeAircraftButtonRect = cssParser.getBoxInfo(language, "AircraftModeButton");
		// GetTop and GetLeft return the box's y and x, so the button's position is exactly the CSS
		// box origin.
		int modeButtonTop = ModeAircraftButtonRect.GetTop();
		int modeButtonLeft = ModeAircraftButtonRect.GetLeft();
		int modeButtonWidth = ModeAircraftButtonRect.getWidth();
		int modeButtonHeight = ModeAircraftButtonRect.getHeight();

		// Set the initial images for the button
		_aircraftButton = Utilities.createToggleButton(_context, modeButtonLeft, modeButtonTop, modeButtonWidth, modeButtonHeight, aircraftSelectedButtonFile, aircraftSelectedButtonFile, aircraftDefaultButtonFile);
		// The button built above receives the selected file for its first two images and the
		// default file for its third; it is added to the layout before its listener is attached.
		addView(_aircraftButton);
		_aircraftButton.setOnClickListener(_clickHandler);
		// The aircraft button starts checked and the explorer button starts unchecked, so aircraft
		// is the initial visible mode.
		_aircraftButton.setChecked(true);

		// Get the explorer button, with associated bitmaps
		String explorerButtonDefaultFileName = String.format(Locale.US,"/asxic/%s/images/btn_explorermode_default.png", _resolutionString);
		String explorerButtonSelectedFileName = String.format(Locale.US,"/asxic/%s/images/btn_explorermode_selected.png", _resolutionString);
		String explorerDefaultButtonFile = NativeInterface.getResource( explorerButtonDefaultFileName, true );
		String explorerSelectedButtonFile = NativeInterface.getResource( explorerButtonSelectedFileName, true );
		if (explorerDefaultButtonFile == null || explorerSelectedButtonFile == null)
		{
			Log.e(TAG, "Missing graphics file for explorer mode button");
			return;
		}

		// Get the coordinates of the button
		Rectangle ModeExplorerButtonRect = cssParser.getBoxInfo(language, "ExplorerModeButton");
		modeButtonTop = ModeExplorerButtonRect.GetTop();
		modeButtonLeft = ModeExplorerButtonRect.GetLeft();
		modeButtonWidth = ModeExplorerButtonRect.getWidth();
		modeButtonHeight = ModeExplorerButtonRect.getHeight();

		// Set the initial images for the button
		_explorerButton = Utilities.createToggleButton(_context, modeButtonLeft, modeButtonTop, modeButtonWidth, modeButtonHeight, explorerSelectedButtonFile, explorerSelectedButtonFile, explorerDefaultButtonFile );
		addView(_explorerButton);
		_explorerButton.setOnClickListener(_clickHandler);

        // Get the search button, with associated bitmaps
        if (!MainApp.getInitCfg().is_3_3_release()) {
            // This whole block runs only outside a 3.3 release; the inner check repeats the same
            // condition.
            String searchButtonDefaultFileName = String.format(Locale.US, "/asxic/%s/images/btn_search_default.png", _resolutionString);
            String searchButtonSelectedFileName = String.format(Locale.US, "/asxic/%s/images/btn_search_selected.png", _resolutionString);

            String searchDefaultButtonFile = NativeInterface.getResource(searchButtonDefaultFileName, true);
            String searchSelectedButtonFile = NativeInterface.getResource(searchButtonSelectedFileName, true);
            if (searchDefaultButtonFile == null || searchSelectedButtonFile == null) {
                Log.e(TAG, "Missing graphics file for search mode button");
                // Returning here also skips the share button.
                return;
            }

            // Get the coordinates of the button
            Rectangle ModeSearchButtonRect = cssParser.getBoxInfo(language, "SearchModeButton");
            modeButtonTop = ModeSearchButtonRect.GetTop();
            modeButtonLeft = ModeSearchButtonRect.GetLeft();
            modeButtonWidth = ModeSearchButtonRect.getWidth();
            modeButtonHeight = ModeSearchButtonRect.getHeight();

            // Set the initial images for the button
            if (!MainApp.getInitCfg().is_3_3_release()) {
                _searchButton = Utilities.createToggleButton(_context, modeButtonLeft, modeButtonTop, modeButtonWidth, modeButtonHeight, searchSelectedButtonFile, searchSelectedButtonFile, searchDefaultButtonFile);
                addView(_searchButton);
                _searchButton.setOnClickListener(_clickHandler);
            }
        }
        // Share button, placed left of the search button and using the search button bitmaps
        Log.e(TAG, "--DEV-- create the share mode button TOP");
        // The share button resolves the search images again, so if they are missing, init returns
        // here even in a 3.3 release where no search button was made.
        String searchButtonDefaultFileName = String.format(Locale.US, "/asxic/%s/images/btn_search_default.png", _resolutionString);
        String searchButtonSelectedFileName = String.format(Locale.US, "/asxic/%s/images/btn_search_selected.png", _resolutionString);

        String searchDefaultButtonFile = NativeInterface.getResource(searchButtonDefaultFileName, true);
        String searchSelectedButtonFile = NativeInterface.getResource(searchButtonSelectedFileName, true);
        if (searchDefaultButtonFile == null || searchSelectedButtonFile == null) {
            Log.e(TAG, "Missing graphics file for share mode button");
            return;
        }

        // Get the coordinates of the button
        Rectangle ModeSearchButtonRect = cssParser.getBoxInfo(language, "SearchModeButton");
        // Size and top come from the search box; only the left edge is shifted below.
        modeButtonTop = ModeSearchButtonRect.GetTop();
        modeButtonLeft = ModeSearchButtonRect.GetLeft();
        modeButtonWidth = ModeSearchButtonRect.getWidth();
        modeButtonHeight = ModeSearchButtonRect.getHeight();

        // Set the initial images for the button
        if (!MainApp.getInitCfg().is_3_3_release()) {
            // Left is the search left minus its width plus 100, e.g. a search box at left 900 with
            // width 80 puts the share button at 900 - 180 = 720, on the same row.
            _shareButton = Utilities.createToggleButton(_context, (modeButtonLeft- (ModeSearchButtonRect.getWidth() + 100) ), modeButtonTop, modeButtonWidth, modeButtonHeight, searchSelectedButtonFile, searchSelectedButtonFile, searchDefaultButtonFile);
            addView(_shareButton);
            _shareButton.setOnClickListener(_clickHandler);
        }
        Log.e(TAG, "--DEV-- create the share mode button BOT");
    }
	
	// Event listener for touches to the mode buttons.
	private OnClickListener _clickHandler = new OnClickListener() 
	{
		// Identifies the button by comparing the clicked view with each field; a null field never
		// matches.
		@Override
		public void onClick( View v )
		  {
		    // If there was a touch, we want to restart our timers
			StateEngine.onTouch(true);
			
			if(v.equals(_explorerButton))
			{
				// The explorer button exists only after the aircraft button was created in init,
				// so the aircraft field is set whenever this branch runs.
				_aircraftButton.setChecked(false);
				_explorerButton.setChecked(true);
                if (_searchButton != null) {
                    _searchButton.setChecked(false);
                }
				// Explorer selects the Roaming scene directly, while aircraft goes through
				// switchToAircraftMode below.
				StateEngine.setCurrentScene(StateChangeListener.Scenes.Roaming);
			}
			else if (v.equals( _aircraftButton ) )
			{
				// Explorer can be null when its images were missing, so it is checked before use.
				if (_explorerButton != null)
					_explorerButton.setChecked(false);
				_aircraftButton.setChecked(true);
                if (_searchButton != null) {
                    _searchButton.setChecked(false);
                }
				StateEngine.switchToAircraftMode();
			}
            else if (v.equals( _searchButton ) ) {
                // The search button stays checked until setState or another mode button clears it;
                // the aircraft and explorer states are left unchanged.
                _searchButton.setChecked(true);
                // Search and share send the same tap context, with coordinates 0,0, value 5 and a
                // null argument.
                TapContextNotifier.tapContextReceived(0,0,5,null);
            }
            else  if (v.equals( _shareButton ) ) {
                // The share button changes no checked states; it only forwards the tap context.
                Log.e(TAG, "OnClickListener ShareButton(T)");
                TapContextNotifier.tapContextReceived(0, 0, 5, null);
                Log.e(TAG, "OnClickListener ShareButton(B)");
            }
		  }
	};
	
	/**
	 * Set the correct button as checked
	 * @param newScene - the scene now shown
	 */
	public void setCurrentScene(StateChangeListener.Scenes newScene)
	{
		// Roaming and TotalRoute both show explorer as selected and clear aircraft and search.
		if(newScene == StateChangeListener.Scenes.Roaming)
		{
			if (_explorerButton != null)
				_explorerButton.setChecked(true);
			if (_aircraftButton != null)
				_aircraftButton.setChecked(false);
            if (_searchButton != null)
                _searchButton.setChecked(false);
		}
		else if(newScene == StateChangeListener.Scenes.TotalRoute)
		{
			if (_explorerButton != null)
				_explorerButton.setChecked(true);
			if (_aircraftButton != null)
				_aircraftButton.setChecked(false);
            if (_searchButton != null)
                _searchButton.setChecked(false);
		}
		else
		{
			// Any other scene selects aircraft; the search button is left as it was in this
			// branch.
			if (_explorerButton != null)
				_explorerButton.setChecked(false);
			if (_aircraftButton != null)
				_aircraftButton.setChecked(true);
		}
	}

    /**
     * Clears only the search button and leaves aircraft and explorer untouched.
     */
    public void setState() {
        // clear search button only if it is valid
        if (_searchButton != null)
            _searchButton.setChecked(false);
    }
}
