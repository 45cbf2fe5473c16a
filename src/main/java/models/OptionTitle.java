package models;

/** One title option of a title test: its id, the title, and its votes. */
public class OptionTitle {
    private String id;
    private String title;
    private String votes;

    public OptionTitle(String id, String title, String votes) {
        this.id = id;
        this.title = title;
        this.votes = votes;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
