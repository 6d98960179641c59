// Stand-in for Flurry (com.flurry.android): the performance metrics flag the app asks for.
package com.flurry.android;

public class FlurryPerformance {
    public static final int ALL = 0xFF;
}
