/*
 * Aims by ranking rather than at the single highest bin. Each shot stores its bins in a
 * TronAimingSquareInfo. Once at least 15 hits and possible hits are recorded, each returning hit
 * or possible hit has the enemy's actual position rated against those stored bins, and the
 * rating's group is counted in rankingBins. When aiming, the bins near the peak are sorted into
 * the same rating groups, and the group with the most recorded hits per current bin is chosen. A
 * bin from that group is then drawn at random, weighted by its normalised value.
 */
package pa3k;

import java.awt.Color;

import robocode.AdvancedRobot;
import robocode.util.Utils;

public class TronAimingSquare extends TronAiming {
    /** hit counts for the different rankings */
    protected int[] rankingBins;

    public TronAimingSquare(AdvancedRobot myRobot, String enemyName, boolean learning) {
        super(myRobot, enemyName, learning);

        // The ranking counts come from TronAimingSquareDataStorage, looked up by enemy name.
        rankingBins = TronAimingSquareDataStorage.getRankingBins(enemyName);
    }

    /**
     * Builds the bullet with createBulletTracking instead of the parent's getBestAimingAngle, so
     * TronAiming's own pick is never made here. The bins use the parent's aiming weights with
     * kernel factor 2.
     */
    @Override
    public BulletTracking getBestAimingAngle(Position source, Opponent target, Tracking tracking, double power, long time) {
        BulletTracking bullet = createBulletTracking(source, target, tracking, power, time);

        TronAimingSquareInfo bs = new TronAimingSquareInfo(
                getPositiveBins(bullet,
                                0.90,
                                1,
                                -0.2,
                                0.1,
                                2),
                getNegativeBins(bullet,
                                0.90,
                                1,
                                -0.2,
                                0.1,
                                2)
        );

        bullet.setAimingInfo(bs);

        double[] bins = bs.getBins();
        int[] rankings = new int[rankingBins.length];
        for (int i = 0; i < rankings.length; i++) {
            rankings[i] = 0;
        }

        int maxIdx = bs.getMaxIndex();
        int minIdx = bs.getMinIndex();
        // Counts how many bins within a third of the bins' length of the peak fall into each
        // rating group. A value is normalised to 0..1 between the lowest and highest bin, and
        // subtracting 0.00001 keeps the peak below the array's end. With 4 groups, 0.6 gives group
        // 2 and the peak gives 3. The lowest bin gives a tiny negative value, which the int cast
        // truncates to 0.
        for (int i = 0; i < bins.length; i++) {
            if (Math.abs(maxIdx - i) > bins.length / 3) continue;
            int idx = (int) (((bins[i] - bins[minIdx]) / (bins[maxIdx] - bins[minIdx]) - 0.00001) * rankingBins.length);
            rankings[idx]++;
        }

        for (int r : rankings) {
            Log.log(3, "" + r);
        }

        // Select the group to shoot on
        int grp = rankingBins.length - 1;
        // Picks the group with the highest recorded hits per current candidate bin, skipping
        // groups with no candidates. grp starts at the last group, but it is replaced as soon as
        // that group has none. The division is on ints, so 9 hits over 2 bins scores 4 and 2 over
        // 3 scores 0. On equal scores the group already chosen stays.
        for (int i = 0; i < rankingBins.length; i++) {
            if (rankings[i] == 0) continue;
            if (rankings[grp] == 0 || (rankingBins[i] / rankings[i]) > (rankingBins[grp] / rankings[grp])) {
                grp = i;
            }
        }

        Log.log(3, "Selecting the group " + grp + " with " + rankingBins[grp] + "/" + rankings[grp]);

        // Falls back to the peak bin when the chosen group has no recorded hits.
        int idx = maxIdx;

        // If the ranking is high enough and there is something to shoot on
        if (rankingBins[grp] > 0 && rankings[grp] > 0) {
            int r[] = new int[bins.length];
            double total = 0;
            int count = 0;
            // Candidates are the bins within half the bins' length of the peak, a wider window
            // than the counting above, whose normalised value lies in the group's range. For group
            // 2 of 4 that range is 0.5 to 0.75.
            for (int i = 0; i < bins.length; i++) {
                if (Math.abs(maxIdx - i) > bins.length / 2) continue;
                double d = ((bins[i] - bins[minIdx]) / (bins[maxIdx] - bins[minIdx]));
                if (d >= ((double) grp) / rankingBins.length && d <= (grp + 1.0) / rankingBins.length) {
                    Log.log(3, "  bins[" + i + "] = " + bins[i] + "(" + d + ")");
                    r[count++] = i;
                    total += d;
                }
            }

            // Roulette pick weighted by normalised value. With candidates at 0.5 and 0.7, the
            // total is 1.2; for a draw of 0.6, the running sum first reaches it at the second
            // candidate.
            idx = r[0];
            double currentTotal = 0;
            double random = Utils.getRandom().nextDouble() * total;

            for (int i = 0; i < count; i++) {
                double d = ((bins[r[i]] - bins[minIdx]) / (bins[maxIdx] - bins[minIdx]));
                currentTotal += d;
                if (random <= currentTotal) {
                    idx = r[i];
                    break;
                }
            }
        }

        // The combined bins have getNegBinsCount()-1 entries before the middle. For example, with 5
        // negative bins, idx 4 is the middle angle.
        double fa = bullet.middleAngle + bullet.getAngleAdvance() * (idx - bs.getNegBinsCount() + 1);
        bullet.setFiringAngle(fa);

        bs.paintBins(4, bullet, Color.WHITE, 0);
        Log.paintLine(2, source, fa, Color.RED, 0);

        return bullet;
    }

    @Override
    public double[] getEscapeBins(BulletTracking bullet) {
        return super.getEscapeBins(bullet);
    }

    @Override
    public void dumpStats() {
        super.dumpStats();

        for (int i = 0; i < rankingBins.length; i++) {
            Log.log(1, "Ranking " + ((100 * i) / rankingBins.length) + "%: " + rankingBins[i]);
        }
    }

    /**
     * Ignores bullets that carry no stored aiming info. The rating from possibleHit is multiplied
     * by the group count minus 0.0001, which keeps a rating of 1 in the last group. With 4 groups,
     * 1 gives index 3 and 0.5 gives 1.
     */
    protected void processEnemyPosition(BulletTracking b) {
        if (possibleHits.size() + hits.size() < 15) {
            return;
        }

        TronAimingSquareInfo bs = (TronAimingSquareInfo) b.getAimingInfo();
        if (bs == null) return;

        double v = bs.possibleHit(b);
        Log.log(3, "Enemy position rating: " + v);
        int idx = (int) (v * (rankingBins.length - 0.0001));
        rankingBins[idx]++;
    }

    @Override
    public void hit(BulletTracking b) {
        // The rating runs before the parent handles the hit, and likewise for possible hits below.
        processEnemyPosition(b);
        super.hit(b);
    }

    @Override
    public void possibleHit(BulletTracking b) {
        processEnemyPosition(b);
        super.possibleHit(b);
    }
}
