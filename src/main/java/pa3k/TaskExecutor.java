package pa3k;

/**
 * Runs a CalendarMovingTask when it is due.
 */
public interface TaskExecutor {
    void execute(CalendarMoving moving, CalendarMovingTask task);
}
