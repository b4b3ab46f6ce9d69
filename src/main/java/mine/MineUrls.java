/*
 * Holds the key and URL constants for the "my" screen, each URL built on URL.URL_BASE_PHP.
 */
package mine;

import com.torbedor.iReader.app.URL;

public class MineUrls {

	/**
	 * Key name for the "my" screen red point.
	 */
	public static final String RED_POINT_KEY ="me_red_point";

	/**
	 * 我的界面数据接口
	 */
	public static final String MY_TAB_URL = URL.URL_BASE_PHP + "/zyapi/bookstore/user/mytab";

	/**
	 * 用户资产页
	 */
	public static final String ASSETS_URL = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=User.Assets";
	/**
	 * 礼物中心接口
	 */
	public static final String GIFT_CENTER_URL = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=User_GiftCenter.Index";
	public static final String VIP_URL = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Vip.Index";

	public final static String SVIP_URL = URL.URL_BASE_PHP + "/zytc/public/index.php?ca=Svip.Index&source=client";

	public final static String RECHARGE_URL = URL.URL_BASE_PHP + "/zytc/public/index.php?ca=Recharge.Index";

	/**
	 * 偏好设置页
	 */
	public final static String PREFER_URL = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Personality.Prefer";

	/**
	 * 积分兑换等级页
	 */
	public final static String POINTS_GRADING_URL = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=User_Grading.PointsToGrading";
}
