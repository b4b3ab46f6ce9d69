package com.torbedor.iReader.account.ui;

/** Number helpers of the experience curve. */
class ExperienceMath {
	/** The number an experience text holds; 0 when it holds none. */
	static float toValue(String experience) {
		try {
			return Float.parseFloat(experience.trim());
		} catch (Exception e) {
			return 0f;
		}
	}

	/** value's share of total (0 when total is not positive). */
	static float ratio(float value, float total) {
		return total > 0 ? value / total : 0f;
	}
}
