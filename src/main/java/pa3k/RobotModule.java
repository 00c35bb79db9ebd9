package pa3k;

import java.awt.Graphics2D;

import robocode.AdvancedRobot;

/**
 * Base of every module of the bot. Viper calls the static methods on its module array each round,
 * turn and paint.
 */
public abstract class RobotModule {
    protected AdvancedRobot robot;

    public RobotModule(AdvancedRobot robot) {
        this.robot = robot;
    }

    public void init() {
    }

    public void turn() {
    }

    public void paint(Graphics2D graphics) {
    }

    public static void init(RobotModule[] modules) {
        for (RobotModule module : modules) {
            module.init();
        }
    }

    public static void turn(RobotModule[] modules) {
        for (RobotModule module : modules) {
            module.turn();
        }
    }

    public static void onPaint(RobotModule[] modules, Graphics2D graphics) {
        for (RobotModule module : modules) {
            module.paint(graphics);
        }
    }
}
