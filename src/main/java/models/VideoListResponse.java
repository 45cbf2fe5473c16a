/*
 * Mirrors a YouTube search list reply so that Gson can fill it field by field. The outer object
 * holds the page token and the videos found, each video holds an id object and a snippet, and the
 * snippet holds thumbnails in three sizes. Paired accessors return the same field under two names.
 * Every field stays null when the reply lacks it.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A YouTube Data API search list (read with Gson): the next page's token and the videos found,
 * each with its id and snippet. Some callers use the shorter accessors nextToken(), items() and an
 * item's videoId().
 */
public class VideoListResponse {
    private String nextPageToken;
    /**
     * Stays null, not empty, when the reply has no items key, because Gson leaves absent fields
     * unset.
     */
    private List<VideoItem> items;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public List<VideoItem> getItems() {
        return items;
    }

    public String nextToken() {
        return nextPageToken;
    }

    public List<VideoItem> items() {
        return items;
    }

    /**
     * Shares its simple name with models.VideoItem but is a different type, so outside this class
     * it has to be named VideoListResponse.VideoItem.
     */
    public static class VideoItem {
        private Id id;
        private Snippet snippet;

        public Id getId() {
            return id;
        }

        public Snippet getSnippet() {
            return snippet;
        }

        /**
         * Returns null instead of throwing when the item arrived without an id object.
         */
        public String videoId() {
            return id == null ? null : id.getVideoId();
        }
    }

    public static class Id {
        private String videoId;

        public String getVideoId() {
            return videoId;
        }
    }

    /** A video's snippet, as both the search and the videos lists send it. */
    public static class Snippet {
        private String channelId;
        private String channelTitle;
        private String title;
        private String description;
        private String liveBroadcastContent;
        private Thumbnails thumbnails;

        public String channelId() {
            return channelId;
        }

        public String channelTitle() {
            return channelTitle;
        }

        public String title() {
            return title;
        }

        public String liveBroadcastContent() {
            return liveBroadcastContent;
        }

        public Thumbnails thumbnails() {
            return thumbnails;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getLiveBroadcastContent() {
            return liveBroadcastContent;
        }

        public Thumbnails getThumbnails() {
            return thumbnails;
        }
    }

    /** The sizes YouTube gives: "default" (120x90), "medium" (320x180) and "high" (480x360). */
    public static class Thumbnails {
        /**
         * "default" is a Java keyword, so the JSON key is mapped onto a field with another name.
         */
        @SerializedName("default")
        private Thumbnail defaultThumbnail;
        private Thumbnail medium;
        private Thumbnail high;

        public Thumbnail high() {
            return high;
        }

        public Thumbnail getDefaultThumbnail() {
            return defaultThumbnail;
        }

        /**
         * Despite its name, this returns the medium size (320x180), not the default one.
         */
        public Thumbnail getThumbnail() {
            return medium;
        }
    }

    public static class Thumbnail {
        private String url;

        public String getUrl() {
            return url;
        }

        public String url() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
