// Stand-in for the SVGA player library's view (not served by the registries): shows its
// placeholder drawable while the animation runs and hides it when stopped.
package com.opensource.svgaplayer;

import android.content.Context;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private int mLoops;

    public SVGAImageView(Context context) {
        super(context);
    }

    public int getLoops() {
        return mLoops;
    }

    /** How often the animation repeats; 0 for ever. */
    public void setLoops(int loops) {
        mLoops = loops;
    }

    public void startAnimation() {
        setImageAlpha(255);
    }

    public void stopAnimation() {
        setImageAlpha(0);
    }
}
