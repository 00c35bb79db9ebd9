/*
 * Keeps a record of every scanned opponent by name, turns each energy drop into an enemy wave, and
 * settles both our waves and theirs. Our waves arrive through addBullet when an Aiming creates
 * them. Bullet events settle a wave at the bullet's heading, while turn settles passed waves at
 * the angle of the target's position as a possible hit. Each settled wave goes to the Aiming
 * stored in it. Enemy waves read SelfTracking for the turn before the scan, so SelfTracking must
 * have recorded those turns for the position and velocities to be real.
 */
package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;

/**
 * Keeps the opponents by name, our waves toward them and their waves toward us, and hands each
 * resolved wave to the aiming that owns it.
 */
public abstract class Tracking extends RobotModule {
    protected SelfTracking selfTracking;
    protected OpponentCreator creator;
    /**
     * Used here only to clear the pivot when a robot dies.
     */
    protected CircleMoving moving;

    /**
     * Insertion order is scan order, which decides ties in getClosestOpponent.
     */
    protected Map<String, Opponent> opponents = new LinkedHashMap<String, Opponent>();
    /** Our waves, one for each aim of the gun. */
    protected List<BulletTracking> bullets = new ArrayList<BulletTracking>();
    /** The opponents' waves, read from their energy drops. */
    protected List<BulletTracking> enemyBullets = new ArrayList<BulletTracking>();

    public Tracking(AdvancedRobot robot, SelfTracking selfTracking, OpponentCreator creator) {
        super(robot);
        this.selfTracking = selfTracking;
        this.creator = creator;
    }

    public void setMoving(CircleMoving moving) {
        this.moving = moving;
    }

    public Opponent getByName(String name) {
        return opponents.get(name);
    }

    public void addBullet(BulletTracking bullet) {
        bullets.add(bullet);
    }

    public void opponentScanned(ScannedRobotEvent event) {
        Opponent opponent = opponents.get(event.getName());
        if (opponent == null) {
            // A name is created again if it is scanned after robotDeath removed it.
            opponent = creator.createOpponent(event.getName(), robot);
            opponents.put(event.getName(), opponent);
        }
        // update has to run first, because it moves the old lastPosition into previousPosition. On
        // the first scan the drop is 0, so no wave starts then.
        double drop = opponent.update(event);
        // For example, energy 100 then 98 gives a drop of 2, which becomes a power-2 wave. The
        // energy changes from our hits, the shooter's bonus and rams are already applied to the
        // stored energy elsewhere, so they do not count as shots.
        if (drop >= Rules.MIN_BULLET_POWER && drop <= Rules.MAX_BULLET_POWER) {
            // It fired the turn before, at us as we were then.
            long time = event.getTime() - 1;
            // The difference between our velocities at time and time-1 gives the acceleration. A
            // turn that was never recorded reads as velocity 0.
            double velocity = selfTracking.getVelocity(time);
            enemyBullets.add(new BulletTracking(opponent.enemyAiming, opponent, opponent.previousPosition,
                    selfTracking.getPosition(time), selfTracking.getHeading(time), velocity,
                    velocity - selfTracking.getVelocity(time - 1), drop, time));
        }
    }

    /** Our wave that holds the bullet. */
    protected BulletTracking ourWave(Bullet bullet) {
        for (BulletTracking b : bullets) {
            // Unfired waves hold a null bullet, so they never match.
            if (bullet.equals(b.bullet)) {
                return b;
            }
        }
        return null;
    }

    /** The wave of the bullet's shooter whose front is nearest to the bullet. */
    protected BulletTracking enemyWave(Bullet bullet) {
        Position position = new Position(bullet.getX(), bullet.getY());
        BulletTracking nearest = null;
        double nearestGap = Double.POSITIVE_INFINITY;
        for (BulletTracking b : enemyBullets) {
            // The gap compares the bullet's distance from the source with the wave's radius. For
            // example, a power-2 wave (speed 14) fired 10 turns ago has a radius of 140, so a
            // bullet 150 away gives a gap of 10.
            double gap = Math.abs(b.source.distance(position) - (robot.getTime() - b.time) * Rules.getBulletSpeed(b.power));
            if (b.owner.name.equals(bullet.getName()) && gap < nearestGap) {
                nearest = b;
                nearestGap = gap;
            }
        }
        return nearest;
    }

    /** Drops the wave from its list and hands it, fired along the bullet's heading, to its aiming. */
    protected void resolve(List<BulletTracking> waves, BulletTracking b, Bullet bullet, boolean hit) {
        // If no wave matched, nothing is recorded.
        if (b == null) {
            return;
        }
        waves.remove(b);
        // The bullet's heading is where it was really aimed, limited to the escape range.
        b.recordFiringAngle(bullet.getHeadingRadians());
        if (hit) {
            b.aiming.hit(b);
        } else {
            b.aiming.miss(b);
        }
    }

    public void bulletHit(BulletHitEvent event) {
        resolve(bullets, ourWave(event.getBullet()), event.getBullet(), true);
        Opponent opponent = opponents.get(event.getName());
        if (opponent != null) {
            // The event energy is the value after our damage, so the next scan's drop does not
            // read that damage as a shot.
            opponent.energy = event.getEnergy();
        }
    }

    public void bulletMissed(BulletMissedEvent event) {
        resolve(bullets, ourWave(event.getBullet()), event.getBullet(), false);
    }

    public void bulletHitBullet(BulletHitBulletEvent event) {
        // Our bullet was destroyed, so its wave is dropped and counts as neither a hit nor a miss.
        bullets.remove(ourWave(event.getBullet()));
        resolve(enemyBullets, enemyWave(event.getHitBullet()), event.getHitBullet(), false);
    }

    public void hitByBullet(HitByBulletEvent event) {
        resolve(enemyBullets, enemyWave(event.getBullet()), event.getBullet(), true);
        Opponent opponent = opponents.get(event.getName());
        if (opponent != null) {
            // The shooter gains the hit bonus, so adding it here keeps the next drop down to the
            // power of its new shot.
            opponent.energy += Rules.getBulletHitBonus(event.getPower());
        }
    }

    /** The ram costs the opponent energy, which must not be read as a shot. */
    public void onHitRobot(HitRobotEvent event) {
        Opponent opponent = opponents.get(event.getName());
        if (opponent != null) {
            opponent.energy -= Rules.ROBOT_HIT_DAMAGE;
        }
    }

    public void robotDeath(RobotDeathEvent event) {
        // The waves of the removed opponent are dropped from both lists.
        Opponent opponent = opponents.remove(event.getName());
        for (List<BulletTracking> waves : Arrays.asList(bullets, enemyBullets)) {
            for (Iterator<BulletTracking> it = waves.iterator(); it.hasNext();) {
                if (it.next().owner == opponent) {
                    it.remove();
                }
            }
        }
        if (moving != null) {
            // The pivot is cleared on every death, whichever robot it belonged to.
            moving.setPivot(null);
        }
    }

    public void death(DeathEvent event) {
        for (Opponent opponent : opponents.values()) {
            // Runs on our own death and prints each opponent's statistics.
            opponent.aiming.dumpStats();
            opponent.enemyAiming.dumpStats();
        }
    }

    /** The enemy wave that reaches our current position first. */
    public BulletTracking getClosestBullet() {
        Position position = new Position(robot);
        BulletTracking closest = null;
        for (BulletTracking b : enemyBullets) {
            // With a strict comparison, the first wave wins a tie. The result is null when there
            // are no enemy waves.
            if (closest == null || b.getETA(position) < closest.getETA(position)) {
                closest = b;
            }
        }
        return closest;
    }

    public Opponent getClosestOpponent() {
        Position position = new Position(robot);
        Opponent closest = null;
        for (Opponent opponent : opponents.values()) {
            if (closest == null || position.distance(opponent.lastPosition) < position.distance(closest.lastPosition)) {
                closest = opponent;
            }
        }
        return closest;
    }

    /**
     * Resolves the waves that have passed: ours without a bullet at the angle where the opponent
     * is, the enemy's at the angle where we are. Ours with a bullet wait for the bullet's event.
     */
    @Override
    public void turn() {
        long time = robot.getTime();
        for (Iterator<BulletTracking> it = bullets.iterator(); it.hasNext();) {
            BulletTracking b = it.next();
            // For example, a wave at time 50, 280 away, at power 2 (speed 14) has an ETA of 70 and
            // is settled at turn 71.
            if (b.bullet == null && b.getETA(b.owner.lastPosition) < time) {
                it.remove();
                b.recordFiringAngle(b.source.getDirectionTo(b.owner.lastPosition));
                b.aiming.possibleHit(b);
            }
        }
        Position position = new Position(robot);
        for (Iterator<BulletTracking> it = enemyBullets.iterator(); it.hasNext();) {
            BulletTracking b = it.next();
            if (b.getETA(position) < time) {
                it.remove();
                b.recordFiringAngle(b.source.getDirectionTo(position));
                // Marks that the wave passed us without a hit.
                b.evaded = true;
                b.aiming.possibleHit(b);
            }
        }
    }

    @Override
    public void paint(Graphics2D graphics) {
        graphics.setColor(Color.GRAY);
        for (BulletTracking b : enemyBullets) {
            // The ring's radius is the distance the wave has travelled since it was fired.
            double radius = (robot.getTime() - b.time) * Rules.getBulletSpeed(b.power);
            graphics.drawOval((int) (b.source.x - radius), (int) (b.source.y - radius), (int) (2 * radius), (int) (2 * radius));
        }
    }
}
