package pa3k;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import robocode.AdvancedRobot;
import robocode.util.Utils;

/**
 * CircleMoving with a calendar of tasks run through execute when due. While there is no pivot
 * and nothing is booked, it books the next reversal 10 to 40 turns ahead.
 */
public abstract class CalendarMoving extends CircleMoving implements TaskExecutor {
    protected List<CalendarMovingTask> calendar = new ArrayList<CalendarMovingTask>();

    public CalendarMoving(AdvancedRobot robot, Tracking tracking) {
        super(robot, tracking);
    }

    @Override
    public void turn() {
        long time = robot.getTime();
        for (Iterator<CalendarMovingTask> it = calendar.iterator(); it.hasNext();) {
            CalendarMovingTask task = it.next();
            if (task.time <= time) {
                it.remove();
                execute(this, task);
            }
        }
        if (pivot == null && calendar.isEmpty()) {
            calendar.add(new CalendarMovingTask(time + 10 + Utils.getRandom().nextInt(31)));
        }
        super.turn();
    }
}
