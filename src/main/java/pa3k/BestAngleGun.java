package pa3k;

import robocode.AdvancedRobot;
import robocode.Rules;

/**
 * Turns the gun each turn to the angle that the target's aiming rates best, and fires once the gun
 * is cool and has reached the previous turn's angle.
 */
public class BestAngleGun extends Gun {
    /** The wave aimed at in the previous turn, where the gun now points. */
    protected BulletTracking aimed;

    public BestAngleGun(AdvancedRobot robot, Tracking tracking) {
        super(robot, tracking);
    }

    @Override
    public void turn() {
        if (target == null) {
            target = tracking.getClosestOpponent();
        }
        if (target == null) {
            return;
        }
        Position position = new Position(robot);

        if (aimed != null && robot.getGunHeat() == 0 && robot.getGunTurnRemainingRadians() == 0) {
            aimed.bullet = robot.setFireBullet(aimed.power);
        }

        double power = Math.max(Rules.MIN_BULLET_POWER, Math.min(Math.min(Rules.MAX_BULLET_POWER, 600 / position.distance(target.getLastPosition())), robot.getEnergy() / 10));
        aimed = target.aiming.getBestAimingAngle(position, target, tracking, power, robot.getTime());
        robot.setTurnGunRightRadians(AngleUtils.difference(aimed.getFiringAngle(), robot.getGunHeadingRadians()));
    }
}
