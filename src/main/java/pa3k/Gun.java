package pa3k;

import robocode.AdvancedRobot;
import robocode.RobotDeathEvent;

/**
 * Base of the guns: keeps the target opponent.
 */
public abstract class Gun extends RobotModule {
    protected Tracking tracking;
    protected Opponent target;

    public Gun(AdvancedRobot robot, Tracking tracking) {
        super(robot);
        this.tracking = tracking;
    }

    /** The rammed robot becomes the target. */
    public void hitRobot(Opponent opponent) {
        target = opponent;
    }

    public void robotDeath(RobotDeathEvent event) {
        if (target != null && target.name.equals(event.getName())) {
            target = null;
        }
    }
}
