// Part of the server stand-in for tests: sharing, virals, video of the day, objectives and news (start: StubServer.start()).
package stubserver;

import stubserver.State.*;
import stubserver.StubServer.Route;

import java.util.*;
import java.util.stream.Collectors;

import static stubserver.State.*;

/** Backend endpoints for sharing videos and the smaller earning features. */
class ShareRoutes {
    static void register(Map<String, Route> m) {
        // ---- sharing pool videos (VideoShareTask "1"-"3", DestacadoTask "2")
        m.put("videos_a_compartir_v3", (s, r) -> {   // {uid}/{page}/{v}/{best}
            User u = s.user(r.seg(0));
            if (u == null) return "0";
            // the user's own videos are listed too: the app tells them apart (no bonus for sharing one's own)
            List<Promo> l = s.pool.stream().filter(p -> p.active).sorted(Comparator.comparing(p -> !p.featured))
                    .collect(Collectors.toList());
            if (r.seg(3).equals("1")) {
                l = l.stream().filter(p -> s.rating(p.videoId) >= s.config.bestMinRating)
                        .sorted(Comparator.comparingDouble(p -> -s.rating(p.videoId))).collect(Collectors.toList());
            }
            String limit = s.count(u.id, "share") >= s.config.dailyShareLimit ? "0" : "1";
            List<Object> rows = new ArrayList<>();
            for (Promo p : page(l, toInt(r.seg(1), 0), 10))
                rows.add(row("ID_VIDEO", p.videoId, "ID_CANAL", p.channelId, "TITULO", p.title, "FECHA_CARGADO", p.created,
                        "MINIATURA", p.thumb, "DESCRIPCION", p.description, "DESTACADO", p.viral ? "2" : p.featured ? "1" : "0",
                        "VISITAS", p.visits, "EVALUACION", String.format(Locale.ROOT, "%.1f", s.rating(p.videoId)),
                        "T", s.config.shareRewardT, "F", s.config.shareRewardF, "LIMITE", limit));
            return json("lista_a_compartir", rows);
        });
        m.put("viralizar", (s, r) -> {   // b1 = user, b2 = video: "link#credits"
            User u = s.user(r.f("b1"));
            Promo p = s.promo(r.f("b2"));
            if (u == null || p == null) return "0";
            if (s.count(u.id, "share") >= s.config.dailyShareLimit) return "500";
            return "http://app-site.example/v/" + p.videoId + "?r=" + u.id + "#" + s.config.shareRewardT;
        });
        m.put("registrar_comparticion", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            Promo p = s.promo(r.f("id_video"));
            String platform = r.f("plataforma").isEmpty() ? "t" : r.f("plataforma").substring(0, 1).toLowerCase();
            if (u == null || p == null) return "0";
            if (s.shares.stream().anyMatch(x -> x.user.equals(u.id) && x.videoId.equals(p.videoId) && x.platform.equals(platform))) return "500";
            if (s.count(u.id, "share") >= s.config.dailyShareLimit) return "400";
            Share x = new Share();
            x.user = u.id; x.videoId = p.videoId; x.owner = p.channelId; x.platform = platform; x.date = s.today();
            x.link = platform.equals("t") ? "http://twitter.com/mytweet/status/" + digits(12)
                    : "https://www.facebook.com/" + u.id + "/posts/" + digits(12);
            s.shares.add(x);
            s.bump(u.id, "share");
            u.credits += platform.equals("t") ? s.config.shareRewardT : s.config.shareRewardF;
            return "1";
        });
        m.put("canjear_creditos", (s, r) -> {   // exchanges credits for collaboration points
            User u = s.user(r.f("id_canal"));
            int credits = toInt(r.f("creditos"), 0);
            if (u == null || credits <= 0) return "0";
            if (u.credits < credits) return "300";
            u.credits -= credits;
            u.cp += credits / s.config.creditsPerCp;
            return "200";
        });

        // ---- virals: others share my video, I check their links (ViralTask)
        m.put("listar_virales", (s, r) -> {   // {uid}/{type}/{v}: viral videos of others to share
            User u = s.user(r.seg(0));
            List<Object> rows = s.pool.stream().filter(p -> p.viral && p.active && (u == null || !p.channelId.equals(u.id)))
                    .map(PoolRoutes::poolRow).collect(Collectors.toList());
            return rows.isEmpty() ? "0" : json("listar_virales", rows);
        });
        m.put("listar_mis_virales", (s, r) -> {   // {uid}/{page}/{v}
            User u = s.user(r.seg(0));
            if (u == null) return "0";
            List<Object> rows = new ArrayList<>();
            for (Share x : s.shares) {
                if (!x.owner.equals(u.id) || !x.kind.equals("pool")) continue;
                Promo p = s.promo(x.videoId);
                User sharer = s.user(x.user);
                rows.add(row("ID_VIDEO", x.videoId, "ID_CANAL", x.user, "TITULO", p == null ? "" : p.title,
                        "LINK_TWITTER", x.platform.equals("t") ? x.link : "0", "LINK_FACE", x.platform.equals("f") ? x.link : "0",
                        "MINIATURA_USUARIO", sharer == null ? "" : sharer.image, "MINIATURA_VIDEO", p == null ? "" : p.thumb,
                        "REVISADO", x.reviewed));
            }
            List<Object> pg = page(rows, toInt(r.seg(1), 0), 10);
            return pg.isEmpty() ? "0" : json("listar_mis_virales", pg);
        });
        m.put("verificar_viralizacion", (s, r) -> {   // etiqueta 1 correct, 2 incorrect, 3 broken link
            String platform = r.f("plataforma").isEmpty() ? "" : r.f("plataforma").substring(0, 1).toLowerCase();
            Share x = s.shares.stream().filter(y -> y.owner.equals(r.f("id_canal")) && y.user.equals(r.f("id_su_canal"))
                    && y.videoId.equals(r.f("id_video")) && (platform.isEmpty() || y.platform.equals(platform))
                    && y.reviewed.equals("0")).findFirst().orElse(null);
            String label = r.f("etiqueta");
            if (x == null || !List.of("1", "2", "3").contains(label)) return "0";
            x.reviewed = label;
            User sharer = s.user(x.user);
            if (label.equals("1") && sharer != null) sharer.credits += s.config.viralShareReward;
            return "200";
        });
        m.put("traer_calificacion", (s, r) -> eligible(s, r.seg(0), r.seg(1)) ? "1" : "2");
        m.put("viralizar_video", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            if (u == null || !eligible(s, u.id, r.f("id_video"))) return "401";
            if (u.credits < s.config.viralizeCost) return "402";
            u.credits -= s.config.viralizeCost;
            s.promo(r.f("id_video")).viral = true;
            return "200";
        });

        // ---- video of the day (VideoShareTask "4"-"6")
        m.put("info_video_dia", (s, r) -> {   // {uid}/{videoId}/{v}; an empty videoId asks for today's video (the home's menu)
            if (s.user(r.seg(0)) == null || s.daily.videoId == null || !isDaily(s, r.seg(1))) return "0";
            Video v = s.video(s.daily.videoId);
            Promo p = s.promo(s.daily.videoId);
            return json("info_video_dia", List.of(row("ID_VIDEO", s.daily.videoId, "URL_IMAGEN", ytThumb(s.daily.videoId, "hqdefault"),
                    "TITULO_VIDEO", v != null ? v.title : p != null ? p.title : "", "DESCRIPCION", v != null ? v.description : "",
                    "T", s.daily.t, "F", s.daily.f)));
        });
        m.put("compartir_video_diario", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            if (u == null || s.daily.videoId == null || !isDaily(s, r.f("id_video"))) return "0";
            String key = s.today() + "|" + u.id + "|" + (r.f("plataforma").isEmpty() ? "t" : r.f("plataforma").substring(0, 1));
            if (s.daily.shared.contains(key)) return "401";
            s.daily.shared.add(key);
            return "1";
        });
        m.put("canjear_video_dia", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            if (u == null || s.daily.videoId == null || !isDaily(s, r.f("id_video"))) return "0";
            String key = s.today() + "|" + u.id + "|redeemed";
            if (s.daily.shared.contains(key)) return "406";
            boolean tw = r.f("link_twitter").contains("twitter"), fb = r.f("link_face").contains("facebook");
            if (!tw && !fb) return "0";
            s.daily.shared.add(key);
            u.credits += (tw ? s.daily.t : 0) + (fb ? s.daily.f : 0);
            return "200";
        });

        // ---- objectives and news (ObjectiveTask, NewsTask)
        m.put("listar_objetivos", (s, r) -> {
            User u = s.user(r.seg(0));
            if (u == null || s.objectives.isEmpty()) return "0";
            List<Promo> mine = s.promosOf(u.id);
            String hasVideo = mine.stream().anyMatch(p -> p.active) ? "1" : "0";
            String featured = mine.stream().anyMatch(p -> p.active && p.featured) ? "1" : "0";
            String isNew = s.today().equals(u.registered) || mine.isEmpty() ? "1" : "0";
            List<Object> rows = new ArrayList<>();
            for (Objective o : s.objectives) {
                int progress = progress(s, u, o);
                rows.add(row("TITULO_ES", o.titleEs, "TITULO_EN", o.titleEn, "TIENE_VIDEO", hasVideo, "PROGRESO", Math.min(progress, o.goal),
                        "ID_OBJETIVO", o.id, "RECOMPENZA", o.reward, "ELEMENTO", o.element, "OBJETIVO", o.goal,
                        "ESTADO", progress >= o.goal ? "1" : "0", "ES_NUEVO", isNew,
                        "MOSTRAR_REGALO", u.phoneState == 3 ? "0" : "1", "DESTACADO", featured));
            }
            return json("lista_objetivos", rows);
        });
        m.put("reclamar_creditos", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            Objective o = s.objectives.stream().filter(x -> x.id.equals(r.f("id_obj"))).findFirst().orElse(null);
            if (u == null || o == null) return "0";
            if (progress(s, u, o) < o.goal) return "300";
            u.objectiveBase.merge(o.id, o.goal, Integer::sum);  // progress starts over
            u.credits += o.reward;
            return "200";
        });
        m.put("listar_noticias", (s, r) -> {   // {uid}/{lang}/{v}
            String lang = s.news.stream().anyMatch(n -> n.lang.equals(r.seg(1))) ? r.seg(1) : "en";
            return json("lista_noticias", s.news.stream().filter(n -> n.lang.equals(lang))
                    .map(n -> row("TITULO", n.title, "DESC_N", n.text)).collect(Collectors.toList()));
        });
    }

    static boolean isDaily(State s, String videoId) {
        return videoId.isEmpty() || videoId.equals("null") || videoId.equals(s.daily.videoId);
    }

    /** A video can be made viral by its owner once its average rating is good enough. */
    static boolean eligible(State s, String userId, String videoId) {
        Promo p = PoolRoutes.own(s, userId, videoId);
        return p != null && p.active && !p.viral && s.rating(videoId) >= s.config.viralMinRating;
    }

    /** Progress of an objective: what its element counts, minus what earlier claims used up. */
    static int progress(State s, User u, Objective o) {
        int n;
        switch (o.element) {
            case "evaluaciones": n = u.evaluations; break;
            case "compartidos": n = (int) s.shares.stream().filter(x -> x.user.equals(u.id)).count(); break;
            case "videos": n = (int) s.pool.stream().filter(p -> p.channelId.equals(u.id)).count(); break;
            case "titulos": n = (int) s.titleTests.stream().filter(t -> t.voters.contains(u.id)).count(); break;
            default: n = 0;
        }
        return Math.max(0, n - u.objectiveBase.getOrDefault(o.id, 0));
    }
}
