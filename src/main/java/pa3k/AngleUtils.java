package pa3k;

import robocode.util.Utils;

/**
 * Angle helpers, in radians.
 */
public class AngleUtils {
    /** The relative angle from b to a, in -PI..PI. */
    public static double difference(double a, double b) {
        return Utils.normalRelativeAngle(a - b);
    }
}
