// Stand-in for the MoPub SDK's NativeRendererHelper: puts a native ad's content into views. A text
// goes into a TextView; an image URL goes into an ImageView as a solid colour, with the URL as the
// view's tag (the stand-in downloads nothing). A missing view or a view of another kind is skipped.
package com.mopub.nativeads;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

public class NativeRendererHelper {

    /** Puts each extra of the ad into the view bound to its name (a String as text or image URL). */
    public static void updateExtras(View mainView, Map<String, Integer> extrasIds,
            Map<String, Object> extras) {
        for (Map.Entry<String, Integer> entry : extrasIds.entrySet()) {
            View view = mainView.findViewById(entry.getValue());
            Object value = extras.get(entry.getKey());
            if (value instanceof String) {
                addText(view, (String) value);
                addImage(view, (String) value);
            }
        }
    }

    static void addText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    static void addImage(View view, String imageUrl) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(
                    imageUrl == null ? null : new ColorDrawable(Color.LTGRAY));
            view.setTag(imageUrl);
        }
    }
}
