/*
 * Holds one promoted video as eight immutable strings, set once in the constructor and read
 * through getters. The state code stays text, so callers compare it as a string.
 */
package models;

/** One of my promoted videos, as the my-videos list shows it. */
public class VideoItem {
    /**
     * All eight values are kept exactly as passed in: views and duration are never parsed, so the
     * getters return whatever text they were given.
     */
    private final String id, videoUrl, title, thumbnail, state, description, duration, views;

    public VideoItem(String id, String videoUrl, String title, String thumbnail, String state, String description,
                     String duration, String views) {
        this.id = id;
        this.videoUrl = videoUrl;
        this.title = title;
        this.thumbnail = thumbnail;
        this.state = state;
        this.description = description;
        this.duration = duration;
        this.views = views;
    }

    public String getId() { return id; }
    public String getVideoUrl() { return videoUrl; }
    public String getTitle() { return title; }
    public String getThumbnail() { return thumbnail; }
    /** "1" running, "2" finished. */
    public String getState() { return state; }
    public String getDescription() { return description; }
    public String getViews() { return views; }
    /** The promotion's duration (DURACION), shown beside the views. */
    public String getPlays() { return duration; }
}
