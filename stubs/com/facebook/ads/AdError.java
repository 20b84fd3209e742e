// Stand-in for the Facebook Audience Network SDK (an ad service that is not part of this build):
// an ad load error carrying a message.
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
