/*
 * Wraps android.util.Log with a process-wide threshold. readLogLevel takes the level from the
 * first asxi.debug file found in the app files folder, the app cache folder, /tmp or
 * /tmp/pluginshare, and each d, e, i, v and w overload drops messages below that threshold. Until
 * readLogLevel runs the threshold is ERROR, and messages are String.format patterns formatted with
 * Locale.US.
 */
package com.galtebex.asxi.airshowlib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

/**
 * This acts as a wrapper to the android logger class.  This handles the log level set in the debug file.
 */
public class Log {

   private static final String TAG = "Airshow";
   /**
    * Level as text: the trimmed file contents, "Debug" for a blank file, or "Error" when no file
    * is read.
    */
   public static String LEVEL_STRING = "Error";
   /**
    * Compared against the android.util.Log constants, where VERBOSE < DEBUG < INFO < WARN < ERROR,
    * so a lower value lets more messages through.
    */
   public static int LOG_LEVEL = android.util.Log.ERROR;

    /**
     * Later paths are tried only when earlier ones don't exist; a file that exists but can't be
     * read goes to the ERROR branch instead of trying the next path.
     */
    public static void readLogLevel() {
        File asxiDebugFile = new File(SystemUtilities.getLocalFilesFolder()+"/asxi.debug");
        if (!asxiDebugFile.exists()) {
            asxiDebugFile = new File(SystemUtilities.getLocalCacheFolder()+"/asxi.debug");
        }

        if (!asxiDebugFile.exists()) {
            asxiDebugFile = new File("/tmp/asxi.debug");
        }

        if (!asxiDebugFile.exists()) {
            asxiDebugFile = new File("/tmp/pluginshare/asxi.debug");
        }

        if (asxiDebugFile.exists() && asxiDebugFile.canRead()) {
            try {
                FileInputStream loggerStream = new FileInputStream(asxiDebugFile);
                String readStr= StringUtilities.convertStreamToString(loggerStream);
                if (readStr.trim().isEmpty()) {
                    LEVEL_STRING = "Debug";
                } else {
                    LEVEL_STRING = readStr.trim();
                }
                // Matching is case-insensitive and by substring, checked from most to least
                // severe, so "debug error" gives ERROR and "Debug_all" gives VERBOSE, while
                // "debug" or any unmatched text gives DEBUG.
                readStr=readStr.toLowerCase(Locale.US);
                loggerStream.close();

                if (readStr.contains("fatal") || readStr.contains("error")) {
                    LOG_LEVEL = android.util.Log.ERROR;
                }else if (readStr.contains("warning")||readStr.contains("notify")) {
                    LOG_LEVEL = android.util.Log.WARN;
                }else if (readStr.contains("info")) {
                    LOG_LEVEL = android.util.Log.INFO;
                }else if (readStr.contains("debug_")){
                    LOG_LEVEL = android.util.Log.VERBOSE;
                }else { //debug
                    LOG_LEVEL = android.util.Log.DEBUG;
                }
            } catch (FileNotFoundException e) {
                // Any read failure resets both fields to the Error defaults.
                android.util.Log.e(TAG, "Log.readLogLevel Exception: " + e.getMessage());
                LOG_LEVEL = android.util.Log.ERROR;
                LEVEL_STRING = "Error";
            } catch (IOException e) {
                android.util.Log.e(TAG, "Log.readLogLevel Exception: " + e.getMessage());
            LOG_LEVEL = android.util.Log.ERROR;
            LEVEL_STRING = "Error";
            }
        } else {
           LOG_LEVEL = android.util.Log.ERROR;
           LEVEL_STRING = "Error";
        }
    }

    public static int getLogLevel() {
        return LOG_LEVEL;
    }

    public static String getLogLevelString() {
        return LEVEL_STRING;
    }

    /**
     * The message is always passed through String.format, even with no args, so a literal percent
     * sign must be written as %%; a null message is dropped.
     */
    public static void d(String tag, String msg, Object ... args) {
        if(LOG_LEVEL <= android.util.Log.DEBUG) {
            if (msg != null) {
               android.util.Log.d(tag, String.format(Locale.US, msg, args));
            }
        }
    }

    /**
     * Same gate as above, but passes tr so Android appends its stack trace.
     */
    public static void d(String tag, Throwable tr, String msg, Object ... args) {
        if(LOG_LEVEL <= android.util.Log.DEBUG) {
          if (msg != null) {
             android.util.Log.d(tag, String.format(Locale.US, msg, args), tr);
          }
        }
    }

    /**
     * ERROR is the highest threshold readLogLevel sets, so e overloads log at every level it can
     * choose.
     */
    public static void e(String tag, String msg, Object ... args) {
        if(LOG_LEVEL <= android.util.Log.ERROR) {
            if (msg != null) {
                android.util.Log.e(tag, String.format(Locale.US, msg, args));
            }
        }
    }

    public static void e(String tag, Throwable tr, String msg, Object ... args) {
        if(LOG_LEVEL <= android.util.Log.ERROR) {
            if (msg != null) {
                android.util.Log.e(tag, String.format(Locale.US, msg, args), tr);
            }
        }
    }


    public static void i(String tag, String msg, Object ... args) {
        if(LOG_LEVEL <= android.util.Log.INFO) {
            if (msg != null) {
                android.util.Log.i(tag, String.format(Locale.US, msg, args));
            }
        }
    }

    public static void i(String tag, Throwable tr, String msg, Object ... args) {
        if(LOG_LEVEL <= android.util.Log.INFO) {
            if (msg != null) {
                android.util.Log.i(tag, String.format(Locale.US, msg, args), tr);
            }
        }
    }

    public static void v(String tag, String msg, Object ... args) {
        if(LOG_LEVEL <= android.util.Log.VERBOSE) {
            if (msg != null) {
                android.util.Log.v(tag, String.format(Locale.US, msg, args));
            }
        }
    }

    public static void v(String tag, Throwable tr, String msg, Object ... args) {
        if(LOG_LEVEL <= android.util.Log.VERBOSE) {
            if (msg != null) {
                android.util.Log.v(tag, String.format(Locale.US, msg, args), tr);
            }
        }
    }


    public static void w(String tag, String msg, Object ... args) {
        if(LOG_LEVEL <= android.util.Log.WARN) {
            if (msg != null) {
                android.util.Log.w(tag, String.format(Locale.US, msg, args));
            }
        }
    }

    public static void w(String tag, Throwable tr, String msg, Object ... args) {
        if(LOG_LEVEL <= android.util.Log.WARN) {
            if (msg != null) {
                android.util.Log.w(tag, String.format(Locale.US, msg, args), tr);
            }
        }
    }
}
