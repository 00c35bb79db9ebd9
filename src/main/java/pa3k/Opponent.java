package pa3k;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;

/**
 * What is known of one enemy robot from its scans, with the aiming at it and the model of its gun.
 */
public class Opponent {
    protected String name;
    protected AdvancedRobot robot;
    /** Aims our gun at this opponent. */
    protected Aiming aiming;
    /** Models this opponent's gun aimed at us. */
    protected Aiming enemyAiming;

    protected Position lastPosition, previousPosition;
    protected double heading, velocity, acceleration, energy;
    protected long time;

    public Opponent(String name, AdvancedRobot robot, Aiming aiming, Aiming enemyAiming) {
        this.name = name;
        this.robot = robot;
        this.aiming = aiming;
        this.enemyAiming = enemyAiming;
    }

    public Position getLastPosition() {
        return lastPosition;
    }

    /** Records a scan and returns the energy drop since the previous one. */
    public double update(ScannedRobotEvent event) {
        Position position = new Position(robot);
        position.modify(1, event.getDistance(), robot.getHeadingRadians() + event.getBearingRadians());
        double drop = 0;
        if (lastPosition != null) {
            drop = energy - event.getEnergy();
            acceleration = event.getVelocity() - velocity;
        }
        previousPosition = lastPosition == null ? position : lastPosition;
        lastPosition = position;
        heading = event.getHeadingRadians();
        velocity = event.getVelocity();
        energy = event.getEnergy();
        time = event.getTime();
        return drop;
    }
}
