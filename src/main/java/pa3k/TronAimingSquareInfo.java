package pa3k;

import java.awt.Color;

/**
 * TronAimingSquare's bins of one wave: the negative bins scaled to the positive ones, the middle
 * bin merged, then the positive bins. Index getNegBinsCount() - 1 is the middle angle.
 */
public class TronAimingSquareInfo {
    protected double[] bins;
    protected int negBinsCount, maxIndex, minIndex;

    public TronAimingSquareInfo(double[] pBins, double[] nBins) {
        negBinsCount = nBins.length;
        double ratio = ((double) nBins.length) / pBins.length;
        bins = new double[nBins.length + pBins.length - 1];
        for (int i = 0; i < nBins.length; i++) {
            bins[i] = nBins[i] * ratio;
        }
        bins[nBins.length - 1] += pBins[0];
        for (int i = 1; i < pBins.length; i++) {
            bins[nBins.length - 1 + i] = pBins[i];
        }
        for (int i = 0; i < bins.length; i++) {
            if (bins[i] > bins[maxIndex])
                maxIndex = i;
            if (bins[i] < bins[minIndex])
                minIndex = i;
        }
    }

    public double[] getBins() {
        return bins;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public int getMinIndex() {
        return minIndex;
    }

    public int getNegBinsCount() {
        return negBinsCount;
    }

    /** The 0..1 value, between the min and max bin, of the bin where the wave's firing angle falls. */
    public double possibleHit(BulletTracking b) {
        int bin = (int) Math.round(AngleUtils.difference(b.getFiringAngle(), b.middleAngle) / b.getAngleAdvance()) + negBinsCount - 1;
        return value(Math.max(0, Math.min(bins.length - 1, bin)));
    }

    protected double value(int bin) {
        return (bins[bin] - bins[minIndex]) / (bins[maxIndex] - bins[minIndex]);
    }

    public void paintBins(int level, BulletTracking b, Color c, int turns) {
        double distance = b.getSource().distance(b.getTarget());
        for (int i = 0; i < bins.length; i++) {
            double angle = b.middleAngle + b.getAngleAdvance() * (i - negBinsCount + 1);
            int alpha = 20 + (int) (100 * value(i));
            Log.paintArc(level, b.getSource(), angle - b.getAngleAdvance() / 2, b.getAngleAdvance(), distance,
                    new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha), turns);
        }
    }
}
