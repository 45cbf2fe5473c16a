/*
 * Immutable: title and detail are set once by the constructor and only read afterwards.
 */
package models;

/** One news entry: its title and text. */
public class NewsItem {
    private final String title, detail;

    public NewsItem(String title, String detail) {
        this.title = title;
        this.detail = detail;
    }

    public String getTitle() { return title; }
    public String getDetail() { return detail; }
}
