// Stand-in for the ad plugin's ad position manager contract (no ad plugin here: nothing creates
// one).
package com.torbedor.iReader.module.idriver.ad;

public interface IAdPosManager {
}
