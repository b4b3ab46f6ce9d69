/*
 * Static planar geometry helpers: a point-in-circle test by Euclidean distance, the distance
 * between two points, and the atan2 angle converted to degrees.
 */
package app.util;

public class GeometryUtil {


	public static boolean isPointInCircle(float circleCenterX,float circleCenterY,float circleRadius,float x,float y){
		// The comparison is strict, so a point lying exactly on the rim counts as outside.
		return Math.sqrt((x - circleCenterX) * (x - circleCenterX) + (y - circleCenterY) * (y - circleCenterY)) < circleRadius;
	}

	/**
	 *
	 * 两个点的间的距离
	 */
	public static double pointDistance(double x1, double y1, double x2, double y2){
		double distance = Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
		return  distance;
	}

	public static double calculateAngle(double y, double x){
		return Math.toDegrees(Math.atan2(y, x));
	}
}
