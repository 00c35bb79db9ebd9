/*
 * Turns the recorded hits, possible hits and misses of earlier bullets into weighted angle bins on
 * each side of a new bullet's middle angle, and uses them both to choose a firing angle and to
 * rate escape angles. getPositiveBins and getNegativeBins pass each recorded bullet to fillBin,
 * which splits bullets by aiming ratio and weighs each one by how closely its velocity, mid-angle
 * ratio and acceleration match the current bullet. Negative bins run from the negative edge up to
 * the middle, and positive bins run from the middle outward. Both sides therefore hold a middle
 * entry, and callers merge the two. paintBins draws the bins around the shooter.
 */
package pa3k;

import java.awt.Color;

import robocode.AdvancedRobot;

public class TronAiming extends Aiming {

    public TronAiming(AdvancedRobot myRobot, String enemyName, boolean learning) {
        super(myRobot, enemyName, learning);
    }

    @Override
    public void dumpStats() {
        super.dumpStats();
    }

    /**
     * Draws each side's bins as arcs around source at the given distance. Each arc's transparency
     * is scaled between the lowest and highest value across both sides, with negative values
     * scaled by ratio. The shared middle is drawn once, as the sum of both middle entries, so both
     * side loops leave it out.
     */
    private void paintBins(double[] pBins, double[] nBins, Position source, double negAngle, double midAngle, double angleAdvance, double distance, Color c) {
        // Negative values are multiplied by nBins.length / pBins.length wherever they meet
        // positive ones. With 6 negative and 3 positive bins, each negative value counts double.
        double ratio = ((double) nBins.length) / pBins.length;

        int maxPIdx = 0;
        int minPIdx = 0;
        int maxNIdx = 0;
        int minNIdx = 0;

        for (int i = 0; i < pBins.length; i++) {
            if (pBins[i] > pBins[maxPIdx])
                maxPIdx = i;
            if (pBins[i] < pBins[minPIdx])
                minPIdx = i;
        }

        for (int i = 0; i < nBins.length; i++) {
            if (nBins[i] > nBins[maxNIdx])
                maxNIdx = i;
            if (nBins[i] < nBins[minNIdx])
                minNIdx = i;
        }

        // min and max cover both sides, and max is raised to the merged middle so the middle arc's
        // shade stays in range. When every bin is zero, max - min is zero, the shade ratio is NaN,
        // the int cast gives 0 and each arc gets alpha 20.
        double min = nBins[minNIdx] * ratio < pBins[minPIdx] ? nBins[minNIdx] * ratio : pBins[minPIdx];
        double max = nBins[maxNIdx] * ratio > pBins[maxPIdx] ? nBins[maxNIdx] * ratio : pBins[maxPIdx];
        double mid = nBins[nBins.length - 1] * ratio + pBins[0];
        max = max > mid ? max : mid;

        // Negative bin i sits nBins.length - 1 - i steps before the middle. The extra half step
        // starts the arc at the bin's edge so it is centred on its angle, and a divider line goes
        // at that edge. With 4 negative bins, bin 0 is centred three steps below midAngle.
        for (int i = 0; i < nBins.length - 1; i++) {
            Log.paintArc(4,
                    source,
                    midAngle - angleAdvance * (nBins.length - 1 - i) - angleAdvance / 2,
                    angleAdvance,
                    distance,
                    new Color(c.getRed(), c.getGreen(), c.getBlue(), 20 + (int) (100.0 * ((nBins[i] * ratio - min) / (max - min)))),
                    0);
            Log.paintLine(4,
                    source,
                    midAngle - angleAdvance * (nBins.length - 1 - i) - angleAdvance / 2,
                    new Color(c.getRed(), c.getGreen(), c.getBlue(), 100),
                    0);
        }

        // The middle arc is centred on midAngle and shaded by the merged middle value, in an alpha
        // range of 20 to 110 rather than the 20 to 120 of the side arcs.
        Log.paintArc(4,
                source,
                midAngle - angleAdvance / 2,
                angleAdvance,
                distance,
                new Color(c.getRed(), c.getGreen(), c.getBlue(), 20 + (int) (90.0 * ((mid - min) / (max - min)))),
                0);

        // Positive bin i is centred i steps past midAngle. Bin 0 is the middle, already drawn
        // above.
        for (int i = 1; i < pBins.length; i++) {
            Log.paintArc(4,
                    source,
                    midAngle + angleAdvance * i - angleAdvance / 2,
                    angleAdvance,
                    distance,
                    new Color(c.getRed(), c.getGreen(), c.getBlue(), 20 + (int) (100.0 * ((pBins[i] - min) / (max - min)))),
                    0);
            Log.paintLine(4,
                    source,
                    midAngle + angleAdvance * i - angleAdvance / 2,
                    new Color(c.getRed(), c.getGreen(), c.getBlue(), 100),
                    0);
        }

        // Full-colour lines mark the negative edge and the middle angle.
        Log.paintLine(4,
                source,
                negAngle,
                c,
                0);

        Log.paintLine(4,
                source,
                midAngle,
                c,
                0);
    }

    /**
     * Lets the superclass build the bullet, then replaces its firing angle with the centre of the
     * strongest bin across both sides. Hits weigh 0.90, possible hits 1 and misses -0.2, so angles
     * where bullets missed pull a bin down. Neighbours get a tenth of each bullet's weight, and
     * the similarity kernel uses factor 1.5.
     */
    @Override
    public BulletTracking getBestAimingAngle(Position source, Opponent target, Tracking tracking, double power, long time) {
        BulletTracking bullet = super.getBestAimingAngle(source, target, tracking, power, time);

        Log.log(4, "neg " + bullet.getNegativeAngle() + ", mid " + bullet.getMiddleAngle() + ", pos " + bullet.getPositiveAngle() + ", step " + bullet.getAngleAdvance() + (bullet.isTowardWall() ? ", towards wall" : ""));

        double[] pBins = getPositiveBins(bullet,
                0.90,
                1,
                -0.2,
                0.1,
                1.5);

        double[] nBins = getNegativeBins(bullet,
                0.90,
                1,
                -0.2,
                0.1,
                1.5);

        // Painted before the middle merge below, which would otherwise count the middle twice.
        paintBins(pBins, nBins, source, bullet.getNegativeAngle(), bullet.getMiddleAngle(), bullet.getAngleAdvance(), bullet.getSource().distance(bullet.getTarget()), Color.WHITE);

        double ratio = ((double) nBins.length) / pBins.length;
        // Merges the scaled negative middle into positive bin 0. From here on, pBins[0] holds the
        // full middle value, and the last negative entry serves only as the starting candidate
        // below.
        pBins[0] += nBins[nBins.length - 1] * ratio;

        int maxPIdx = 0;
        // The search starts at the unmerged negative middle, and the loop skips that entry.
        // Another negative bin becomes the pick only if it beats that raw middle value.
        int maxNIdx = nBins.length - 1;
        for (int i = 0; i < pBins.length; i++) {
            Log.log(3, "pBin[" + i + "] = " + pBins[i]);
            if (pBins[i] > pBins[maxPIdx])
                maxPIdx = i;
        }

        for (int i = 0; i < nBins.length - 1; i++) {
            Log.log(3, "nBin[" + i + "] = " + nBins[i] * ratio);
            if (nBins[i] > nBins[maxNIdx])
                maxNIdx = i;
        }

        double fa = 0;
        // Ties go to the positive side. With 5 negative bins, if maxNIdx is 1 the angle is the
        // middle minus 3 steps, and if positive bin 2 wins it is the middle plus 2 steps. If no
        // negative bin beat the raw middle but the negative side still wins, the shot goes at the
        // middle.
        if (nBins[maxNIdx] * ratio > pBins[maxPIdx]) {
            fa = bullet.middleAngle - bullet.getAngleAdvance() * (nBins.length - 1 - maxNIdx);
        } else {
            fa = bullet.middleAngle + bullet.getAngleAdvance() * maxPIdx;
        }

        bullet.setFiringAngle(fa);


        return bullet;
    }

    /** Overriding to plot the value on the map */
    @Override
    public double[] getEscapeBins(BulletTracking bullet) {
        // Escape bins use different weights: hits 1, possible hits 0.40 and misses 0, so misses
        // add nothing. Neighbours get 0.9 of each bullet's weight, and the kernel uses the wider
        // factor 3.
        double neighborFactor = 0.9;
        double[] pBins = getPositiveBins(bullet,
                1,
                0.40,
                0,
                neighborFactor, 3);

        double[] nBins = getNegativeBins(bullet,
                1,
                0.40,
                0,
                neighborFactor, 3);

        // Holds the negative side first and the middle only once. Indices 0 to n-2 are the scaled
        // negative bins, n-1 is the middle, and the rest are positive bins 1 onward. With 3
        // negative and 4 positive bins, r has 6 entries and the middle is r[2].
        double[] r = new double[pBins.length + nBins.length - 1];

        paintBins(pBins, nBins, bullet.getSource(), bullet.getNegativeAngle(), bullet.getMiddleAngle(), bullet.getAngleAdvance(), bullet.getSource().distance(bullet.getTarget()), Color.RED);

        double ratio = ((double) nBins.length) / pBins.length;
        for (int i = 0; i < nBins.length - 1; i++) {
            r[i] = nBins[i] * ratio;
        }

        for (int i = nBins.length - 1; i < nBins.length + pBins.length - 1; i++) {
            r[i] = pBins[i - (nBins.length - 1)];
        }

        // The middle adds the scaled negative middle to positive bin 0, then 0.9 of that total is
        // added to each neighbour, on top of the spread fillBin already made. The guards stop a
        // one-bin side from writing outside r.
        r[nBins.length - 1] += nBins[nBins.length - 1] * ratio;
        if (nBins.length > 1)
            r[nBins.length - 2] += r[nBins.length - 1] * neighborFactor;
        if (pBins.length > 1)
            r[nBins.length] += r[nBins.length - 1] * neighborFactor;
        return r;
    }

    /**
     * Adds one recorded bullet b to one side's bins, compared against the bullet target that is
     * being aimed now. Bullets on the other side of the middle are skipped, as are bullets with a
     * zero firing angle or an aiming ratio outside 0 to 1.
     */
    private void fillBin(BulletTracking b, BulletTracking target, double[] bins, boolean forward, double weight, double neighbourFactor, double factor) {
        if (b.getFiringAngle() == 0)
            return;

        double r = b.getAimingRatio();
        if (r < 0 || r > 1) {
            Log.log(1, "fffffff3:" + b);
            return;
        }

        // The aiming ratio is split at 0.5: ratios from 0.5 to 1 go to the positive bins and
        // ratios below 0.5 to the negative bins, each stretched to 0 to 1. A ratio of exactly 0.5
        // lands in positive bin 0, and a ratio just below 0.5 lands in the last negative bin, so
        // both end up at the middle.
        if (r >= 0.5 && forward) {
            r = (r - 0.5) * 2;
        } else if (r < 0.5 && !forward) {
            r = r * 2;
        } else {
            return;
        }

        // For example, a forward ratio of 0.75 becomes 0.5, which with 5 bins gives bin 2.
        int binNo = (int) (r * bins.length);

        // A ratio of exactly 1, the edge of the range, gives an index equal to the length: it
        // belongs in the last bin.
        if (binNo >= bins.length) {
            binNo = bins.length - 1;
        }

        // Similarity weighting: each difference between the current bullet and b multiplies the
        // weight by exp(-|d / factor|). The differences are velocity (halved), mid-angle ratio
        // (tripled) and acceleration (halved). Identical situations keep the full weight. With
        // factor 1.5, a velocity gap of 3 alone scales the weight by exp(-1), about 0.37.
        double[] arr = new double[3];
        arr[0] = (target.getTargetVelocity() - b.getTargetVelocity()) / 2;
        arr[1] = (target.getMidAngleRatio() - b.getMidAngleRatio()) * 3;
        arr[2] = (target.getAcceleration() - b.getAcceleration()) / 2;

        double val = weight;

        for (double d : arr) {
            val *= Math.exp(-Math.abs(d / factor));
        }

        // The bin gets the full value and each existing neighbour gets the value times
        // neighbourFactor. A negative miss weight subtracts in the same way.
        bins[binNo] += val;
        val *= neighbourFactor;

        if (binNo > 0)
            bins[binNo - 1] += val;
        if (binNo < bins.length - 1)
            bins[binNo + 1] += val;
    }

    /**
     * There is one bin per angle step from the middle to the positive angle, plus one for the
     * middle itself, so a span of 0.3 with steps of 0.1 gives 4 bins. The hits, possible hits and
     * misses lists are each run through fillBin with their own weight.
     */
    protected double[] getPositiveBins(BulletTracking target, double hitWeight, double possibleHitWeight, double missWeight, double neighbourFactor, double factor) {
        double[] bins = new double[(int) Math.round(AngleUtils.difference(target.getPositiveAngle(), target.getMiddleAngle()) / target.getAngleAdvance()) + 1];

        for (int i = 0; i < bins.length; i++) {
            bins[i] = 0;
        }

        for (BulletTracking b : hits) {
            fillBin(b, target, bins, true, hitWeight, neighbourFactor, factor);
        }

        for (BulletTracking b : possibleHits) {
            fillBin(b, target, bins, true, possibleHitWeight, neighbourFactor, factor);
        }

        for (BulletTracking b : misses) {
            fillBin(b, target, bins, true, missWeight, neighbourFactor, factor);
        }
        return bins;
    }

    protected double[] getNegativeBins(BulletTracking target, double hitWeight, double possibleHitWeight, double missWeight, double neighbourFactor, double factor) {
        // The count follows the same rule from the negative angle to the middle. Index 0 is the
        // negative edge and the last index is the middle. A count of zero or less is logged before
        // the array is created.
        int count = (int) Math.round(AngleUtils.difference(target.getMiddleAngle(), target.getNegativeAngle()) / target.getAngleAdvance()) + 1;
        if (count <= 0)
            Log.log(1, "Error with angles: " + target);
        double[] bins = new double[count];

        for (int i = 0; i < bins.length; i++) {
            bins[i] = 0;
        }

        for (BulletTracking b : hits) {
            fillBin(b, target, bins, false, hitWeight, neighbourFactor, factor);
        }

        for (BulletTracking b : possibleHits) {
            fillBin(b, target, bins, false, possibleHitWeight, neighbourFactor, factor);
        }

        for (BulletTracking b : misses) {
            fillBin(b, target, bins, false, missWeight, neighbourFactor, factor);
        }

        return bins;
    }
}
