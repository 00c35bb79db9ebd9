package pa3k;

import robocode.AdvancedRobot;
import robocode.HitRobotEvent;
import robocode.Rules;

/**
 * Orbits the pivot, or the field centre when there is none, with the body at 90 degrees clockwise
 * from the line pivot to robot, so a positive velocity always orbits clockwise.
 */
public class CircleMoving extends RobotModule {
    /** 1 drives forward (clockwise), -1 backward. */
    public int direction = 1;
    protected Tracking tracking;
    protected Position pivot;
    protected double maxSpeed = Rules.MAX_VELOCITY;
    /** Pixels left to drive before stopping, negative when there is no budget. */
    protected double movingBudget = -1;

    public CircleMoving(AdvancedRobot robot, Tracking tracking) {
        super(robot);
        this.tracking = tracking;
    }

    /** Also ends a moving budget. */
    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
        movingBudget = -1;
    }

    /** Full speed, but stop after that many pixels. */
    public void setMovingBudget(double movingBudget) {
        this.maxSpeed = Rules.MAX_VELOCITY;
        this.movingBudget = movingBudget;
    }

    public void setPivot(Position pivot) {
        this.pivot = pivot;
    }

    public void onHitRobot(HitRobotEvent event) {
        direction *= -1;
    }

    @Override
    public void turn() {
        Position position = new Position(robot);
        Position centre = pivot != null ? pivot : new Position(Position.fieldWidth / 2, Position.fieldHeight / 2);
        double heading = centre.getDirectionTo(position) + Math.PI / 2;

        Position ahead = new Position(position);
        ahead.modify(direction, 80, heading);
        if (ahead.getWallDistance() < 40 && ahead.getWallDistance() < position.getWallDistance()) {
            direction *= -1;
        }

        if (movingBudget >= 0) {
            movingBudget = Math.max(0, movingBudget - Math.abs(robot.getVelocity()));
        }
        robot.setTurnRightRadians(AngleUtils.difference(heading, robot.getHeadingRadians()));
        robot.setMaxVelocity(maxSpeed);
        robot.setAhead(direction * (movingBudget >= 0 ? movingBudget : 100));
    }
}
