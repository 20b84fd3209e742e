// Stand-in for the Facebook Audience Network SDK (an ad service that is not part of this build):
// marker type for an ad.
package com.facebook.ads;

public interface Ad {
}
