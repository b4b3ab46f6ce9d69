// Stand-in for the SVGA player library's drawable (not served by the registries): one solid
// rounded shape in place of the animation.
package com.opensource.svgaplayer;

import android.graphics.drawable.GradientDrawable;

public class SVGADrawable extends GradientDrawable {
    public SVGADrawable(SVGAVideoEntity entity) {
        setColor(0xFFFF8A3D);
        setCornerRadius(12f);
    }
}
