/*
 * Most values are static; only pickConfigKey needs an instance, for its Random. Every URL builder
 * goes through api(), so the resource, its fixed query and dataApiKey are joined in one place. The
 * caller then appends only the raw value to the returned text.
 */
package helpers;

import java.util.Random;

/**
 * The app's hosts, keys and help pages, and the YouTube Data API URLs its tasks append an id or a
 * query to. Every builder returns a prefix that ends with the parameter awaiting that value.
 */
public class ApiConfig {

    /** The production backend; bienvenidaActivity stores the same URL in sv_host on a "200". */
    public static String serverHost = "https://backend.example/app/";

    // Placeholders: no real key is kept here.
    public static String defaultApiKey = "placeholder-player-key";
    public static String analyticsId = "UA-00000000-0";
    /**
     * pickConfigKey chooses among these at random; an empty array falls back to defaultApiKey.
     */
    private static final String[] playerKeys = {"placeholder-player-key", "placeholder-player-key-2"};
    private static final String dataApiKey = "placeholder-data-api-key";

    public static String esFaqGroupsUrl = "http://www.app-site.example/es_faq_grupos.html";
    public static String enFaqGroupsUrl = "http://www.app-site.example/en_faq_groups.html";
    public static String esFaqCollabUrl = "http://www.app-site.example/es_faq_colaboraciones.html";
    public static String enFaqCollabUrl = "http://www.app-site.example/en_faq_collaborations.html";
    public static String esReprodUrl = "http://www.app-site.example/es_reproductor.html";
    public static String enReprodUrl = "http://www.app-site.example/en_player.html";
    public static String esFaqShareUrl = "http://www.app-site.example/es_faq_compartir.html";
    public static String enFaqShareUrl = "http://www.app-site.example/en_faq_share.html";

    private static final String youtubeApi = "https://www.googleapis.com/youtube/v3/";
    /**
     * Only pickConfigKey uses it.
     */
    private final Random random = new Random();

    /** One of the configured player keys; the default key when none is configured. */
    public String pickConfigKey() {
        if (playerKeys.length == 0) return defaultApiKey;
        // nextInt(n) returns 0 to n-1, so with two keys each call picks index 0 or 1 with equal
        // odds.
        return playerKeys[random.nextInt(playerKeys.length)];
    }

    /**
     * Returns youtubeApi + resource + "?" + query + "&key=" + dataApiKey + "&". The trailing "&"
     * lets each builder add one more name=, so buildVideoStatsUrl gives
     * .../videos?part=statistics&key=…&id= and a caller appends just the video id.
     */
    private String api(String resource, String query) {
        return youtubeApi + resource + "?" + query + "&key=" + dataApiKey + "&";
    }

    public String buildVideoDescriptionUrl() {
        return api("videos", "part=snippet") + "id=";
    }

    public String buildVideoInfoUrl() {
        return api("videos", "part=snippet") + "id=";
    }

    /**
     * The fallback video lookup uses a key kept encrypted, and this build holds nothing to decrypt
     * it with, so it always fails; its caller handles the exception.
     */
    public String buildVideoInfoUrlDecrypted() throws Billing.DecryptionException {
        throw new Billing.DecryptionException("No encrypted key is available to decrypt");
    }

    public String buildVideoChannelUrl() {
        return api("videos", "part=id,snippet") + "id=";
    }

    public String buildVideoStatsUrl() {
        return api("videos", "part=statistics") + "id=";
    }

    public String buildChannelDescriptionUrl() {
        return api("channels", "part=snippet") + "id=";
    }

    public String buildChannelInfoUrl() {
        // Asks for snippet and statistics together, so one reply carries both the channel's
        // details and its counts.
        return api("channels", "part=snippet,statistics") + "id=";
    }

    public String buildChannelSearchUrl() {
        // type=channel keeps only channels, with at most 10 results.
        return api("search", "part=snippet&type=channel&maxResults=10") + "q=";
    }

    public String buildSearchTopUrl() {
        // The channel id goes last; order=viewCount ranks that channel's videos by views, up to
        // 20.
        return api("search", "part=snippet&type=video&order=viewCount&maxResults=20") + "channelId=";
    }

    public String buildSearchByDateUrl() {
        // Same as buildSearchTopUrl, but newest first.
        return api("search", "part=snippet&type=video&order=date&maxResults=20") + "channelId=";
    }

    public String buildSearchByTitleUrl() {
        // There is no order parameter, so YouTube's default relevance order applies.
        return api("search", "part=snippet&type=video&maxResults=20") + "q=";
    }

    public String buildRelatedVideosUrl() {
        return api("search", "part=snippet&type=video&maxResults=20") + "relatedToVideoId=";
    }

    public String buildRelatedVideosTopUrl() {
        // Like buildRelatedVideosUrl, but ranked by views and limited to 10.
        return api("search", "part=snippet&type=video&order=viewCount&maxResults=10") + "relatedToVideoId=";
    }
}
