/*
 * The fields are not final but have no setters, so values set in the constructor stay fixed;
 * compare state with "1".equals(...).
 */
package models;

/** One title test in the user's inbox: its id, its two titles and whether it has finished ("1"). */
public class InboxItem {
    private String id;
    private String title1;
    private String title2;
    private String state;

    public InboxItem(String id, String title1, String title2, String state) {
        this.id = id;
        this.title1 = title1;
        this.title2 = title2;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public String getTitle1() {
        return title1;
    }

    public String getTitle2() {
        return title2;
    }

    public String getState() {
        return state;
    }
}
