/*
 * Holds one rating as six immutable strings fixed by the constructor. The getters return the
 * title, thumbnail, comment text and star count, and the stars stay text rather than a number.
 */
package models;

/** A rating another user left on one of my videos, with its comment. */
public class Suggestion {
    private final String id, title, thumbnail, detail, date, evaluation;

    public Suggestion(String id, String title, String thumbnail, String detail, String date, String evaluation) {
        this.id = id;
        this.title = title;
        this.thumbnail = thumbnail;
        this.detail = detail;
        this.date = date;
        this.evaluation = evaluation;
    }

    public String getTitle() { return title; }
    public String getThumbnail() { return thumbnail; }
    public String getDetail() { return detail; }
    /** The stars given, as text ("4"). */
    public String getEvaluation() { return evaluation; }
}
