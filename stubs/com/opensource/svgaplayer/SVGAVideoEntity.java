// Stand-in for the SVGA player library's parsed animation (not served by the registries): it
// keeps only the name of the animation, which is shown as a plain placeholder.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    public final String name;

    public SVGAVideoEntity(String name) {
        this.name = name;
    }
}
