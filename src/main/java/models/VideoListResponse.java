package models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a YouTube Data API search list, read with Gson: the videos of a channel and the token
 * of the next page. Callers use two accessor styles: getNextPageToken()/getItems() and the shorter
 * nextToken()/items(), with videoId() on an item.
 */
public class VideoListResponse {

    private String nextPageToken;
    private List<VideoItem> items = new ArrayList<>();

    /** Null on the last page. */
    public String getNextPageToken() {
        return nextPageToken;
    }

    public String nextToken() {
        return nextPageToken;
    }

    /** The list itself: callers remove and append items in place. */
    public List<VideoItem> getItems() {
        return items;
    }

    public List<VideoItem> items() {
        return items;
    }

    public static class VideoItem {
        private Id id;
        private Snippet snippet;

        /** Null for a result that is not a video. */
        public Id getId() {
            return id;
        }

        public String videoId() {
            return id == null ? null : id.videoId;
        }

        public Snippet getSnippet() {
            return snippet;
        }
    }

    public static class Id {
        private String videoId;

        public String getVideoId() {
            return videoId;
        }
    }

    public static class Snippet {
        private String title;
        private String description;
        private String liveBroadcastContent;
        private Thumbnails thumbnails;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        /** "none" unless the video is live or upcoming. */
        public String getLiveBroadcastContent() {
            return liveBroadcastContent;
        }

        public Thumbnails getThumbnails() {
            return thumbnails;
        }
    }

    public static class Thumbnails {
        @SerializedName("default")
        private Thumbnail defaultThumbnail;
        private Thumbnail medium;

        /** The medium-size image (320x180). */
        public Thumbnail getThumbnail() {
            return medium;
        }

        /** The small image (120x90). */
        public Thumbnail getDefaultThumbnail() {
            return defaultThumbnail;
        }
    }

    public static class Thumbnail {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
