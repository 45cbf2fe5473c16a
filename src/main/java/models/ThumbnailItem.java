package models;

/** One of the user's videos as a thumbnail row: its id, title and thumbnail URL. */
public class ThumbnailItem {
    private String id;
    private String title;
    private String thumbnailUrl;

    public ThumbnailItem(String id, String title, String thumbnailUrl) {
        this.id = id;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
