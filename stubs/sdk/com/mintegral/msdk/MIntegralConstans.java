// Stand-in for the Mintegral SDK (an ad network, not rebuilt): SDK switches.
package com.mintegral.msdk;

public class MIntegralConstans {
    public static boolean IS_DOWANLOAD_FINSH_PLAY;
    /** Set by tests: every Mintegral load then answers "no fill". */
    public static boolean noFill;
    /** Set by tests: a shown rewarded video is then closed before its end. */
    public static boolean closeEarly;
}
