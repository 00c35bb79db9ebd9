package pa3k;

/**
 * A task in CalendarMoving's calendar.
 */
public class CalendarMovingTask {
    /** The turn at which it is due. */
    protected long time;

    public CalendarMovingTask(long time) {
        this.time = time;
    }
}
