/*
 * Holds one pickable video as an immutable id, title and thumbnail URL, all set in the constructor
 * and read back through getters. Nothing is checked, so any of them may be null.
 */
package models;

/** One of my videos as a pickable thumbnail with its title (listar_mis_videos). */
public class ThumbnailItem {
    private final String id;
    private final String title;
    private final String thumbnailUrl;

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
