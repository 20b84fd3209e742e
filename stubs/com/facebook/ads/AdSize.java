// Stand-in for the Facebook Audience Network SDK (an ad service that is not part of this build):
// banner size constants.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
