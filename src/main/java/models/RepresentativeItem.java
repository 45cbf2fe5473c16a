/*
 * viewCount is the only mutable field: setViewCount replaces it in place, so any list holding this
 * object sees the new count.
 */
package models;

/** A video related to the one chosen for a title test: its id, title and view count. */
public class RepresentativeItem {
    private String videoId;
    private String title;
    /**
     * Text, so a caller must parse it before sorting by it.
     */
    private String viewCount;

    public RepresentativeItem(String videoId, String title, String viewCount) {
        this.videoId = videoId;
        this.title = title;
        this.viewCount = viewCount;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }
}
