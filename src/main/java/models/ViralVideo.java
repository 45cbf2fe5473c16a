/*
 * Holds one shared link of a video as eight immutable strings, set in the constructor and read
 * back through one getter each. The network and reviewed flags are single-character codes kept as
 * text, so callers compare strings, not numbers.
 */
package models;

/**
 * One shared link of one of my videos (row of listar_mis_virales): who shared it, on which network
 * ("t" Twitter, "f" Facebook), and whether I have reviewed it ("0" not yet).
 */
public class ViralVideo {
    /**
     * Nothing is validated: a network code other than "t" or "f", or a null link, is stored as
     * given.
     */
    private final String id, channelId, title, socialNetwork, link, userThumbnail, videoThumbnail, reviewed;

    public ViralVideo(String id, String channelId, String title, String socialNetwork, String link,
                      String userThumbnail, String videoThumbnail, String reviewed) {
        this.id = id;
        this.channelId = channelId;
        this.title = title;
        this.socialNetwork = socialNetwork;
        this.link = link;
        this.userThumbnail = userThumbnail;
        this.videoThumbnail = videoThumbnail;
        this.reviewed = reviewed;
    }

    public String getId() { return id; }
    public String getChannelId() { return channelId; }
    public String getTitle() { return title; }
    public String getSocialNetwork() { return socialNetwork; }
    public String getLink() { return link; }
    public String getUserThumbnail() { return userThumbnail; }
    public String getVideoThumbnail() { return videoThumbnail; }
    public String getReviewed() { return reviewed; }
}
