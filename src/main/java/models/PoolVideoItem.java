/*
 * All nine fields are set once by the constructor and only read afterwards. featured and views
 * stay strings: test featured with "1".equals(...) and parse views before any arithmetic.
 */
package models;

/**
 * A pool video as the pool lists show it (listar_videos): featured is "1" for a pool video and
 * "0" for the user's own row; views is the VISITAS count of views from the app.
 */
public class PoolVideoItem {

    private String videoId;
    /**
     * Stored separately from videoId; the two are distinct values and neither is derived from the
     * other.
     */
    private String videoCode;
    private String title;
    private String thumbnail;
    private String views;
    private String description;
    private String channelId;
    private String featured;
    private String bonus;

    public PoolVideoItem(String videoId, String videoCode, String title, String thumbnail, String views,
                         String description, String channelId, String featured, String bonus) {
        this.videoId = videoId;
        this.videoCode = videoCode;
        this.title = title;
        this.thumbnail = thumbnail;
        this.views = views;
        this.description = description;
        this.channelId = channelId;
        this.featured = featured;
        this.bonus = bonus;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoCode() {
        return videoCode;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getViews() {
        return views;
    }

    public String getDescription() {
        return description;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getFeatured() {
        return featured;
    }

    public String getBonus() {
        return bonus;
    }
}
