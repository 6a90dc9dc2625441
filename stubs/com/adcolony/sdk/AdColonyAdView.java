// Stand-in for the AdColony SDK's AdColonyAdView: a filled banner/rectangle (a FrameLayout of a
// solid colour, sized from its AdColonyAdSize). A click on it reports onClicked until destroy().
package com.adcolony.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {

    private final String zoneId;

    AdColonyAdView(Context context, String zoneId, AdColonyAdSize size,
            AdColonyAdViewListener listener) {
        super(context);
        this.zoneId = zoneId;
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(
                Math.round(size.width * density), Math.round(size.height * density)));
        setBackgroundColor(Color.rgb(0x15, 0x65, 0xc0));
        setOnClickListener(v -> listener.onClicked(this));
    }

    public String getZoneId() {
        return zoneId;
    }

    public void destroy() {
        setOnClickListener(null);
    }
}
