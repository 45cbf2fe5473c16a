/*
 * id, title and votes are set once by the constructor, and votes stays text.
 */
package models;

/**
 * One title option of a title test (titulos_ev): its assignment id and text; votes is the count
 * it starts with.
 */
public class OptionTitle {

    private String id;
    private String title;
    /**
     * Text, so a count must be parsed before anything is added to it.
     */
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
