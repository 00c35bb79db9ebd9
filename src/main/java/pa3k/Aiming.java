package pa3k;

import java.util.ArrayList;
import java.util.List;

import robocode.AdvancedRobot;

/**
 * Chooses firing angles at one enemy from the waves recorded as hits, possible hits and misses.
 * Possible hits, waves that passed without a bullet, are kept only when learning is on.
 */
public abstract class Aiming {
    protected AdvancedRobot robot;
    protected String enemyName;
    protected boolean learning;

    protected List<BulletTracking> hits = new ArrayList<BulletTracking>();
    protected List<BulletTracking> possibleHits = new ArrayList<BulletTracking>();
    protected List<BulletTracking> misses = new ArrayList<BulletTracking>();

    public Aiming(AdvancedRobot robot, String enemyName, boolean learning) {
        this.robot = robot;
        this.enemyName = enemyName;
        this.learning = learning;
    }

    /** A wave from source toward the target's last state, registered with tracking. */
    public BulletTracking createBulletTracking(Position source, Opponent target, Tracking tracking, double power, long time) {
        BulletTracking bullet = new BulletTracking(this, target, source, target.getLastPosition(), target.heading,
                target.velocity, target.acceleration, power, time);
        tracking.addBullet(bullet);
        return bullet;
    }

    public BulletTracking getBestAimingAngle(Position source, Opponent target, Tracking tracking, double power, long time) {
        BulletTracking bullet = createBulletTracking(source, target, tracking, power, time);
        bullet.setFiringAngle(bullet.middleAngle);
        return bullet;
    }

    public abstract double[] getEscapeBins(BulletTracking bullet);

    public void hit(BulletTracking b) {
        hits.add(b);
    }

    public void possibleHit(BulletTracking b) {
        if (learning) {
            possibleHits.add(b);
        }
    }

    public void miss(BulletTracking b) {
        misses.add(b);
    }

    public void dumpStats() {
        Log.log(1, enemyName + (learning ? " (learning)" : "") + ": " + hits.size() + " hits, "
                + possibleHits.size() + " possible hits, " + misses.size() + " misses");
    }
}
