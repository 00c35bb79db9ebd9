/*
 * Runs one real three-round battle on an 800 by 600 field before any test, and the listener
 * reduces each turn to counters in static fields. The three tests only read those counters and the
 * final results. The listener takes robot 0 as Viper and robot 1 as Crazy. It samples a turn only
 * when both robots are alive and the turn number is at least 20, and it still records output and
 * body colour on every turn.
 */
package pa3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.util.Utils;

/**
 * Viper in the real engine (robots folder target/robots) for 3 rounds against sample.Crazy,
 * which moves and shoots back.
 */
public class BattleTest {
    /**
     * Collects Viper's printed output from every turn, so one test can look for "Exception" and
     * show the whole text when it fails.
     */
    static StringBuilder output = new StringBuilder();
    static BattleResults[] results;
    /**
     * turns counts only the sampled turns, and the other counters are measured against it.
     * bodyColor keeps the colour from the last turn seen.
     */
    static int turns, radarOnTarget, nearWall, stopped, reversed, bodyColor;

    @BeforeClass
    public static void fight() {
        RobocodeEngine engine = new RobocodeEngine(new File("target"));
        engine.addBattleListener(new BattleAdaptor() {
            // The last nonzero velocity of Viper. Because of it, a reversal is still seen across a
            // stop: with 8, then 0, then -2, the -2 is compared with the kept 8 and counts.
            double velocity;

            @Override
            public void onTurnEnded(TurnEndedEvent event) {
                IRobotSnapshot viper = event.getTurnSnapshot().getRobots()[0];
                IRobotSnapshot crazy = event.getTurnSnapshot().getRobots()[1];
                output.append(viper.getOutputStreamSnapshot());
                bodyColor = viper.getBodyColor();
                // Output and colour are taken above this return so that they cover every turn,
                // while the counters skip the early turns and any turn with a dead robot.
                if (!viper.getState().isAlive() || !crazy.getState().isAlive() || event.getTurnSnapshot().getTurn() < 20) {
                    return;
                }
                turns++;
                // atan2 of dx over dy gives Robocode's bearing, with 0 north and clockwise: Crazy
                // due east gives π/2.
                double bearing = Math.atan2(crazy.getX() - viper.getX(), crazy.getY() - viper.getY());
                // normalRelativeAngle wraps the gap into [-π, π), so a heading of 6.2 against a
                // bearing of 0.1 counts as close.
                radarOnTarget += Math.abs(Utils.normalRelativeAngle(bearing - viper.getRadarHeading())) < 0.4 ? 1 : 0;
                // 800 and 600 repeat the field size given below. This counts turns that end within
                // 30 px of the nearest wall.
                nearWall += Math.min(Math.min(viper.getX(), 800 - viper.getX()), Math.min(viper.getY(), 600 - viper.getY())) < 30 ? 1 : 0;
                stopped += viper.getVelocity() == 0 ? 1 : 0;
                // The product is negative only when the signs differ, so a turn at velocity 0
                // never counts as a reversal.
                reversed += viper.getVelocity() * velocity < 0 ? 1 : 0;
                velocity = viper.getVelocity() != 0 ? viper.getVelocity() : velocity;
            }

            @Override
            public void onBattleCompleted(BattleCompletedEvent event) {
                results = event.getIndexedResults();
            }
        });
        // Passing true makes runBattle wait for the end, so results is set before any test reads
        // it.
        engine.runBattle(new BattleSpecification(3, new BattlefieldSpecification(800, 600),
                engine.getLocalRepository("pa3k.Viper*,sample.Crazy")), true);
        engine.close();
    }

    @Test
    public void viperFightsEveryRoundAndOutscoresCrazy() {
        assertFalse(output.toString(), output.toString().contains("Exception"));
        assertEquals(3, results[0].getFirsts() + results[0].getSeconds());
        assertTrue(results[0].getScore() > results[1].getScore());
        // The snapshot gives the colour as an int, so the expected Color is compared through
        // getRGB.
        assertEquals(new Color(202, 196, 227).getRGB(), bodyColor);
    }

    @Test
    public void radarKeepsTheOpponentScannedAndTheGunHits() {
        // Viper's radar must be within 0.4 rad of Crazy on over 90% of the sampled turns.
        assertTrue(radarOnTarget + " of " + turns, radarOnTarget > 0.9 * turns);
        assertTrue(results[0].getBulletDamage() > 0);
    }

    @Test
    public void movementStopsReversesAndKeepsOffTheWalls() {
        assertTrue(stopped > 0 && reversed > 0);
        // Fewer than 5% of sampled turns may end near a wall.
        assertTrue(nearWall + " of " + turns, nearWall < 0.05 * turns);
    }
}
