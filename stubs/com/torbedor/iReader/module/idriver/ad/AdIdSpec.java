// Stand-in for the ad plugin's id layout: the high byte of an ad id is its type.
package com.torbedor.iReader.module.idriver.ad;

public class AdIdSpec {
    public static int getAdType(int adId) {
        return adId & 0xFF000000;
    }
}
