// Stand-in for Google Mobile Ads' AdSize: only the medium rectangle that the app asks for.
package com.google.android.gms.ads;

public final class AdSize {

    /** medium rectangle, 300 x 250 */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
