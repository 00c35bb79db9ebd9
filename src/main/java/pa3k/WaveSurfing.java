/*
 * A new escape plan is made only when tracking reports a closest bullet different from the one
 * held in wave. The plan is applied through the speed, direction and moving-budget settings of the
 * parent CalendarMoving. The shooter's last position then serves as pivot until that bullet is
 * marked evaded. The parent's turn runs every tick after this, whether or not a new plan was made,
 * and the TaskExecutor callback simply reverses direction.
 */
package pa3k;

import java.awt.Color;

import robocode.AdvancedRobot;
import robocode.Rules;
import robocode.util.Utils;

/**
 * Looks at the closest bullet, and goes in the direction where the enemy bullets have
 * the lowest coverage. Projects a few movement options (full speed, slow, stop) and
 * picks the one that ends in the least covered bin.
 *
 */

public class WaveSurfing extends CalendarMoving implements TaskExecutor {
    /**
     * The bullet last planned against. Comparing by identity stops the same bullet from being
     * re-planned every tick.
     */
    protected BulletTracking wave = null;

    public WaveSurfing(AdvancedRobot myRobot, Tracking tracking) {
        super(myRobot, tracking);
    }

    @Override
    public void turn() {
        Position currentPosition = new Position(robot);
        BulletTracking bt = tracking.getClosestBullet();
        if (bt != wave && bt != null) {
            wave = bt;
            long time = robot.getTime();

            double[] bins = wave.getEscapeBins();
            for (int i = 0; i < bins.length; i++) {
                Log.log(4, "Escape bins: " + i + ": " + bins[i]);
            }

            Opponent target = wave.getOwner();

            // Ticks left before the bullet reaches the current position, less one.
            long eta = wave.getETA(currentPosition) - time - 1;
            double distance = currentPosition.distance(target.getLastPosition());
            double median = target.getLastPosition().getDirectionTo(currentPosition);

            // Bearing offsets of where each movement option would end after eta ticks, at full
            // speed (Rules.MAX_VELOCITY), 0 or 4. They match the labelled options below.
            double a1 = currentPosition.projectAngle(eta, Rules.MAX_VELOCITY, robot.getVelocity(), target, 0, false);
            double a2 = currentPosition.projectAngle(eta, Rules.MAX_VELOCITY, robot.getVelocity(), target, 1, false);
            double a3 = currentPosition.projectAngle(eta, 0, robot.getVelocity(), target, 0, false);
            double a4 = currentPosition.projectAngle(eta, Rules.MAX_VELOCITY, robot.getVelocity(), target, 0, true);
            double a5 = currentPosition.projectAngle(eta, Rules.MAX_VELOCITY, robot.getVelocity(), target, 1, true);
            double a6 = currentPosition.projectAngle(eta, 4, robot.getVelocity(), target, 0, false);
            double a7 = currentPosition.projectAngle(eta, 4, robot.getVelocity(), target, 1, false);

            Position[] positions = new Position[7];

            int size = positions.length;

            // Fewer escape bins mean fewer options are compared: 20 or more use all seven, 12 to
            // 19 the first five, 6 to 11 the first three, and fewer only full speed ahead and
            // back. All seven points are still computed.
            if (bins.length >= 20) {
                size = positions.length;
            } else if (bins.length >= 12) {
                size = 5;
            } else if (bins.length >= 6) {
                size = 3;
            } else {
                size = 2;
            }

            for (int i = 0; i < positions.length; i++) {
                positions[i] = new Position(wave.getOwner().getLastPosition());
            }

            // Options are mirrored with dir -1 only when the robot is stopped while direction is
            // -1. The stop option ignores dir.
            int dir = 1;
            if (direction == -1 && robot.getVelocity() == 0) {
                dir = -1;
            }

            positions[0].modify(1, distance, Utils.normalAbsoluteAngle(median + dir * a1));  // Full speed ahead
            positions[1].modify(1, distance, Utils.normalAbsoluteAngle(median + dir * a2));  // Full speed backward
            positions[2].modify(1, distance, Utils.normalAbsoluteAngle(median + a3));       // Stop
            positions[3].modify(1, distance, Utils.normalAbsoluteAngle(median + dir * a4));  // Stop Forward
            positions[4].modify(1, distance, Utils.normalAbsoluteAngle(median + dir * a5));  // Stop Backward
            positions[5].modify(1, distance, Utils.normalAbsoluteAngle(median + dir * a6));  // Slow Foward
            positions[6].modify(1, distance, Utils.normalAbsoluteAngle(median + dir * a7));  // Slow Backward

            double angleAdvance = wave.getAngleAdvance();
            int[] indexes = new int[size];
            // Each option's bearing from the bullet source is measured from half a step before the
            // negative angle, divided by the step, truncated and clamped to the bins. With a step
            // of 0.05, a bearing 0.12 past that edge falls in bin 2.
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = (int) (AngleUtils.difference(
                        wave.getSource().getDirectionTo(positions[i]),
                        wave.getNegativeAngle() - angleAdvance / 2) / angleAdvance);

                if (indexes[i] < 0) indexes[i] = 0;
                if (indexes[i] >= bins.length) indexes[i] = bins.length - 1;
                Log.log(3, "Wave surfing escpe " + i + " = bin " + indexes[i] + " (" + bins[indexes[i]] + ")");
            }

            // If the point closest to the wall is too close to it, don't go there
            int tooClose = 0;
            for (int i = 1; i < size; i++) {
                if (positions[i].getWallDistance() < positions[tooClose].getWallDistance()) {
                    tooClose = i;
                }
            }

            // A point less than 100 from a wall gets its bin set to 100000 in the bins array, so
            // that bin loses the search below. Any other option that maps to the same bin is
            // penalised as well. Only the single closest point is checked.
            if (positions[tooClose].getWallDistance() < 100) {
                Log.log(4, "Deleting the idx " + tooClose + " as it is too close to the wall");
                bins[indexes[tooClose]] = 100000.0;
            }

            // Find the lowest
            int idx = 0;
            // Because of <=, ties go to the later option. Only options 1 onward get the small red
            // marker, and the chosen option gets the larger black one.
            for (int i = 1; i < indexes.length; i++) {
                if (bins[indexes[i]] <= bins[indexes[idx]]) {
                    idx = i;
                }
                Log.paintPoint(2, positions[i], Color.RED, 2);
            }
            Log.paintPoint(2, positions[idx], Color.BLACK, 4);

            // Options 1, 4 and 6 reverse direction. Options 3 and 4 limit travel to the distance
            // to their projected point instead of setting a speed.
            switch (idx) {
                case 0:
                    setMaxSpeed(Rules.MAX_VELOCITY);
                    Log.log(3, "Full speed ahead");
                    break;
                case 1:
                    setMaxSpeed(Rules.MAX_VELOCITY);
                    direction *= -1;
                    Log.log(3, "Full speed backwards");
                    break;
                case 2:
                    setMaxSpeed(0);
                    Log.log(3, "Stop");
                    break;
                case 3:
                    setMovingBudget(currentPosition.distance(positions[idx]));
                    Log.log(3, "Farward with stop");
                    break;
                case 4:
                    setMovingBudget(currentPosition.distance(positions[idx]));
                    direction *= -1;
                    Log.log(3, "Backward with stop");
                    break;
                case 5:
                    setMaxSpeed(4);
                    Log.log(3, "Slow forward");
                    break;
                case 6:
                    setMaxSpeed(4);
                    direction *= -1;
                    Log.log(3, "Slow backward");
                    break;
            }

            // The pivot is a new Position built from the shooter's last position.
            setPivot(new Position(target.getLastPosition()));
        }

        // This check runs every tick, so the pivot is dropped once the planned bullet is marked
        // evaded, even when no new bullet arrives.
        if (wave != null && wave.getEvaded()) {
            setPivot(null);
        }

        super.turn();
    }

    /**
     * TaskExecutor callback that reverses the travel direction whenever it is invoked.
     */
    public void execute(CalendarMoving moving, CalendarMovingTask task) {
        direction *= -1;
    }
}
