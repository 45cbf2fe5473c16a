/*
 * Holds one FAQ entry as immutable values fixed by the constructor. getExtra returns the flag that
 * tells whether the entry offers a way to contact support.
 */
package models;

/** One question of the built-in FAQ: its text, its answer, and whether it offers to contact support. */
public class SupportItem {
    private final String title;
    private final String subtitle;
    private final boolean extra;

    public SupportItem(String title, String subtitle, boolean extra) {
        this.title = title;
        this.subtitle = subtitle;
        this.extra = extra;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean getExtra() {
        return extra;
    }
}
