// Stand-in for the SVGA player library's parser (not served by the registries): it decodes no
// SVGA data; the animation named is answered, on the main thread, as a placeholder entity.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
    }

    public void parse(final String name, final ParseCompletion completion) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (name == null || name.isEmpty()) {
                completion.onError();
            } else {
                completion.onComplete(new SVGAVideoEntity(name));
            }
        });
    }
}
