package pa3k;

import robocode.AdvancedRobot;

/**
 * Tracking with the radar: it spins while several opponents live and locks on the last one.
 */
public class GlobalTracking extends Tracking {

    public GlobalTracking(AdvancedRobot robot, SelfTracking selfTracking, OpponentCreator creator) {
        super(robot, selfTracking, creator);
    }

    @Override
    public void turn() {
        super.turn();
        Opponent opponent = getClosestOpponent();
        if (robot.getOthers() == 1 && opponent != null && robot.getTime() - opponent.time <= 1) {
            double bearing = new Position(robot).getDirectionTo(opponent.lastPosition);
            // Twice the angle, so the scan arc sweeps past the opponent and sees it again.
            robot.setTurnRadarRightRadians(2 * AngleUtils.difference(bearing, robot.getRadarHeadingRadians()));
        } else {
            robot.setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
        }
    }
}
