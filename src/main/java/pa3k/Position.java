package pa3k;

import robocode.AdvancedRobot;
import robocode.util.Utils;

/**
 * A point on the battle field, which knows the field's size.
 */
public class Position {
    protected static double fieldWidth, fieldHeight;

    public double x, y;

    public static void setBattleField(AdvancedRobot robot) {
        fieldWidth = robot.getBattleFieldWidth();
        fieldHeight = robot.getBattleFieldHeight();
    }

    public Position(AdvancedRobot robot) {
        this(robot.getX(), robot.getY());
    }

    public Position(Position position) {
        this(position.x, position.y);
    }

    public Position(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double distance(Position position) {
        return Math.hypot(position.x - x, position.y - y);
    }

    /** Absolute angle from this point to the other, clockwise from north. */
    public double getDirectionTo(Position position) {
        return Utils.normalAbsoluteAngle(Math.atan2(position.x - x, position.y - y));
    }

    public void modify(int direction, double distance, double angle) {
        x += direction * distance * Math.sin(angle);
        y += direction * distance * Math.cos(angle);
    }

    /** Distance to the nearest wall, negative outside the field. */
    public double getWallDistance() {
        return Math.min(Math.min(x, y), Math.min(fieldWidth - x, fieldHeight - y));
    }

    /**
     * Simulates eta turns of driving from this point with Robocode's acceleration (1) and
     * deceleration (2) toward maxSpeed, in the current travel direction or, with reverse 1, the
     * opposite one. With stop the second half brakes to 0. Returns the signed distance travelled
     * divided by the distance to the target, the angle as seen from the target.
     */
    public double projectAngle(long eta, double maxSpeed, double velocity, Opponent target, int reverse, boolean stop) {
        double goal = (velocity < 0 ? -maxSpeed : maxSpeed) * (reverse == 1 ? -1 : 1);
        double v = velocity;
        double travelled = 0;
        for (long i = 0; i < eta; i++) {
            if (stop && i >= eta / 2) {
                goal = 0;
            }
            double rate = v * goal >= 0 && Math.abs(goal) > Math.abs(v) ? 1 : 2;
            v = v < goal ? Math.min(goal, v + rate) : Math.max(goal, v - rate);
            travelled += v;
        }
        return travelled / distance(target.getLastPosition());
    }
}
