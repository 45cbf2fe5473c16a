// Part of the server stand-in for tests: the in-memory state, loaded from stubs/seed.json (start: StubServer.start()).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.stream.Collectors;

/** Everything the stand-in knows. Public fields so tests can read and change them directly. */
public class State {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final SecureRandom RANDOM = new SecureRandom();

    // ---- seed data ----
    public Config config = new Config();
    public boolean maintenance;               // estado_servidor answers "401" while true
    public List<String> expiredVersions = new ArrayList<>(); // app versions answered "500" by the pool
    public List<User> users = new ArrayList<>();
    public List<Channel> channels = new ArrayList<>();  // YouTube catalogue
    public List<Video> videos = new ArrayList<>();      // YouTube catalogue
    public List<Promo> pool = new ArrayList<>();        // promoted videos
    public List<Group> groups = new ArrayList<>();
    public List<Collab> collabs = new ArrayList<>();    // collaborations (kind "collab") and paid mentions (kind "mention")
    public List<News> news = new ArrayList<>();
    public List<Evaluation> evaluations = new ArrayList<>();
    public List<Objective> objectives = new ArrayList<>();
    public List<TitleTest> titleTests = new ArrayList<>();
    public List<ThumbTest> thumbTests = new ArrayList<>();
    public List<Bag> bags = new ArrayList<>();
    public Daily daily = new Daily();
    public List<Share> shares = new ArrayList<>();
    public List<Sponsor> sponsors = new ArrayList<>();
    public List<Question> questions = new ArrayList<>();  // support FAQ and users' messages
    public List<Benefit> benefits = new ArrayList<>();    // extras the promotion tutorial offers on top of a plan

    // ---- runtime data (not in the seed) ----
    public int dayOffset;                     // added to the real date; nextDay() moves it
    public Set<String> usedOrders = new HashSet<>();
    public Map<String, String> payloads = new HashMap<>();   // payload -> "user|sku"
    public List<Map<String, String>> manualPurchases = new ArrayList<>();
    public List<String> reports = new ArrayList<>();          // "user|video" broken-player reports
    public Map<String, Integer> counters = new HashMap<>();   // "date|user|kind" -> count

    public static class Config {
        public int startingCredits = 600, welcomeCredits = 300, featureCost = 1500, viralizeCost = 2000;
        public int costPerView = 20, shareCost = 30, costPercentage = 10, deliveryHours = 48, maxViews = 500;
        public int dailyEvaluationLimit = 40, maxEvaluationCredits = 200, dailyShareLimit = 10;
        public int shareRewardT = 40, shareRewardF = 60, viralShareReward = 100, viralMinRating = 3, bestMinRating = 4;
        public List<int[]> levels = new ArrayList<>();           // [factor, evaluations needed to leave it]
        public int featuredObjectiveMinutes = 1440, featuredObjectiveNeeded = 5, featuredBonus = 50;
        public int titleTestPrice = 300, titleTestLimit = 3, titleVoteCredits = 15, titleTestVotes = 9;
        public boolean titleCompetition = true;
        public int thumbTestCost = 500, thumbVoteCredits = 15;
        public int promoCodeCredits = 300, inviteMonthlyLimit = 5, phoneGiftCredits = 500;
        public int collabCancelPenalty = 100, collabReward = 200, massMinSubs = 50;
        public Integer varMmC = 5, varMmCp = 100, varBaseC = 6000, varBaseCp = 10;
        public int sponsorPrerollCredits = 500, sponsorDedicatedCredits = 1000, sponsorClaimDays = 7;
        public int creditsPerCp = 10;
        public String publicKey = "placeholder-public-key";
    }

    public static class User {
        public String id, name, image = "", pushToken = "", androidId = "", accessToken = "", refreshToken = "";
        public String registered = "", promoCode, redeemedCode, redeemedOn, phone, phoneCode, lastGroupMove, groupId;
        public int credits, cp, subs, factor, evaluations, featuredEvaluated, phoneState, phoneUpdates, urgency;
        public boolean expelled, levelOptimized, welcomeClaimed, collabBlocked, penalised, blocked;
        public int blockMinutes;
        public long featuredDeadline;             // epoch minute when the featured objective ends (0 = not started)
        public String collabVideo = "", collabEnabled = "0";
        public int collabCredits, collabCp, massState, massCount;
        public Map<String, Integer> objectiveBase = new HashMap<>();
    }

    public static class Channel { public String id, title, description = "", thumb; public int subs; }

    public static class Video {
        public String id, channelId, title, description = "", live = "none", category = "", publishedAt;
        public long views;
    }

    public static class Promo {
        public String videoId, channelId, title, thumb, description = "", numVideos = "", created;
        public int credits, targetViews, visits, hours, bonus;
        public boolean featured, viral, active = true, recovered;
    }

    public static class Group { public String id; public int factor, capacity, activity, avgVisits, otherMembers; }

    public static class Collab {
        public String code, kind = "collab", buyer, seller, state, created;  // mention: buyer = payer, seller = mentioner
        public int costC, costCp;
    }

    public static class News { public String lang, title, text; }

    public static class Evaluation { public String user, videoId, detail = "", date; public int rating, credits; }

    public static class Objective { public String id, titleEs, titleEn, element; public int goal, reward; }

    public static class TitleTest {
        public String id, owner, method = "713", created;
        public List<String> titles = new ArrayList<>();
        public int[] votes = new int[6];
        public List<String> voters = new ArrayList<>();
        public boolean finished;
    }

    public static class ThumbTest {
        public String id, owner, videoId, created;
        public List<String> thumbs = new ArrayList<>();
        public int[] votes = new int[6];
        public List<String> voters = new ArrayList<>();
        public boolean finished;
    }

    public static class Bag { public String id, name, description, price, sku; public int credits; }

    public static class Daily { public String videoId; public int t, f; public List<String> shared = new ArrayList<>(); }

    public static class Share {
        public String user, videoId, owner, platform, link, reviewed = "0", date, kind = "pool";
    }

    public static class Sponsor {
        public String id, owner, videoId, title, thumb, description = "", state = "1", created, claimDate = "0", tipo = "";
        public int credits;
    }

    public static class Question { public String id, user = "", email = "", question, answer = ""; public boolean advisory; }

    public static class Benefit { public String id, title; public int credits; }

    // ---------------------------------------------------------------- loading

    public static State load(Path seed) {
        try {
            State s = GSON.fromJson(Files.readString(seed, StandardCharsets.UTF_8), State.class);
            s.usedOrders = new HashSet<>(); s.payloads = new HashMap<>();
            s.manualPurchases = new ArrayList<>(); s.reports = new ArrayList<>(); s.counters = new HashMap<>();
            return s;
        } catch (IOException e) {
            throw new RuntimeException("cannot read seed " + seed.toAbsolutePath(), e);
        }
    }

    // ---------------------------------------------------------------- helpers for routes and tests

    public String today() { return LocalDate.now().plusDays(dayOffset).toString(); }
    public long nowMinutes() { return System.currentTimeMillis() / 60000 + dayOffset * 1440L; }
    /** Moves the server's clock one day on: daily limits and "same day" checks start over. */
    public void nextDay() { dayOffset++; }

    public User user(String id) {
        if (id == null || id.isEmpty() || id.equals("null")) return null;
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }
    public int credits(String userId) { return user(userId).credits; }
    public void setCredits(String userId, int credits) { user(userId).credits = credits; }

    public Channel channel(String id) {
        for (Channel c : channels) if (c.id.equals(id)) return c;
        return null;
    }
    public Video video(String id) {
        for (Video v : videos) if (v.id.equals(id)) return v;
        return null;
    }
    public void setChannelDescription(String channelId, String text) { channel(channelId).description = text; }
    public void setVideoDescription(String videoId, String text) { video(videoId).description = text; }

    /** The promotion of a video (any state), or null. */
    public Promo promo(String videoId) {
        for (Promo p : pool) if (p.videoId.equals(videoId)) return p;
        return null;
    }
    public List<Promo> promosOf(String userId) {
        List<Promo> l = pool.stream().filter(p -> p.channelId.equals(userId)).collect(Collectors.toList());
        Collections.reverse(l);  // newest first
        return l;
    }
    public Group group(String id) {
        for (Group g : groups) if (g.id.equals(id)) return g;
        return null;
    }
    public int members(Group g) {
        return g.otherMembers + (int) users.stream().filter(u -> g.id.equals(u.groupId)).count();
    }

    public int count(String user, String kind) { return counters.getOrDefault(today() + "|" + user + "|" + kind, 0); }
    public void bump(String user, String kind) { counters.merge(today() + "|" + user + "|" + kind, 1, Integer::sum); }

    public double rating(String videoId) {
        return evaluations.stream().filter(e -> e.videoId.equals(videoId) && e.rating > 0)
                .mapToInt(e -> e.rating).average().orElse(0);
    }

    public static String token(int len) {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++) b.append(abc.charAt(RANDOM.nextInt(abc.length())));
        return b.toString();
    }
    public static String digits(int len) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++) b.append(RANDOM.nextInt(10));
        return b.toString();
    }
    public static int toInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return def; }
    }

    /** A row for a JSON reply: alternating keys and values; values are sent as strings (null stays null). */
    public static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? null : String.valueOf(kv[i + 1]));
        return m;
    }
    /** {"key":[rows]} */
    public static String json(String key, List<?> rows) { return GSON.toJson(Collections.singletonMap(key, rows)); }
    public static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, page) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
    /**
     * These thumbnail URLs use a fixed example host over plain HTTP, whereas the real API returns
     * thumbnail URLs on i.ytimg.com over HTTPS.
     */
    public static String ytThumb(String videoId, String size) { return "http://images.example/vi/" + videoId + "/" + size + ".jpg"; }
}
