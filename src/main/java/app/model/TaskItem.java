package app.model;

import java.util.Date;

/**
 * One blocking schedule of a SIM, as TaskStore stores it: a one-shot window between startDate and
 * endDate, or, when repeated, the times of day of both on each ticked weekday.
 */
public class TaskItem {
    public int id;
    /**
     * Both default to the moment of construction. A repeated task reads only their times of day.
     */
    public Date startDate = new Date();
    public Date endDate = new Date();
    /**
     * Indexes the block-mode name and icon arrays, so it must stay within their length.
     */
    public int blockMode;
    public int simId;
    public boolean repeated;
    public boolean monday;
    public boolean tuesday;
    public boolean wednesday;
    public boolean thursday;
    public boolean friday;
    public boolean saturday;
    public boolean sunday;
    public boolean active;
    public String taskName;
    public boolean deleted;

    /**
     * Leaves every flag false, so a new task starts inactive with no weekday ticked.
     */
    public TaskItem() {
    }

    public TaskItem(int id, Date startDate, Date endDate, int blockMode, int simId, boolean repeated,
                    boolean monday, boolean tuesday, boolean wednesday, boolean thursday,
                    boolean friday, boolean saturday, boolean sunday, boolean active, String taskName) {
        // deleted is not set here and stays false.
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.blockMode = blockMode;
        this.simId = simId;
        this.repeated = repeated;
        this.monday = monday;
        this.tuesday = tuesday;
        this.wednesday = wednesday;
        this.thursday = thursday;
        this.friday = friday;
        this.saturday = saturday;
        this.sunday = sunday;
        this.active = active;
        this.taskName = taskName;
    }
}
