package pa3k;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps TronAimingSquare's ranking per enemy for the whole battle: static fields outlive the
 * rounds.
 */
public class TronAimingSquareDataStorage {
    protected static Map<String, int[]> rankingBins = new HashMap<String, int[]>();

    public static int[] getRankingBins(String enemyName) {
        int[] bins = rankingBins.get(enemyName);
        if (bins == null) {
            bins = new int[4];
            rankingBins.put(enemyName, bins);
        }
        return bins;
    }
}
