package pa3k;

import robocode.AdvancedRobot;

/**
 * Keeps our own position, heading and velocity for the last turns, by turn number.
 */
public class SelfTracking extends RobotModule {
    protected Position[] positions;
    protected double[] headings, velocities;

    public SelfTracking(AdvancedRobot robot, int turns) {
        super(robot);
        positions = new Position[turns];
        headings = new double[turns];
        velocities = new double[turns];
    }

    @Override
    public void turn() {
        int i = index(robot.getTime());
        positions[i] = new Position(robot);
        headings[i] = robot.getHeadingRadians();
        velocities[i] = robot.getVelocity();
    }

    protected int index(long time) {
        return (int) Math.floorMod(time, (long) positions.length);
    }

    /** Our position at that turn, or the current one when that turn was not recorded. */
    public Position getPosition(long time) {
        Position position = positions[index(time)];
        return position == null ? new Position(robot) : position;
    }

    public double getHeading(long time) {
        return headings[index(time)];
    }

    public double getVelocity(long time) {
        return velocities[index(time)];
    }
}
