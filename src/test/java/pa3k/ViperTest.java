/*
 * Runs Viper's modules without the engine. TestViper answers the robot getters from fields and
 * stores the commands the modules issue. turn() sets the time and then runs RobotModule.turn over
 * viper.modules. scan() feeds a scan of "enemy" 200 px due north, heading east at 8 with a chosen
 * energy, so an energy drop between two scans reads as a shot. Each test then sends Robocode
 * events and checks tracking, the gun, movement and the radar command.
 */
package pa3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;

/**
 * Viper's modules joined as Viper joins them, driven turn by turn outside the engine. We stand at
 * (400, 300); "enemy" is scanned 200 px north, driving east at 8.
 */
public class ViperTest {
    /** Viper with the robot state and commands that its modules use kept in fields. */
    static class TestViper extends Viper {
        /**
         * Robot state and the last radar and ahead commands. The radar starts 0.5 rad clockwise of
         * the enemy's bearing of 0.
         */
        double x = 400, y = 300, gunHeat, radarHeading = 0.5, radarTurn, ahead;
        long time;

        public double getX() { return x; }
        public double getY() { return y; }
        public long getTime() { return time; }
        public double getHeadingRadians() { return 0; }
        public double getVelocity() { return 0; }
        public double getEnergy() { return 100; }
        public int getOthers() { return 1; }
        public double getBattleFieldWidth() { return 800; }
        public double getBattleFieldHeight() { return 600; }
        public double getGunHeat() { return gunHeat; }
        public double getGunHeadingRadians() { return 0; }
        public double getGunTurnRemainingRadians() { return 0; }
        public double getRadarHeadingRadians() { return radarHeading; }
        public void setTurnRadarRightRadians(double radians) { radarTurn = radians; }
        public void setTurnGunRightRadians(double radians) { }
        public void setTurnRightRadians(double radians) { }
        public void setMaxVelocity(double velocity) { }
        public void setAhead(double distance) { ahead = distance; }

        /**
         * Only firing sets gunHeat, and nothing here cools it, so after one shot the gun heat
         * stays at 3.
         */
        public Bullet setFireBullet(double power) {
            gunHeat = 3;
            return new Bullet(0, x, y, power, "Viper", null, true, 1);
        }
    }

    TestViper viper = new TestViper();

    {
        Position.setBattleField(viper);
    }

    void turn(long time) {
        viper.time = time;
        RobotModule.turn(viper.modules);
    }

    void scan(long time, double energy) {
        // Bearing 0 and distance 200 place enemy at (400, 500), with heading π/2 (east) and
        // velocity 8.
        ScannedRobotEvent event = new ScannedRobotEvent("enemy", energy, 0, 200, Math.PI / 2, 8, false);
        event.setTime(time);
        viper.onScannedRobot(event);
    }

    @Test
    public void enemyFireBecomesAWaveThatIsSurfedAndEvaded() {
        scan(1, 100);
        turn(1);
        // The drop from 100 to 97 makes a wave from enemy toward us, timed at the earlier scan,
        // turn 1.
        scan(2, 97);
        BulletTracking wave = viper.tracking.getClosestBullet();
        assertEquals(500, wave.getSource().y, 1e-9);
        assertEquals(300, wave.getTarget().y, 1e-9);
        assertEquals(1, wave.time);
        assertEquals(19, wave.getETA(new Position(viper)));

        turn(2);
        // The closest wave's source becomes the movement pivot, and the radar is turned 1 rad
        // anticlockwise.
        assertEquals(500, viper.moving.pivot.y, 1e-9);
        assertEquals(-1, viper.radarTurn, 1e-9);
        // By turn 21 the wave has passed us, so it is marked evaded and leaves tracking. The pivot
        // clears one turn later.
        turn(21);
        assertTrue(wave.getEvaded());
        assertNull(viper.tracking.getClosestBullet());
        turn(22);
        assertNull(viper.moving.pivot);
    }

    @Test
    public void bulletsThatHitUsOrOurBulletsGoToTheShootersWaves() {
        scan(1, 100);
        scan(2, 97);
        scan(3, 95);
        Opponent enemy = viper.tracking.getByName("enemy");
        BulletTracking first = viper.tracking.enemyBullets.get(0), second = viper.tracking.enemyBullets.get(1);

        // At turn 19 the first wave's front is 198 px out, the second's 238.
        viper.time = 19;
        // The bullet is at y 302, 198 px from 500, which matches the first wave. Heading π is
        // straight south, the middle, so the ratio is 0.5. A hit returns 3 × power to the shooter:
        // 95 + 9.
        viper.onHitByBullet(new HitByBulletEvent(0, new Bullet(Math.PI, 400, 302, 3, "enemy", "Viper", false, 7)));
        assertEquals(first, enemy.enemyAiming.hits.get(0));
        assertEquals(0.5, first.getAimingRatio(), 1e-9);
        assertEquals(95 + 3 * 3, enemy.energy, 1e-9);

        // A heading far outside the escape angles is limited to its edge.
        Bullet hit = new Bullet(0.1, 400, 262, 2, "enemy", null, false, 8);
        viper.onBulletHitBullet(new BulletHitBulletEvent(new Bullet(0, 400, 262, 1, "Viper", null, false, 9), hit));
        // Its y of 262 is 238 px out, which matches the second wave. Once both bullets are
        // accounted for, no enemy wave is left.
        assertEquals(second, enemy.enemyAiming.misses.get(0));
        assertEquals(0, second.getAimingRatio(), 0);
        assertTrue(viper.tracking.enemyBullets.isEmpty());
    }

    @Test
    public void ourShotsTeachTheLearningAimingWhereToFire() {
        scan(1, 100);
        turn(1);
        turn(2);
        BulletTracking fired = viper.tracking.bullets.get(0);
        Opponent enemy = viper.tracking.getByName("enemy");
        assertEquals(3, fired.bullet.getPower(), 0);
        // A hit beyond the clockwise edge counts at the edge, in the last positive bin.
        double heading = fired.getPositiveAngle() + 0.2;
        // The hit event's energy of 90 replaces the enemy's energy.
        viper.onBulletHit(new BulletHitEvent("enemy", 90, new Bullet(heading, 400, 480, 3, "Viper", "enemy", false, 1)));
        assertSame(fired, enemy.aiming.hits.get(0));
        assertEquals(90, enemy.energy, 0);

        turn(3);
        BulletTracking aimed = ((BestAngleGun) viper.gun).aimed;
        // With the only hit at the positive edge, the next aim lands within half a bin of that
        // edge.
        assertEquals(aimed.getPositiveAngle(), aimed.getFiringAngle(), aimed.getAngleAdvance() / 2);

        // Waves without a bullet that pass the enemy are possible hits, for the learning aiming only.
        turn(25);
        assertFalse(enemy.aiming.possibleHits.isEmpty());
        enemy.enemyAiming.possibleHit(aimed);
        // The enemy's aiming model keeps no possible hits, even when given a wave directly.
        assertTrue(enemy.enemyAiming.possibleHits.isEmpty());
    }

    @Test
    public void aRamReachesMovementGunAndTracking() {
        scan(1, 100);
        // A ram at fault reverses the movement and makes the rammed robot the gun's target. The
        // next scan's drop from 100 to 99.4 matches the ram, so no wave is made.
        viper.onHitRobot(new HitRobotEvent("enemy", 0, 99.4, true));
        assertEquals(-1, viper.moving.direction);
        assertSame(viper.tracking.getByName("enemy"), viper.gun.target);
        scan(2, 99.4);
        assertNull(viper.tracking.getClosestBullet());
    }

    @Test
    public void deathsDropTheOpponentOrDumpTheStats() {
        scan(1, 100);
        scan(2, 97);
        turn(2);
        PrintStream out = System.out;
        ByteArrayOutputStream dump = new ByteArrayOutputStream();
        System.setOut(new PrintStream(dump));
        viper.onDeath(new DeathEvent());
        System.setOut(out);
        // The dump at death lists each aiming's counts. The one wave here has no hits, misses or
        // possible hits yet.
        assertTrue(dump.toString(), dump.toString().contains("enemy (learning): 0 hits, 0 possible hits, 0 misses"));

        // The death of the only enemy removes its record, its waves, our tracked bullets, the gun
        // target and the pivot.
        viper.onRobotDeath(new RobotDeathEvent("enemy"));
        assertNull(viper.tracking.getByName("enemy"));
        assertNull(viper.tracking.getClosestBullet());
        assertTrue(viper.tracking.bullets.isEmpty());
        assertNull(viper.gun.target);
        assertNull(viper.moving.pivot);
    }

    @Test
    public void circlingTurnsBackBeforeAWallAndReversesWhenBooked() {
        // At x 750, 50 px from the east wall, the first turn reverses the circling and drives 100
        // back.
        viper.x = 750;
        viper.y = 350;
        turn(1);
        assertEquals(-1, viper.moving.direction);
        assertEquals(-100, viper.ahead, 0);

        // Moving to (400, 200), away from the walls, so that only the booked calendar entry can
        // reverse the direction.
        viper.x = 400;
        viper.y = 200;
        long due = ((CalendarMoving) viper.moving).calendar.get(0).time;
        assertTrue(due >= 11 && due <= 41);
        // The direction holds until the booked turn, then flips back to 1 exactly at it.
        turn(due - 1);
        assertEquals(-1, viper.moving.direction);
        turn(due);
        assertEquals(1, viper.moving.direction);
    }
}
