/*
 * Estimates the distance in metres between two longitude/latitude points given in degrees,
 * treating the small area between them as flat.
 */
package evbevik.framework.utils;

public class DistanceUtils {
	
	private static final double PI = Math.PI;
    private static final double R = 6371229;
    
    /**
     * 计算两点之间的距离，单位米
     */
    public static double getDistance(final double longt1, final double lat1, final double longt2, final double lat2) 
    {
        double x, y, distance;
        // East-west span is scaled by the cosine of the mean latitude, so a degree of longitude
        // counts half as much at 60° as at the equator.
        x = (longt2 - longt1) * PI * R
                * Math.cos(((lat1 + lat2) / 2) * PI / 180) / 180;
        y = (lat2 - lat1) * PI * R / 180;
        distance = Math.hypot(x, y);
        return distance;
    }
    
}
