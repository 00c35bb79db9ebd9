/*
 * Holds five colours given at construction and applies them together in init, so they take effect
 * each time RobotModule.init runs over the module array that contains this module.
 */
package pa3k;

import java.awt.Color;

import robocode.AdvancedRobot;

/**
 * Sets the robot's colours when the round starts.
 */
public class Coloring extends RobotModule {
    protected Color body, gun, radar, bullet, scanArc;

    public Coloring(AdvancedRobot robot, Color body, Color gun, Color radar, Color bullet, Color scanArc) {
        super(robot);
        this.body = body;
        this.gun = gun;
        this.radar = radar;
        this.bullet = bullet;
        this.scanArc = scanArc;
    }

    @Override
    public void init() {
        robot.setColors(body, gun, radar, bullet, scanArc);
    }
}
