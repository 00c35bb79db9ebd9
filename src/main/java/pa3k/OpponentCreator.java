package pa3k;

import robocode.AdvancedRobot;

/**
 * Builds the Opponent for a robot the first time it is scanned.
 */
public interface OpponentCreator {
    Opponent createOpponent(String name, AdvancedRobot robot);
}
