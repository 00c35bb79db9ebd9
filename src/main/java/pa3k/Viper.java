/*
 * Robot entry point that builds the movement, self-tracking, tracking, gun and colouring modules,
 * runs them every tick and forwards Robocode events to them. Most events go only to tracking.
 * Robot collisions also reach the movement and the gun, and robot deaths also reach the gun.
 * Tracking is given this robot as its OpponentCreator, and createOpponent gives each opponent two
 * TronAiming instances, one with learning on and one with it off.
 */
package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;

/**
 *
 * Main class of the bot. Collects all the modules, and forwards robocode events to them.
 *
 */
public class Viper extends AdvancedRobot implements OpponentCreator {
    /**
     * All the modules that are initialized, run each turn and painted.
     */
    protected RobotModule modules[];
    /**
     * Tracks enemy bots, bullets and so on.
     */
    protected Tracking tracking;

    /**
     * The gun module, a BestAngleGun over the shared tracking. It is also told about robot
     * collisions and deaths.
     */
    protected Gun gun;
    /**
     * Maintains the movement.
     */
    protected CircleMoving moving;

    /**
     * The same SelfTracking instance is both handed to GlobalTracking and run as a module.
     * Tracking is told about the movement only after both exist.
     */
    public Viper() {
        SelfTracking selfTracking = new SelfTracking(this, 40);

        tracking = new GlobalTracking(this, selfTracking, this);

        gun = new BestAngleGun(this, tracking);
        moving = new WaveSurfing(this, tracking);

        tracking.setMoving(this.moving);

        // The array order is the order in which the modules are passed to RobotModule's init, turn
        // and paint helpers.
        modules = new RobotModule[5];

        modules[0] = new Coloring(this,
                new Color(202, 196, 227),
                new Color(20, 20, 111),
                Color.BLACK,
                Color.BLACK,
                Color.WHITE);
        modules[1] = moving;
        modules[2] = selfTracking;
        modules[3] = tracking;
        modules[4] = gun;
    }

    @Override
    public void onBulletMissed(BulletMissedEvent event) {
        tracking.bulletMissed(event);
    }

    @Override
    public void onScannedRobot(ScannedRobotEvent event) {
        tracking.opponentScanned(event);
    }

    @Override
    public void onHitByBullet(HitByBulletEvent event) {
        tracking.hitByBullet(event);
    }

    @Override
    public void onBulletHitBullet(BulletHitBulletEvent event) {
        tracking.bulletHitBullet(event);
    }

    @Override
    public void onBulletHit(BulletHitEvent event) {
        tracking.bulletHit(event);
    }

    @Override
    public void onHitRobot(HitRobotEvent event) {
        moving.onHitRobot(event);
        // The gun gets the Opponent that tracking holds under the rammed robot's name.
        gun.hitRobot(tracking.getByName(event.getName()));
        tracking.onHitRobot(event);
    }

    @Override
    public void onRobotDeath(RobotDeathEvent event) {
        tracking.robotDeath(event);
        gun.robotDeath(event);
    }

    @Override
    public void onDeath(DeathEvent event) {
        tracking.death(event);
    }

    @Override
    public void onPaint(Graphics2D graphics) {
        RobotModule.onPaint(modules, graphics);
        Log.onPaint(graphics);
    }

    @Override
    public void onSkippedTurn(SkippedTurnEvent event) {
        Log.log(1, "Turn " + event.getTime() + " skipped!");
    }

    @Override
    public void run() {
        // The battlefield is registered with Position before any module is initialised.
        Position.setBattleField(this);
        RobotModule.init(modules);

        // Gun, radar and body turn independently of one another.
        setAdjustGunForRobotTurn(true);
        setAdjustRadarForGunTurn(true);
        setAdjustRadarForRobotTurn(true);

        // Each tick RobotModule.turn runs the modules, then execute() ends the turn and applies
        // their queued actions.
        while (true) {
            RobotModule.turn(modules);
            execute();
        }
    }

    public Opponent createOpponent(String name, AdvancedRobot robot) {
        return new Opponent(name, robot, new TronAiming(robot, name, true), new TronAiming(robot, name, false));
    }
}
