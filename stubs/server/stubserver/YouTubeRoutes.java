// Part of the server stand-in for tests: the YouTube Data API v3 subset the app calls (start: StubServer.start()).
package stubserver;

import stubserver.State.*;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

import java.util.*;
import java.util.stream.Collectors;

import static stubserver.State.*;

/** /youtube/v3/videos, /channels and /search over the seed's catalogue. The key parameter is not checked. */
class YouTubeRoutes {
    static void register(Map<String, Route> m) {
        // The real API requires the part parameter, but here a request without it still succeeds
        // and its items hold only kind and id.
        m.put("videos", (s, r) -> {   // id=a,b,c (empty ids skipped); part=snippet and/or statistics
            List<Object> items = new ArrayList<>();
            for (String id : r.q("id").split(",")) {
                Video v = id.isEmpty() ? null : s.video(id.trim());
                if (v == null) continue;
                Map<String, Object> it = new LinkedHashMap<>();
                it.put("kind", "youtube#video");
                it.put("id", v.id);
                if (r.q("part").contains("snippet")) it.put("snippet", videoSnippet(s, v));
                // likeCount and commentCount are fixed fractions of the seed views, not real
                // counts: 10000 views give 500 likes and 50 comments.
                if (r.q("part").contains("statistics"))
                    it.put("statistics", row("viewCount", v.views, "likeCount", v.views / 20, "commentCount", v.views / 200));
                items.add(it);
            }
            return list("youtube#videoListResponse", items, null);
        });
        m.put("channels", (s, r) -> {
            List<Object> items = new ArrayList<>();
            for (String id : r.q("id").split(",")) {
                Channel c = id.isEmpty() ? null : s.channel(id.trim());
                if (c == null) continue;
                Map<String, Object> it = new LinkedHashMap<>();
                it.put("kind", "youtube#channel");
                it.put("id", c.id);
                if (r.q("part").contains("snippet")) it.put("snippet", channelSnippet(c));
                if (r.q("part").contains("statistics")) {
                    // These figures cover only this seed's videos of the channel, not the totals
                    // the real API reports for the channel.
                    long n = s.videos.stream().filter(v -> v.channelId.equals(c.id)).count();
                    it.put("statistics", row("viewCount", s.videos.stream().filter(v -> v.channelId.equals(c.id)).mapToLong(v -> v.views).sum(),
                            "subscriberCount", c.subs, "hiddenSubscriberCount", false, "videoCount", n));
                }
                items.add(it);
            }
            return list("youtube#channelListResponse", items, null);
        });
        m.put("search", YouTubeRoutes::search);
    }

    static String search(State s, Req r) {
        // maxResults that cannot be read falls back to 5, and 0 becomes 1, whereas the real API
        // rejects values outside 0 to 50 instead of adjusting them.
        int max = Math.max(1, Math.min(50, toInt(r.q("maxResults"), 5)));
        // Page tokens here are P followed by the start offset (P5 starts at the sixth result), not
        // the real API's opaque tokens, and a token this stub cannot read restarts at 0 instead of
        // failing.
        int start = r.q("pageToken").startsWith("P") ? toInt(r.q("pageToken").substring(1), 0) : 0;
        List<Object> all = new ArrayList<>();
        if (r.q("type").equals("channel")) {
            String q = r.q("q").trim().toLowerCase();
            for (Channel c : s.channels)
                if (c.title != null && c.title.toLowerCase().contains(q))
                    all.add(item(row("kind", "youtube#channel", "channelId", c.id), channelSnippet(c)));
        } else {
            List<Video> vs = new ArrayList<>(s.videos);
            if (!r.q("channelId").isEmpty()) {
                vs.removeIf(v -> !v.channelId.equals(r.q("channelId")));
            } else if (!r.q("relatedToVideoId").isEmpty()) {
                Video base = s.video(r.q("relatedToVideoId"));
                vs.removeIf(v -> base == null || v == base || !v.category.equals(base.category));
                if (base != null) vs.sort(Comparator.comparing(v -> v.channelId.equals(base.channelId)));  // other channels first
            } else if (!r.q("q").isEmpty()) {
                // A video matches when any one query word occurs in its title, and the list keeps
                // seed order unless viewCount or date is asked for; the real API ranks results by
                // relevance.
                List<String> words = Arrays.stream(r.q("q").toLowerCase().split("[\\s,|]+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
                vs.removeIf(v -> words.stream().noneMatch(w -> v.title.toLowerCase().contains(w)));
            }
            if (r.q("order").equals("viewCount")) vs.sort(Comparator.comparingLong(v -> -v.views));
            if (r.q("order").equals("date")) vs.sort(Comparator.comparing((Video v) -> v.publishedAt).reversed());
            for (Video v : vs) all.add(item(row("kind", "youtube#video", "videoId", v.id), videoSnippet(s, v)));
        }
        List<Object> items = start >= all.size() ? new ArrayList<>() : all.subList(start, Math.min(all.size(), start + max));
        String next = start + max < all.size() ? "P" + (start + max) : null;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("kind", "youtube#searchListResponse");
        if (next != null) out.put("nextPageToken", next);
        out.put("regionCode", "US");
        out.put("pageInfo", Map.of("totalResults", all.size(), "resultsPerPage", max));
        out.put("items", items);
        return GSON.toJson(out);
    }

    static Map<String, Object> item(Map<String, Object> id, Map<String, Object> snippet) {
        Map<String, Object> it = new LinkedHashMap<>();
        it.put("kind", "youtube#searchResult");
        it.put("id", id);
        it.put("snippet", snippet);
        return it;
    }

    static Map<String, Object> videoSnippet(State s, Video v) {
        Channel c = s.channel(v.channelId);
        Map<String, Object> sn = row("publishedAt", v.publishedAt, "channelId", v.channelId, "title", v.title,
                "description", v.description, "channelTitle", c == null ? "" : c.title, "liveBroadcastContent", v.live);
        sn.put("thumbnails", thumbs(ytThumb(v.id, "default"), ytThumb(v.id, "mqdefault"), ytThumb(v.id, "hqdefault")));
        return sn;
    }

    static Map<String, Object> channelSnippet(Channel c) {
        Map<String, Object> sn = row("title", c.title, "description", c.description, "channelId", c.id, "channelTitle", c.title,
                "liveBroadcastContent", "none");
        String t = c.thumb == null || c.thumb.isEmpty() ? "http://images.example/ch/" + c.id + ".jpg" : c.thumb;
        sn.put("thumbnails", thumbs(t, t, t));
        return sn;
    }

    static Map<String, Object> thumbs(String d, String m, String h) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("default", Map.of("url", d, "width", 120, "height", 90));
        t.put("medium", Map.of("url", m, "width", 320, "height", 180));
        t.put("high", Map.of("url", h, "width", 480, "height", 360));
        return t;
    }

    static String list(String kind, List<Object> items, String next) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("kind", kind);
        if (next != null) out.put("nextPageToken", next);
        out.put("pageInfo", Map.of("totalResults", items.size(), "resultsPerPage", items.size()));
        out.put("items", items);
        return GSON.toJson(out);
    }
}
