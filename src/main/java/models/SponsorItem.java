/*
 * Immutable: seven final strings set once by the constructor, one getter each. reclaimDate stays a
 * string, so any date comparison needs parsing first.
 */
package models;

/** One of my sponsorships: the video, the credits it earned, its state text and the claim date. */
public class SponsorItem {
    private final String sponsorId, videoId, title, credits, thumbnail, state, reclaimDate;

    /**
     * The constructor takes seven adjacent String parameters, so a swapped argument compiles but
     * mislabels a field.
     */
    public SponsorItem(String sponsorId, String videoId, String title, String credits, String thumbnail,
                       String state, String reclaimDate) {
        this.sponsorId = sponsorId;
        this.videoId = videoId;
        this.title = title;
        this.credits = credits;
        this.thumbnail = thumbnail;
        this.state = state;
        this.reclaimDate = reclaimDate;
    }

    public String getSponsorId() { return sponsorId; }
    public String getVideoId() { return videoId; }
    public String getTitle() { return title; }
    public String getCredits() { return credits; }
    public String getThumbnail() { return thumbnail; }
    public String getState() { return state; }
    public String getReclaimDate() { return reclaimDate; }
}
