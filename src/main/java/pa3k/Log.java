package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Levelled debug output and a queue of debug shapes drawn by Viper's onPaint. A message or shape
 * is kept only when its level is at most Log.level.
 */
public class Log {
    public static int level = 1;

    protected static List<Painting> paintings = new ArrayList<Painting>();

    /** A queued shape, drawn on the next turns+1 paints. */
    protected static class Painting {
        Shape shape;
        Color color;
        boolean fill;
        int turns;

        Painting(Shape shape, Color color, boolean fill, int turns) {
            this.shape = shape;
            this.color = color;
            this.fill = fill;
            this.turns = turns;
        }
    }

    public static void log(int level, String text) {
        if (level <= Log.level) {
            System.out.println(text);
        }
    }

    public static void paintPoint(int level, Position position, Color color, int size) {
        if (level <= Log.level) {
            paintings.add(new Painting(new Ellipse2D.Double(position.x - size, position.y - size, 2 * size, 2 * size), color, true, 0));
        }
    }

    /** A ray from source along the absolute angle, long enough to cross the field. */
    public static void paintLine(int level, Position source, double angle, Color color, int turns) {
        if (level <= Log.level) {
            double length = Math.hypot(Position.fieldWidth, Position.fieldHeight);
            paintings.add(new Painting(new Line2D.Double(source.x, source.y,
                    source.x + length * Math.sin(angle), source.y + length * Math.cos(angle)), color, false, turns));
        }
    }

    /** A filled pie slice from startAngle clockwise through arcAngle. */
    public static void paintArc(int level, Position source, double startAngle, double arcAngle, double radius, Color color, int turns) {
        if (level <= Log.level) {
            // Arc2D angle t points along (cos t, -sin t), so the absolute angle a is t = a - 90 degrees.
            paintings.add(new Painting(new Arc2D.Double(source.x - radius, source.y - radius, 2 * radius, 2 * radius,
                    Math.toDegrees(startAngle) - 90, Math.toDegrees(arcAngle), Arc2D.PIE), color, true, turns));
        }
    }

    public static void onPaint(Graphics2D graphics) {
        for (Iterator<Painting> it = paintings.iterator(); it.hasNext();) {
            Painting painting = it.next();
            graphics.setColor(painting.color);
            if (painting.fill) {
                graphics.fill(painting.shape);
            } else {
                graphics.draw(painting.shape);
            }
            if (painting.turns-- <= 0) {
                it.remove();
            }
        }
    }
}
