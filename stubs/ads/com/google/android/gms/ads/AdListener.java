// Stand-in for Google Mobile Ads' AdListener.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** the ad has loaded */
    public void a() {
    }

    /** the ad has closed */
    public void c() {
    }
}
