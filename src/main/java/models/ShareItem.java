/*
 * Holds eleven strings set by the constructor and read through getters; there are no setters.
 */
package models;

/** A pool video offered for sharing (one row of videos_a_compartir_v3). */
public class ShareItem {
    /**
     * The constructor takes eleven adjacent String parameters, so swapping two of them, such as
     * twitterText and facebookText, compiles but mislabels the data.
     */
    private String videoId, title, thumbnail, views, date, rating, channelId, featured, description, twitterText, facebookText;

    public ShareItem(String videoId, String title, String thumbnail, String views, String date, String rating,
                     String channelId, String featured, String description, String twitterText, String facebookText) {
        this.videoId = videoId;
        this.title = title;
        this.thumbnail = thumbnail;
        this.views = views;
        this.date = date;
        this.rating = rating;
        this.channelId = channelId;
        this.featured = featured;
        this.description = description;
        this.twitterText = twitterText;
        this.facebookText = facebookText;
    }

    public String getVideoId() { return videoId; }
    public String getTitle() { return title; }
    public String getThumbnail() { return thumbnail; }
    public String getViews() { return views; }
    /**
     * rating and views are text as received, so parse them before comparing.
     */
    public String getRating() { return rating; }
    public String getChannelId() { return channelId; }
    public String getFeatured() { return featured; }
    public String getDescription() { return description; }
    /** Twitter bonus text. */
    public String getTwitterText() { return twitterText; }
    /** Facebook bonus text. */
    public String getFacebookText() { return facebookText; }
}
