package app.fragments;

/**
 * One thumbnail test in the user's tray: the video, the test's id, the video's title, its tag
 * (shown as the highlight), the state text and the thumbnail URL.
 */
public class VideoItem {
    private String videoId;
    private String thumbnailId;
    private String title;
    private String tag;
    private String raiserText;
    private String thumbnailUrl;

    public VideoItem(String videoId, String thumbnailId, String title, String tag, String raiserText, String thumbnailUrl) {
        this.videoId = videoId;
        this.thumbnailId = thumbnailId;
        this.title = title;
        this.tag = tag;
        this.raiserText = raiserText;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getThumbnailId() {
        return thumbnailId;
    }

    public String getTitle() {
        return title;
    }

    public String getHighlightText() {
        return tag;
    }

    public String getRaiserText() {
        return raiserText;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
