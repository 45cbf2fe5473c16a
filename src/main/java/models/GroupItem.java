/*
 * Immutable holder of six text fields set by the constructor. The "1" flags in status and current
 * stay strings, so compare them with "1".equals(...) rather than ==.
 */
package models;

/** A group of creators as the group list shows it. */
public class GroupItem {
    private final String number, activityLevel, status, factor, people, current;

    /**
     * @param status "1" when the group is full
     * @param current "1" for the user's own group
     */
    public GroupItem(String number, String activityLevel, String status, String factor, String people, String current) {
        this.number = number;
        this.activityLevel = activityLevel;
        this.status = status;
        this.factor = factor;
        this.people = people;
        this.current = current;
    }

    public String getNumber() { return number; }
    /** "1" (most active) to "4". */
    public String getActivityLevel() { return activityLevel; }
    public String getStatus() { return status; }
    /** The activity factor a member needs. */
    public String getFactor() { return factor; }
    public String getCurrent() { return current; }
}
