/*
 * Checks, with fixed numbers, the motion projection, wave angles cut at the walls, the merging and
 * drawing of TronAimingSquare bins, and Log's levels and painting lifetimes. JUnit builds a new
 * instance for each test, so viper, its tracking lists and enemy start fresh every time. Static
 * state such as Log.paintings and the ranking storage keyed by name is not reset. The instance
 * block gives the field its size from viper, 800 by 600, and places enemy 200 px north of (400,
 * 300), the source the tests use.
 */
package pa3k;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.geom.Arc2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The rules that the jobs rest on: motion projection, wave angles, the aimings' bins and Log.
 */
public class RulesTest {
    ViperTest.TestViper viper = new ViperTest.TestViper();
    Opponent enemy = viper.createOpponent("square", viper);

    {
        Position.setBattleField(viper);
        enemy.lastPosition = new Position(400, 500);
    }

    /**
     * Every wave here uses the same arguments. The asserts below show a target velocity of 8 and
     * an escape angle of asin(8/11), where 11 = 20 − 3·3 is the speed of a power-3 bullet.
     */
    BulletTracking wave(Position source, Position target) {
        return new BulletTracking(enemy.aiming, enemy, source, target, Math.PI / 2, 8, 0, 3, 10);
    }

    @Test
    public void projectAngleFollowsRobocodesMotion() {
        Position p = new Position(400, 300);
        // The result is the distance travelled over the 200 px range. From rest with a top speed
        // of 8 over 20 turns, the speeds are 1 to 8, which sum to 36, then twelve turns at 8 add
        // 96, for 132 in all. With top speed 4 the sum is 10 + 16·4 = 74, which is smaller.
        double full = p.projectAngle(20, 8, 0, enemy, 0, false);
        assertEquals(132.0 / 200, full, 1e-9);
        assertTrue(full > p.projectAngle(20, 4, 0, enemy, 0, false));
        // A direction argument of 1 gives the same distance the other way, so the sign flips. A
        // top speed of 0 never moves.
        assertEquals(-full, p.projectAngle(20, 8, 0, enemy, 1, false), 1e-9);
        assertEquals(0, p.projectAngle(20, 0, 0, enemy, 0, false), 0);
        // From 8 backwards the robot brakes by 2 first: 6, 4, 2, 0, -1, -2.
        assertEquals(9.0 / 200, p.projectAngle(6, 8, 8, enemy, 1, false), 1e-9);
        // Stopping from 8 brakes in the second half: 8, 8, 8, 6, 4, 2.
        assertEquals(36.0 / 200, p.projectAngle(6, 8, 8, enemy, 0, true), 1e-9);
    }

    @Test
    public void waveAnglesSpanTheEscapeAngleCutAtTheWalls() {
        // Enemy is due north, so the middle angle is 0 and the two edges lie symmetric at
        // ±asin(8/11).
        BulletTracking open = wave(new Position(400, 300), new Position(400, 500));
        double escape = Math.asin(8 / 11.0);
        assertEquals(0, open.middleAngle, 0);
        assertEquals(escape, open.getPositiveAngle(), 1e-9);
        assertEquals(-escape, open.getNegativeAngle(), 1e-9);
        assertEquals(18 / 200.0, open.getAngleAdvance(), 1e-9);
        assertEquals(8, open.getTargetVelocity(), 1e-9);
        assertEquals(0.5, open.getMidAngleRatio(), 1e-9);

        // 100 px from the east wall, the clockwise side is cut.
        BulletTracking cut = wave(new Position(700, 300), new Position(700, 500));
        assertTrue(cut.getPositiveAngle() < escape && cut.getPositiveAngle() >= cut.middleAngle);
        assertEquals(-escape, cut.getNegativeAngle(), 1e-9);
        assertTrue(cut.isTowardWall());
        assertTrue(cut.getMidAngleRatio() > 0.5);

        // The aiming ratio maps each side on its own: the negative edge gives 0, the middle 0.5
        // and the positive edge 1. So half the negative angle gives 0.25 even on this cut wave,
        // and 1 and -1 rad are held at the edges.
        cut.recordFiringAngle(1);
        assertEquals(1, cut.getAimingRatio(), 0);
        cut.recordFiringAngle(cut.getNegativeAngle() / 2);
        assertEquals(0.25, cut.getAimingRatio(), 1e-9);
        cut.recordFiringAngle(-1);
        assertEquals(0, cut.getAimingRatio(), 0);
    }

    @Test
    public void squareInfoMergesTheMiddleBin() {
        // Here ratio = 3/3 = 1, so the negative bins stay 0, 6, 2. The middle bin gets 2 + 1 = 3,
        // and the positive bins 5 and 3 follow, which gives {0, 6, 3, 5, 3}. The max is at index 1
        // and the min at index 0.
        TronAimingSquareInfo info = new TronAimingSquareInfo(new double[] {1, 5, 3}, new double[] {0, 6, 2});
        assertArrayEquals(new double[] {0, 6, 3, 5, 3}, info.getBins(), 1e-9);
        assertEquals(1, info.getMaxIndex());
        assertEquals(0, info.getMinIndex());
        BulletTracking b = wave(new Position(400, 300), new Position(400, 500));
        // One advance right of the middle gives bin round(1) + 3 − 1 = 3. Its value is (5 − 0) /
        // (6 − 0) = 5/6.
        b.setFiringAngle(b.getAngleAdvance());
        assertEquals(5 / 6.0, info.possibleHit(b), 1e-9);
    }

    @Test
    public void tronAimingSquareAimsAndKeepsItsRankingAcrossRounds() {
        // Each getBestAimingAngle call adds a wave to viper.tracking.bullets, hence the 16 counted
        // below. The recorded angles cycle through 0, 0.2 and 0.4.
        TronAimingSquare square = new TronAimingSquare(viper, "square", true);
        enemy.aiming = square;
        for (int i = 0; i < 16; i++) {
            BulletTracking b = square.getBestAimingAngle(new Position(400, 300), enemy, viper.tracking, 3, i);
            assertTrue(Math.abs(AngleUtils.difference(b.getFiringAngle(), b.middleAngle)) < 1);
            b.recordFiringAngle(0.2 * (i % 3));
            square.possibleHit(b);
        }
        assertEquals(16, viper.tracking.bullets.size());
        int ranked = 0;
        for (int r : square.rankingBins) {
            ranked += r;
        }
        assertEquals(1, ranked);
        // A new instance with the same name gets the very same ranking array, kept in the static
        // storage. For that reason the drawing test below uses its own name, "draw".
        assertSame(square.rankingBins, new TronAimingSquare(viper, "square", true).rankingBins);
    }

    @Test
    public void tronAimingSquareDrawsEachBinOfTheBestGroupByItsValue() {
        TronAimingSquare square = new TronAimingSquare(viper, "draw", true);
        enemy.aiming = square;
        Position source = new Position(400, 300);
        // Three hits each one, two and three steps right of the middle: one top group of three bins.
        for (int i = 0; i < 9; i++) {
            BulletTracking b = square.getBestAimingAngle(source, enemy, viper.tracking, 3, 0);
            b.setFiringAngle(b.middleAngle + (i % 3 + 1) * b.getAngleAdvance());
            square.hits.add(b);
        }
        square.rankingBins[3] = 1;
        int[] picked = new int[3];
        for (int i = 0; i < 300; i++) {
            BulletTracking b = square.getBestAimingAngle(source, enemy, viper.tracking, 3, 0);
            // The steps right of the middle, 1 to 3, become indexes 0 to 2.
            picked[(int) Math.round(AngleUtils.difference(b.getFiringAngle(), b.middleAngle) / b.getAngleAdvance()) - 1]++;
        }
        // Each bin is drawn about a third of the time.
        for (int p : picked) {
            // 300 draws spread over three bins expect about 100 each, and the bounds of 60 and 150
            // allow for chance.
            assertTrue(p > 60 && p < 150);
        }
    }

    @Test
    public void logKeepsWhatItsLevelAllowsForTheGivenTurns() {
        // System.out is swapped to catch what Log prints. It is restored before the assert, so a
        // failure still prints normally.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        Log.log(1, "shown");
        Log.log(2, "hidden");
        System.setOut(out);
        assertEquals("shown" + System.lineSeparator(), printed.toString());

        // The level-2 point is dropped and the level-1 line and arc are kept, which makes two
        // paintings.
        Log.paintPoint(2, new Position(1, 1), Color.RED, 2);
        Log.paintLine(1, new Position(1, 1), 0, Color.RED, 1);
        Log.paintArc(1, new Position(50, 50), 0, Math.PI / 2, 40, Color.RED, 0);
        assertEquals(2, Log.paintings.size());
        // The quarter from north clockwise to east.
        Arc2D arc = (Arc2D) Log.paintings.get(1).shape;
        // Coordinates have y growing north. (60, 70) lies north-east of the centre (50, 50),
        // inside the quarter, while north-west and south-east points are outside it.
        assertTrue(arc.contains(60, 70) && !arc.contains(40, 70) && !arc.contains(60, 30));

        // Each paint uses up one turn: the arc, given 0 turns, goes after the first paint, and the
        // line, given 1 turn, goes after the second.
        viper.onPaint(new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB).createGraphics());
        assertEquals(1, Log.paintings.size());
        viper.onPaint(new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB).createGraphics());
        assertTrue(Log.paintings.isEmpty());
    }
}
