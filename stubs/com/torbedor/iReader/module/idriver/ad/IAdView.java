// Stand-in for the ad plugin's ad view contract (the ad plugin is not in this build, so no view
// is ever created).
package com.torbedor.iReader.module.idriver.ad;

public interface IAdView {
}
