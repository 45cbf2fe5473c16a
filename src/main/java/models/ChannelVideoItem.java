/*
 * Immutable value object: the constructor sets all four fields, and getters expose the video id,
 * title and thumbnail URL.
 */
package models;

/** One video of a creator's channel page (listar_videos). */
public class ChannelVideoItem {
    private final String videoId;
    private final String title;
    private final String thumbnailUrl;
    private final String negatives;

    public ChannelVideoItem(String videoId, String title, String thumbnailUrl, String negatives) {
        this.videoId = videoId;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        this.negatives = negatives;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
