// Stand-in for the Facebook Audience Network SDK (an ad service that is not part of this build):
// a banner view that never gets an ad. Loading reports an error to the listener and shows nothing;
// the view has zero size and draws nothing, and destroy() hides it.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    public interface AdLoadConfig {
    }

    public interface AdLoadConfigBuilder {
        AdLoadConfigBuilder withAdListener(AdListener listener);

        AdLoadConfig build();
    }

    private static final class Config implements AdLoadConfig {
        final AdListener listener;

        Config(AdListener listener) {
            this.listener = listener;
        }
    }

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setWillNotDraw(true);
    }

    public AdLoadConfigBuilder buildLoadAdConfig() {
        return new AdLoadConfigBuilder() {
            private AdListener listener;

            @Override
            public AdLoadConfigBuilder withAdListener(AdListener l) {
                this.listener = l;
                return this;
            }

            @Override
            public AdLoadConfig build() {
                return new Config(listener);
            }
        };
    }

    public void loadAd(AdLoadConfig config) {
        AdListener listener = config instanceof Config ? ((Config) config).listener : null;
        if (listener != null) {
            listener.onError(this, new AdError("No ad service in this build"));
        }
    }

    /** Like the real view's destroy, which drops its ad content: the banner no longer shows. */
    public void destroy() {
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
