// Part of the server stand-in for tests: pool, evaluations, promoting and featuring my videos, groups (start: StubServer.start()).
package stubserver;

import stubserver.State.*;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

import java.util.*;
import java.util.stream.Collectors;

import static stubserver.State.*;

/** Backend endpoints of the pool of promoted videos, my videos and groups. */
class PoolRoutes {
    static void register(Map<String, Route> m) {
        // ---- the pool and rating its videos (DestacadoTask, SharedVideosTask, EvaluationTask)
        m.put("evaluar_video_v2", (s, r) -> {   // {uid}/{flag}/{page}/{v}
            User u = s.user(r.seg(0));
            if (u == null) return "0";
            if (s.expiredVersions.contains(r.seg(3))) return "500";
            if (s.count(u.id, "eval") >= s.config.dailyEvaluationLimit) return "400";
            int[] level = level(s, u);
            List<Object> rows = new ArrayList<>();
            rows.add(row("FACTOR_MIN", level[0], "FALTANTE", level[1], "HASTA_AHORA", u.evaluations,
                    "OPT_NIVEL_FLAG", u.levelOptimized ? "0" : "1"));
            List<Promo> mine = s.promosOf(u.id);
            Promo own = mine.stream().filter(p -> p.active).findFirst().orElse(mine.isEmpty() ? null : mine.get(0));
            rows.add(own != null ? poolRow(own) : row("ID_VIDEO", "", "ID_CANAL", u.id, "TITULO", "", "MINIATURA", u.image,
                    "VISITAS", "0", "DESCRIPCION", "", "BONUS", "0"));
            page(poolFor(s, u, false, false), toInt(r.seg(2), 0), 10).forEach(p -> rows.add(poolRow(p)));
            return json("listar_videos", rows);
        });
        m.put("objetivo_destacado", (s, r) -> {  // {uid}/{unrated}/{page}/{v}
            User u = s.user(r.seg(0));
            if (u == null || s.expiredVersions.contains(r.seg(3))) return "500";
            if (u.featuredDeadline == 0) u.featuredDeadline = s.nowMinutes() + s.config.featuredObjectiveMinutes;
            long left = u.featuredDeadline - s.nowMinutes();
            List<Promo> featured = poolFor(s, u, true, false);
            List<Object> rows = new ArrayList<>();
            rows.add(row("DEST_EVALUADOS", u.featuredEvaluated, "DEST_TOTALES", featured.size(), "TIEMPO_RESTANTE", left));
            if (left < 0) { u.featuredEvaluated = 0; u.featuredDeadline = 0; }  // window over: the next one starts
            page(poolFor(s, u, true, r.seg(1).equals("1")), toInt(r.seg(2), 0), 10).forEach(p -> rows.add(poolRow(p)));
            return json("listar_videos", rows);
        });
        m.put("canjear_obj_destacado", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            if (u == null) return "0";
            if (u.featuredEvaluated < s.config.featuredObjectiveNeeded) {
                u.featuredEvaluated = 0; u.featuredDeadline = 0;
                return "400";
            }
            Promo p = s.promosOf(u.id).stream().filter(x -> x.active).findFirst().orElse(null);
            if (p == null) return "300";
            p.featured = true;
            u.featuredEvaluated = 0; u.featuredDeadline = 0;
            return "200";
        });
        m.put("opt_mi_nivel", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            if (u == null) return "0";
            if (u.levelOptimized) return "400";
            u.evaluations = Math.max(u.evaluations, level(s, u)[1]);  // straight to the next level
            u.levelOptimized = true;
            return "200";
        });
        m.put("pool_v4", (s, r) -> poolList(s, anyUser(s, r), toInt(firstNumber(r), 0)));
        m.put("pool_tutorial", (s, r) -> poolList(s, anyUser(s, r), 0));
        m.put("traerVideosDisponibles_v2", (s, r) -> {   // {pkg}/{uid}/{v}: pool videos I have not rated yet
            User u = anyUser(s, r);
            if (u == null) return "0";
            List<Object> rows = poolFor(s, u, false, true).stream().map(PoolRoutes::poolRow).collect(Collectors.toList());
            return rows.isEmpty() ? "0" : json("listar_videos", rows);
        });
        m.put("valida_videos_compartidos", (s, r) -> {
            User u = s.user(r.seg(0));
            if (u == null) return "500";
            return s.count(u.id, "share") < s.config.dailyShareLimit ? "1" : "0";
        });
        m.put("evaluar_reproduccion", PoolRoutes::rate);
        m.put("mensaje_sugerencia", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            Promo p = s.promo(r.f("id_video"));
            if (u == null || p == null || r.f("mensaje").trim().isEmpty()) return "0";
            Evaluation e = null;
            for (Evaluation x : s.evaluations) if (x.user.equals(u.id) && x.videoId.equals(p.videoId)) e = x;
            if (e == null) {
                e = new Evaluation();
                e.user = u.id; e.videoId = p.videoId; e.date = s.today();
                s.evaluations.add(e);
            }
            e.detail = r.f("mensaje");
            return "200";
        });
        m.put("listar_evaluaciones", (s, r) -> {   // {uid}/{page}/{v}/{lang}: ratings others left on my videos
            User u = s.user(r.seg(0));
            if (u == null) return "0";
            List<Object> rows = new ArrayList<>();
            for (int i = s.evaluations.size() - 1; i >= 0; i--) {
                Evaluation e = s.evaluations.get(i);
                Promo p = s.promo(e.videoId);
                if (p != null && p.channelId.equals(u.id))
                    rows.add(row("ID_VIDEO", p.videoId, "TITULO", p.title, "MINIATURA", p.thumb, "DETALLE", e.detail,
                            "EVALUACION", e.rating, "FECHA_REGISTRO", e.date));
            }
            List<Object> pg = page(rows, toInt(r.seg(1), 0), 10);
            return pg.isEmpty() ? "0" : json("listar_sugerencias", pg);
        });

        // ---- promoting my videos (DataLoadTask "1", VideoPoolTask "3", "6", "7")
        m.put("traer_datos_elixir", (s, r) -> {   // {uid}/{videoId}/{v}
            User u = s.user(r.seg(0));
            if (u == null) return "0";
            Collab pending = s.collabs.stream().filter(c -> c.kind.equals("collab") && c.seller.equals(u.id)
                    && c.state.equals("1")).findFirst().orElse(null);
            Promo p = s.promo(r.seg(1));
            int cost = s.config.costPerView;
            return json("listar_beneficios", List.of(row("PUNTOS", u.credits, "C_PENDIENTE", pending == null ? "0" : "1",
                    "MAX_CREDITOS", s.config.maxViews, "COLLAB_COD", pending == null ? "" : pending.code,
                    "COSTO_COMPARTIR", s.config.shareCost, "COSTO_EVALUAR", cost, "COSTO_PORCENTAJE", s.config.costPercentage,
                    "DURACION", p != null ? p.hours : s.config.deliveryHours, "TIEMPO_ENTREGA", s.config.deliveryHours,
                    "GRUPO", u.groupId != null && s.group(u.groupId) != null ? "1" : "0")));
        });
        m.put("enviarPool_v4", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            String id = r.f("id_video");
            if (u == null || id.isEmpty()) return "0";
            Promo old = s.promo(id);
            Video v = s.video(id);
            if ((old != null && old.active) || (v != null && !v.channelId.equals(u.id))) return "2";
            int credits = toInt(r.f("num_creditos"), 0);
            if (credits <= 0) return "2";
            if (u.credits < credits) return "3";
            if (old != null) s.pool.remove(old);
            Promo p = new Promo();
            p.videoId = id; p.channelId = u.id;
            p.title = or(undo(r.f("titulo")), v == null ? "" : v.title);
            p.description = or(undo(r.f("descripcion")), v == null ? "" : v.description);
            p.thumb = or(r.f("miniatura"), ytThumb(id, "mqdefault"));
            p.numVideos = r.f("num_videos"); p.credits = credits; p.targetViews = Math.max(1, credits / s.config.costPerView);
            p.hours = s.config.deliveryHours; p.created = s.today();
            s.pool.add(p);
            u.credits -= credits;
            return "1";
        });
        m.put("actualizarVideo_v4", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            Promo p = s.promo(r.f("id_video"));
            if (u == null || p == null || !p.channelId.equals(u.id)) return "2";
            if (p.featured) return "4";
            int credits = toInt(r.f("num_creditos"), 0);
            if (credits <= 0) return "2";
            if (u.credits < credits) return "3";
            u.credits -= credits;
            p.credits += credits;
            p.targetViews = (p.active ? p.targetViews : p.visits) + Math.max(1, credits / s.config.costPerView);
            p.active = true; p.recovered = false;
            return "1";
        });
        m.put("verificar_bloqueo_v2", (s, r) -> {
            User u = s.user(r.seg(0));
            return u == null ? "0" : u.blocked ? "200" : u.blockMinutes > 0 ? String.valueOf(u.blockMinutes) : "0";
        });

        // ---- my videos and their results (VideoRequestTask, CreditsTask "2", HighlightTask, CollabTask "4")
        m.put("mis_videos", (s, r) -> myVideos(s, s.user(r.seg(0)), toInt(r.seg(1), 0), false));
        m.put("misVideosDiarios", (s, r) -> myVideos(s, anyUser(s, r), toInt(firstNumber(r), 0), true));
        m.put("mis_videos_optimizador", (s, r) -> {   // the videos of my YouTube channel
            User u = anyUser(s, r);
            if (u == null) return "401";
            List<Object> rows = s.videos.stream().filter(v -> v.channelId.equals(u.id))
                    .map(v -> row("ID_VIDEO", v.id, "TITULO", v.title, "MINIATURA", ytThumb(v.id, "mqdefault")))
                    .collect(Collectors.toList());
            List<Object> pg = page(rows, toInt(firstNumber(r), 0), 10);
            return rows.isEmpty() ? "401" : json("listar_mis_videos", pg);
        });
        m.put("traer_estadisticas", (s, r) -> {   // {uid}/{videoId}/{v}
            Promo p = own(s, r.seg(0), r.seg(1));
            if (p == null) return "500";
            long interested = s.evaluations.stream().filter(e -> e.videoId.equals(p.videoId) && e.rating >= 4).count();
            return json("listar_estadistica", List.of(row("VISITAS", p.visits, "VIEWS_INTERESTED", interested,
                    "EVALUACION", String.format(Locale.ROOT, "%.1f", s.rating(p.videoId)),
                    "SH_F", shares(s, p.videoId, "f"), "SH_T", shares(s, p.videoId, "t"))));
        });
        m.put("info_video_terminado", (s, r) -> {
            Promo p = own(s, r.seg(0), r.seg(1));
            if (p == null) return "500";
            return json("listar_estadistica", List.of(row("VISITAS", p.visits, "COMPARTIDO",
                    shares(s, p.videoId, "f") + shares(s, p.videoId, "t"),
                    "EVALUACION", String.format(Locale.ROOT, "%.1f", s.rating(p.videoId)), "MINIATURA", p.thumb, "TITULO", p.title)));
        });
        m.put("recuperar_creditos", (s, r) -> {   // a finished promotion that got no views gives its credits back
            Promo p = own(s, r.f("id_canal"), r.f("id_video"));
            if (p == null) return "0";
            if (p.recovered) return "500";
            if (p.active || p.visits > 0) return "400";
            p.recovered = true;
            s.user(p.channelId).credits += p.credits;
            return "200";
        });
        m.put("destacar_un_dia", (s, r) -> {   // the phone gift: one of my videos featured, one a day
            Promo p = own(s, r.f("id_canal"), r.f("id_video"));
            if (p == null) return "0";
            if (s.count(p.channelId, "dayFeature") > 0) return "304";
            if (p.featured) return "414";
            s.bump(p.channelId, "dayFeature");
            p.featured = true;
            return "200";
        });
        m.put("bonus_destacado", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            if (u == null) return "0";
            boolean featured = s.promosOf(u.id).stream().anyMatch(p -> p.active && p.featured);
            if (!featured || s.count(u.id, "bonus") > 0) return "300";
            s.bump(u.id, "bonus");
            u.credits += s.config.featuredBonus;
            return "200";
        });
        m.put("costo_destacar", (s, r) -> s.user(r.seg(0)) == null ? "0" : s.config.featureCost + "#" + s.config.viralizeCost);
        m.put("destacar_video_v66", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            Promo p = own(s, r.f("id_canal"), r.f("id_video"));
            if (u == null || p == null || !p.active || p.featured) return "3";
            if (u.credits < s.config.featureCost) return "2";
            u.credits -= s.config.featureCost;
            p.featured = true;
            return "1";
        });

        // ---- groups (GroupTask)
        m.put("listar_grupos", (s, r) -> {   // {uid}/{filter}/{page}/{v}
            User u = s.user(r.seg(0));
            return u == null ? "0" : groups(s, u, r.seg(1).equals("1"), toInt(r.seg(2), 0));
        });
        m.put("ingresar_a_grupo", (s, r) -> join(s, r));
        m.put("mover_de_grupo", (s, r) -> join(s, r));
        m.put("crear_grupo", (s, r) -> {   // from a full group: opens a new group like it and moves me there
            User u = s.user(r.f("id_canal"));
            Group g = s.group(r.f("id_grupo"));
            if (u == null) return "0";
            if (g == null || u.factor < g.factor || s.members(g) < g.capacity) return "400";
            if (s.today().equals(u.lastGroupMove)) return "202";
            Group n = new Group();
            n.id = String.valueOf(1 + s.groups.stream().mapToInt(x -> toInt(x.id, 0)).max().orElse(0));
            n.factor = g.factor; n.capacity = g.capacity; n.activity = 4;
            s.groups.add(n);
            u.groupId = n.id;
            u.lastGroupMove = s.today();
            return "200";
        });
    }

    // ---------------------------------------------------------------- helpers

    /** [factor of the user's level, evaluations needed to leave it] */
    static int[] level(State s, User u) {
        for (int[] l : s.config.levels) if (u.evaluations < l[1]) return l;
        return s.config.levels.get(s.config.levels.size() - 1);
    }

    /** Active pool videos the user can watch: not their own; optionally only featured, only not yet rated. */
    static List<Promo> poolFor(State s, User u, boolean featuredOnly, boolean unratedOnly) {
        List<Promo> l = s.pool.stream().filter(p -> p.active && !p.channelId.equals(u == null ? "" : u.id))
                .filter(p -> !featuredOnly || p.featured)
                .filter(p -> !unratedOnly || u == null || s.evaluations.stream().noneMatch(e -> e.user.equals(u.id) && e.videoId.equals(p.videoId)))
                .collect(Collectors.toList());
        l.sort(Comparator.comparing(p -> !p.featured));  // featured first, otherwise in pool order
        return l;
    }

    static Map<String, Object> poolRow(Promo p) {
        return row("ID_VIDEO", p.videoId, "ID_CANAL", p.channelId, "TITULO", p.title, "MINIATURA", p.thumb,
                "VISITAS", p.visits, "DESCRIPCION", p.description, "BONUS", p.bonus);
    }

    static String poolList(State s, User u, int page) {
        List<Object> rows = page(poolFor(s, u, false, false), page, 10).stream().map(PoolRoutes::poolRow).collect(Collectors.toList());
        return json("listar_videos", rows);
    }

    /** SharedVideosTask "3": a rating after watching, or (goal "0") a broken-player report. */
    static String rate(State s, Req r) {
        User u = s.user(r.f("id_canal"));
        Promo p = s.promo(r.f("id_video"));
        if (u == null || p == null) return "0";
        int rating = toInt(r.f("evaluacion"), 0), goal = toInt(r.f("goal"), -1);
        if (goal == 0) {
            s.reports.add(u.id + "|" + p.videoId);
            return "-201";
        }
        if (rating < 1 || rating > 5 || goal < 0) return "0";
        if (s.count(u.id, "eval") >= s.config.dailyEvaluationLimit) return "-400";
        if (!p.active || p.channelId.equals(u.id)
                || s.evaluations.stream().anyMatch(e -> e.user.equals(u.id) && e.videoId.equals(p.videoId) && e.rating > 0)) return "-500";
        int credits = Math.min(goal, s.config.maxEvaluationCredits + p.bonus);
        Evaluation e = new Evaluation();
        e.user = u.id; e.videoId = p.videoId; e.rating = rating; e.credits = credits; e.date = s.today();
        s.evaluations.add(e);
        s.bump(u.id, "eval");
        u.credits += credits;
        u.evaluations++;
        if (p.featured) u.featuredEvaluated++;
        if (++p.visits >= p.targetViews) p.active = false;
        return String.valueOf(credits);
    }

    static String myVideos(State s, User u, int page, boolean todayOnly) {
        if (u == null) return "401";
        List<Object> rows = s.promosOf(u.id).stream().filter(p -> !todayOnly || s.today().equals(p.created))
                .map(p -> row("ID_VIDEO", p.videoId, "TITULO", p.title, "MINIATURA", p.thumb,
                        "URL_VIDEO", "https://www.youtube.com/watch?v=" + p.videoId, "COMPARTIDO", p.active ? "1" : "2",
                        "VISITAS", p.visits, "DURACION", p.hours, "DESCRIPCION", p.description))
                .collect(Collectors.toList());
        return rows.isEmpty() ? "401" : json("listar_mis_videos", page(rows, page, 10));
    }

    static Promo own(State s, String userId, String videoId) {
        Promo p = s.promo(videoId);
        return p != null && p.channelId.equals(userId) ? p : null;
    }

    static long shares(State s, String videoId, String platform) {
        return s.shares.stream().filter(x -> x.videoId.equals(videoId) && x.platform.startsWith(platform)).count();
    }

    static String groups(State s, User u, boolean joinableOnly, int page) {
        List<Object> rows = new ArrayList<>();
        for (Group g : s.groups) {
            boolean full = s.members(g) >= g.capacity;
            if (joinableOnly && (full || g.factor > u.factor)) continue;
            rows.add(g.id.equals(u.groupId) ? 0 : rows.size(), row("ID_GRUPO", g.id, "EXPULSADO", u.expelled ? "1" : "0", "MI_FACTOR", u.factor, "ACT", g.activity,
                    "LLENO", full ? "1" : "0", "FACTOR", g.factor, "PROM_VISITAS", g.avgVisits, "ACTUAL", g.id.equals(u.groupId) ? "1" : "0"));
        }
        return json("listar_grupos", page(rows, page, 10));
    }

    /** ingresar_a_grupo / mover_de_grupo */
    static String join(State s, Req r) {
        User u = s.user(r.f("id_canal"));
        Group g = s.group(r.f("id_grupo"));
        if (u == null || g == null) return "400";
        if (g.id.equals(u.groupId)) return "200";
        if (u.factor < g.factor) return "401";
        if (s.members(g) >= g.capacity) return "201";
        if (s.today().equals(u.lastGroupMove)) return "202";
        u.groupId = g.id;
        u.lastGroupMove = s.today();
        u.expelled = false;
        return "200";
    }

    /** For the calls whose parameter order is unknown: the first path segment naming a known user. */
    static User anyUser(State s, Req r) {
        for (String x : r.seg) if (s.user(x) != null) return s.user(x);
        return null;
    }
    static String firstNumber(Req r) {
        for (String x : r.seg) if (x.matches("\\d{1,4}")) return x;
        return "0";
    }

    static String or(String a, String b) { return a == null || a.isEmpty() ? b : a; }

    /** Titles and descriptions come with their emoji as :aliases: (the app's EmojiParser.parseToAliases); back to emoji. */
    static String undo(String s) {
        return com.vdurmont.emoji.EmojiParser.parseToUnicode(s);
    }
}
