/*
 * Stand-in for the StandOut floating-window library (wei.mark.standout), which no registry serves:
 * written from the app's calls only. Flags a StandOutWindow gives its windows (getFlags).
 */
package wei.mark.standout.constants;

public class StandOutFlags {
    /** The window never takes the focus, so key events go to the app below it. */
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1;
}
