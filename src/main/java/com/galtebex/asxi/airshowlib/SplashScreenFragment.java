/*
 * Builds the splash screen view. It takes the background image from the cache's custom folder or
 * the local files folder, and in standalone mode falls back to the bundled splash drawable. It
 * then reads an optional splash CSS file to place the progress bar and, when interactive mode is
 * enabled, an exit button. init must be called with the initializer and application context before
 * the view is created, because initSplashScreen builds its image views from that context and reads
 * the initializer's flags. The host context must implement OnFragmentInteractionListener, which
 * onAttach enforces and onButtonPressed forwards to.
 */
package com.galtebex.asxi.airshowlib;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;
import java.util.Locale;

public class SplashScreenFragment extends Fragment {
    private static final String TAG = "Airshow";
    private OnFragmentInteractionListener mListener;

    /**
     * Set only by init; while it is still null, testFilename falls back to the non-2D base name.
     */
    private MainInitializer _mainInit = null;
    private ImageView _exitButton = null;
    private ImageView _exitButtonHighlight = null;
    private ImageView _bkgImageView = null;
    private Context _appContext;
    /**
     * Kept from the file-based background so its height can drive the vertical centering when the
     * image is scaled.
     */
    private Bitmap _backgroundBitmap;

    public SplashScreenFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "!!! SplashScreenFragment.onCreateView() TOP");

        View v = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        initSplashScreen(v);

        return v;
    }

    public void init(MainInitializer mainInit, Context appContext) {
        Log.d(TAG, "!!! SplashScreenFragment.init() TOP");
        _mainInit = mainInit;
        _appContext = appContext;
    }

    private TextView mStatusText;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private Button mPauseButton;
    private View mCellMessage;
    private Button mWiFiSettingsButton;
    private View mDashboard;

    private void initSplashScreen(View v) {
        Log.d(TAG, "!!! SplashScreenFragment.initSplashScreen() TOP");
        String localFilesFolder = SystemUtilities.getLocalFilesFolder();
        String localCacheFolder = SystemUtilities.getLocalCacheFolder();

        // Every background, CSS and button path below goes through this per-resolution subfolder.
        String resolutionRootPath = MainInitializer.getResolutionString();

        String backgroundImageFilename = getBackgroundFilename(resolutionRootPath,
            localCacheFolder, localFilesFolder);

        File backFile = new File(backgroundImageFilename);
        RelativeLayout splashLayout = (RelativeLayout)v.findViewById(R.id.splash_layout);

        // There are three outcomes: a background file found on disk, the bundled drawable in
        // standalone mode, or no background view at all.
        if (backFile.exists()) {
            _bkgImageView = new ImageView(_appContext);
            _backgroundBitmap = BitmapFactory.decodeFile(backgroundImageFilename);

            RelativeLayout.LayoutParams bkgImageParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);

            bkgImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bkgImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            bkgImageParams.topMargin = 0;
            bkgImageParams.leftMargin = 0;
            _bkgImageView.setLayoutParams(bkgImageParams);
            _bkgImageView.setImageBitmap(_backgroundBitmap);

            // Scales uniformly by the width factor and then centers vertically by half the
            // leftover height.
            if (MainInitializer.IsStandalone() && MainInitializer.getWidthScale() != 1.0f) {
                Matrix matrix = _bkgImageView.getImageMatrix();
                matrix.setScale(MainInitializer.getWidthScale(), MainInitializer.getWidthScale());
                // Example: display height 1080, bitmap height 1000, scale 1.2 gives a scaled
                // height of 1200 and tandUp -120, so the image shifts up by 60 to crop equally
                // from the top and bottom.
                int tandUp = MainInitializer.getDisplayMetrics().heightPixels - Math.round(_backgroundBitmap.getHeight() * MainInitializer.getWidthScale());
                if (tandUp != 0) {
                    matrix.postTranslate( 0, Math.round((float)tandUp / 2));
                }
                _bkgImageView.setImageMatrix(matrix);
                _bkgImageView.setScaleType(ImageView.ScaleType.MATRIX);

            } else {
                // CENTER draws the bitmap at its own size in the middle of the view, without
                // scaling.
                _bkgImageView.setScaleType(ImageView.ScaleType.CENTER);  // CENTER
            }

            splashLayout.addView(_bkgImageView);

        } else if (MainInitializer.IsStandalone()) {
            _bkgImageView = new ImageView(_appContext);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;  // Force into default 1x size

            Bitmap splashBitmap = BitmapFactory.decodeResource(getActivity().getResources(),
                R.drawable.splash, opts);

            RelativeLayout.LayoutParams bkgImageParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            bkgImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bkgImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            bkgImageParams.topMargin = 0;
            bkgImageParams.leftMargin = 0;
            _bkgImageView.setLayoutParams(bkgImageParams);
            _bkgImageView.setImageBitmap(splashBitmap);

            // FIT_XY stretches the 1x bitmap to fill the layout in both directions, so the aspect
            // ratio is not kept.
            _bkgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            splashLayout.addView(_bkgImageView);
        }

        View bar = v.findViewById(R.id.splash_progress_bar);
        // The background view was added after the layout was inflated, so it sits above the bar
        // until the bar is brought back to the front.
        bar.bringToFront();

        // A two-letter code such as "en" selects splash_en.css ahead of the plain splash.css.
        String lang = Locale.getDefault().getLanguage();

        // Search order: custom cache with language, custom cache plain, local files with language,
        // local files plain. Each step replaces the path only if the previous candidate is
        // missing.
        String cssFilePath = String.format(Locale.US,
            "%s/custom/asxi/web/content/3d/%s/style/splash_%s.css",
            localCacheFolder, resolutionRootPath, lang);

        File cssFile = new File(cssFilePath);
        if (!cssFile.exists()) {
            cssFilePath = String.format(Locale.US,
                "%s/custom/asxi/web/content/3d/%s/style/splash.css",
                localCacheFolder, resolutionRootPath);
        }

        cssFile = new File(cssFilePath);
        if (!cssFile.exists()) {
            cssFilePath = String.format(Locale.US,
                "%s/asxi/web/content/3d/%s/style/splash_%s.css",
                localFilesFolder, resolutionRootPath, lang);
        }

        cssFile = new File(cssFilePath);
        if (!cssFile.exists()) {
            cssFilePath = String.format(Locale.US,
                "%s/asxi/web/content/3d/%s/style/splash.css",
                localFilesFolder, resolutionRootPath);
        }

        // don't even try to do paths if there is no splash CSS file
        cssFile = new File(cssFilePath);
        if (cssFile.exists()) {

            CssParser cssParser = Utilities.parseCSSFile(_appContext, cssFilePath,
                lang, true, MainInitializer.IsStandalone());

            // Without a parser, the bar keeps its position from the layout XML and no exit button
            // is added.
            if (cssParser == null) {
                Log.e(TAG, "Failed to load parser with %s", cssFilePath);
            } else {

                // The box gives the bar's size and its top and left margins inside the splash
                // layout.
                Rectangle rawBox = cssParser.getBoxInfo(lang, "ProgressBar");

                if (rawBox != null) {
                    RelativeLayout.LayoutParams rlParams =
                        new RelativeLayout.LayoutParams(rawBox.getWidth(), rawBox.getHeight());

                    rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rlParams.topMargin = rawBox.GetTop();
                    rlParams.leftMargin = rawBox.GetLeft();
                    bar.setLayoutParams(rlParams);
                }

                rawBox = cssParser.getBoxInfo(lang, "ExitButton");
                // The exit button is added only outside standalone mode, only when interactive
                // mode is enabled, and only when the CSS defines an ExitButton box.
                if (rawBox != null && !MainInitializer.IsStandalone() && _mainInit.isInteractiveEnabled()) {
                    String imageFilename = localFilesFolder
                        + "/asxi/web/content/3d/"
                        + resolutionRootPath
                        + "/images/airshow_menu/btn_close_default.png";

                    Bitmap exitButtonBitmap = BitmapFactory.decodeFile(imageFilename);
                    if (exitButtonBitmap != null) {
                        RelativeLayout.LayoutParams rlParams =
                            new RelativeLayout.LayoutParams(rawBox.getWidth(), rawBox.getHeight());
                        // The position comes from the box's getY and getX, whereas the progress
                        // bar above uses GetTop and GetLeft.
                        rlParams.topMargin = rawBox.getY();
                        rlParams.leftMargin = rawBox.getX();
                        _exitButton = new ImageView(_appContext);
                        _exitButton.setLayoutParams(rlParams);
                        _exitButton.setScaleType(ImageView.ScaleType.FIT_XY);

                        _exitButton.setImageBitmap(exitButtonBitmap);
                        _exitButton.setVisibility(View.VISIBLE);
                        // Tapping exits by finishing the activity and then killing this app's own
                        // process.
                        _exitButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View p_v) {
                                Log.e(TAG, "SplashScreenFragment - EXIT APP REQUESTED");
                                onDestroy();
                                getActivity().finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                        splashLayout.addView(_exitButton);

                        imageFilename = localFilesFolder + "/asxi/web/content/3d/"
                            + resolutionRootPath + "/images/airshow_menu/btn_close_focus.png";

                        Bitmap exitBtnHighlightBitmap = BitmapFactory.decodeFile(imageFilename);
                        // The highlight reuses the same layout params, so it overlays the exit
                        // button exactly; it starts GONE, so only the default image shows.
                        if (exitBtnHighlightBitmap != null) {
                            _exitButtonHighlight = new ImageView(_appContext);
                            _exitButtonHighlight.setLayoutParams(rlParams);
                            _exitButtonHighlight.setScaleType(ImageView.ScaleType.FIT_XY);

                            _exitButtonHighlight.setImageBitmap(exitBtnHighlightBitmap);
                            _exitButtonHighlight.setVisibility(View.GONE);
                            splashLayout.addView(_exitButtonHighlight);
                        }
                    }
                }
            }
        }
        // else there is no splash.css so we won't do the dynamic placement
    }

    /**
     * Returns the first background found under the custom cache folder, otherwise the result for
     * the local files folder, which is "" when neither folder has a candidate.
     */
    private String getBackgroundFilename(String rootPath, String cacheDir, String localFilesDir ) {
        String res;

        // checks cacheDir + "/custom" first, then localFilesDir for background image
        res = testFilename(rootPath, cacheDir + "/custom");
        if( !res.isEmpty() ) {
            return res;
        } else {
            res = testFilename(rootPath, localFilesDir);
            return res;
        }
    }

    /**
     * Tries four image names in order: base_lang, base, splash_lang, splash. Example: a 2D
     * initializer with language "fr" tries splash2dp_fr.png, splash2dp.png, splash_fr.png and then
     * splash.png.
     */
    private String testFilename(String resolutionRootPath, String rootDir) {
        String bkgImageBasePath = null;

        if (_mainInit != null && _mainInit.is2D()) {
            bkgImageBasePath = "splash2dp";
        } else {
            bkgImageBasePath = "splash";
        }

        String langBasePath = bkgImageBasePath + "_";

        String filename2;
        String filename;
        String filename3;
        String filename4;
        String filename5;

        // A non-empty language intent takes precedence over the OS language.
        if (!MainInitializer.getLanguageIntent().isEmpty()) {
            filename = filename2 = langBasePath + MainInitializer.getLanguageIntent();
            filename3 = "splash" + "_" + MainInitializer.getLanguageIntent();
        } else {
            filename = filename2 = langBasePath + MainInitializer.getOSLanguage();
            filename3 = "splash" + "_" + MainInitializer.getOSLanguage();
        }

        filename5 = filename + ".png";
        filename3 = filename3 + ".png";

        // filename2 and filename are reassigned here, so only filename5 and filename3 keep the
        // language suffix.
        filename2 = "splash" + ".png";
        filename = bkgImageBasePath + ".png";


        String filePath = String.format(Locale.US,
            "%s/asxi/web/content/3d/%s/images/%s",
            rootDir, resolutionRootPath, filename5);
        Log.d(TAG, "Trying splash screen background %s", filePath);
        File fileTemp4 = new File(filePath);
        if (fileTemp4.exists()) {
            Log.e(TAG, "Using splash screen background %s", filePath);
            return filePath;
        }

        filePath = String.format(Locale.US,
            "%s/asxi/web/content/3d/%s/images/%s",
            rootDir, resolutionRootPath, filename);
        Log.d(TAG, "Trying splash screen background %s", filePath);
        File fileTemp3 = new File(filePath);
        if (fileTemp3.exists()) {
            Log.e(TAG, "Using splash screen background %s", filePath);
            return filePath;
        }

        filePath = String.format(Locale.US,
            "%s/asxi/web/content/3d/%s/images/%s",
            rootDir, resolutionRootPath, filename3);
        Log.d(TAG, "Trying splash screen background %s", filePath);
        File fileTemp5 = new File(filePath);
        if (fileTemp5.exists()) {
            Log.e(TAG, "Using splash screen background %s", filePath);
            return filePath;
        }

        filePath = String.format(Locale.US,
            "%s/asxi/web/content/3d/%s/images/%s",
            rootDir, resolutionRootPath, filename2);
        Log.d(TAG, "Trying splash screen background %s", filePath);
        File fileTemp1 = new File(filePath);
        if (fileTemp1.exists()) {
            Log.e(TAG, "Using splash screen background %s", filePath);
            return filePath;
        }

        // The empty string signals that nothing was found, which getBackgroundFilename tests with
        // isEmpty.
        return "";
    }

    /**
     * Does nothing unless the fragment is attached, since mListener is set only between onAttach
     * and onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener fails immediately with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that onButtonPressed cannot reach the old context.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
