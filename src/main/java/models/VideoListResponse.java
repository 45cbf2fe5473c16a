package models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A YouTube Data API search list as Gson reads it: the next page's token and the videos found.
 * Callers read it with getters (getItems()) or with record-style accessors (items()).
 */
public class VideoListResponse {
    private String nextPageToken;
    private List<VideoItem> items = new ArrayList<>();

    public String getNextPageToken() { return nextPageToken; }
    public String nextToken() { return nextPageToken; }
    /** The list itself, so callers may remove from it. */
    public List<VideoItem> getItems() { return items; }
    public List<VideoItem> items() { return items; }

    public static class VideoItem {
        private Id id;
        private Snippet snippet;

        public Id getId() { return id; }
        /** Null for a result that names no video. */
        public String videoId() { return id == null ? null : id.videoId; }
        public Snippet getSnippet() { return snippet; }
    }

    public static class Id {
        private String videoId;

        public String getVideoId() { return videoId; }
    }

    /** A video's snippet, as both the search and the videos lists send it. */
    public static class Snippet {
        private String channelId, title, description, channelTitle, liveBroadcastContent;
        private Thumbnails thumbnails;

        public String getTitle() { return title; }
        public String title() { return title; }
        public String getDescription() { return description; }
        public String getLiveBroadcastContent() { return liveBroadcastContent; }
        public String liveBroadcastContent() { return liveBroadcastContent; }
        public String channelId() { return channelId; }
        public String channelTitle() { return channelTitle; }
        public Thumbnails getThumbnails() { return thumbnails; }
        public Thumbnails thumbnails() { return thumbnails; }
    }

    public static class Thumbnails {
        @SerializedName("default")
        private Thumbnail defaultThumbnail;
        private Thumbnail medium, high;

        public Thumbnail getDefaultThumbnail() { return defaultThumbnail; }
        /** The medium size. */
        public Thumbnail getThumbnail() { return medium; }
        public Thumbnail high() { return high; }
    }

    public static class Thumbnail {
        private String url;

        public String getUrl() { return url; }
        public String url() { return url; }
    }
}
