// Part of the server stand-in for tests: title and thumbnail A/B tests (start: StubServer.start()).
package stubserver;

import stubserver.State.*;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

import java.util.*;
import java.util.stream.Collectors;

import static stubserver.State.*;

/**
 * Backend endpoints of TitleRequestTask and ThumbnailTask. A test always has 6 options (the user's
 * 2 plus 4 competitors); other users vote on them and earn credits; it finishes after
 * config.titleTestVotes votes. Option ids are "testId_index".
 */
class OptimizerRoutes {
    static void register(Map<String, Route> m) {
        // ---- titles
        m.put("get_init_titleop", (s, r) -> {
            User u = s.user(r.seg(0));
            if (u == null) return "0";
            List<TitleTest> mine = titleTests(s, u.id);
            if (mine.isEmpty()) return s.config.titleCompetition ? "603" : "604";
            return json("datos_inicio", List.of(row("PRECIO", titlePrice(s, u.id), "CANT_TITULOS", mine.size(),
                    "T_TERMINADOS", mine.stream().filter(t -> t.finished).count(), "SUBIDA_HABIL", u.blocked ? 0 : 1,
                    "FLAG_COMP", s.config.titleCompetition ? 1 : 0, "BUDGET", u.credits)));
        });
        m.put("registrarTitulos", (s, r) -> {   // method 713: two titles; 714: six
            User u = s.user(r.f("id_canal"));
            if (u == null) return "0";
            if (u.blocked) return "405";
            if (titleTests(s, u.id).stream().filter(t -> !t.finished).count() >= s.config.titleTestLimit) return "406";
            List<String> titles = new ArrayList<>();
            for (int i = 1; i <= 6; i++) if (!r.f("opt_title" + i).trim().isEmpty()) titles.add(r.f("opt_title" + i).trim());
            if (titles.size() < 2 || titles.get(0).equalsIgnoreCase(titles.get(1))) return "0";
            int price = titlePrice(s, u.id);
            if (u.credits < price) return "402";
            for (Video v : competitors(s, u.id)) if (titles.size() < 6 && !titles.contains(v.title)) titles.add(v.title);
            TitleTest t = new TitleTest();
            t.id = "TT" + (s.titleTests.size() + 1); t.owner = u.id; t.method = r.f("method"); t.created = s.today();
            t.titles = titles.subList(0, Math.min(6, titles.size()));
            s.titleTests.add(t);
            u.credits -= price;
            return "200";
        });
        m.put("get_titulosEvaluar", (s, r) -> {
            TitleTest t = s.titleTests.stream().filter(x -> !x.finished && !x.owner.equals(r.seg(0)) && !x.voters.contains(r.seg(0)))
                    .findFirst().orElse(null);
            if (s.user(r.seg(0)) == null || t == null) return "0";
            List<Object> rows = new ArrayList<>();
            for (int i = 0; i < t.titles.size(); i++) rows.add(row("ID_ASIGN", t.id + "_" + i, "TITULO_OPT", t.titles.get(i)));
            return json("titulos_ev", rows);
        });
        m.put("evaluar_titulo", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            String[] id = r.f("id_titulo").split("_");
            TitleTest t = s.titleTests.stream().filter(x -> x.id.equals(id[0])).findFirst().orElse(null);
            int i = id.length > 1 ? toInt(id[1], -1) : -1;
            if (u == null || t == null || i < 0 || i >= t.titles.size() || t.finished || t.owner.equals(u.id) || t.voters.contains(u.id)) return "0";
            return vote(s, u, t.votes, t.voters, i, s.config.titleVoteCredits, () -> t.finished = true);
        });
        m.put("get_titulos_opt", (s, r) -> {
            List<Object> rows = new ArrayList<>();
            for (TitleTest t : titleTests(s, r.seg(0))) {
                rows.add(row("IDEN_TITULO", t.id, "TITULO_OPT", t.titles.get(0), "TERMINADO", t.finished ? "1" : "0"));
                rows.add(row("TITULO_OPT", t.titles.get(1)));
            }
            return json("mi_bandeja", rows);
        });
        m.put("get_stats", (s, r) -> {   // {uid}/{titleId}/{v}
            TitleTest t = s.titleTests.stream().filter(x -> x.id.equals(r.seg(1)) && x.owner.equals(r.seg(0))).findFirst().orElse(null);
            if (t == null) return "401";
            List<Object> rows = new ArrayList<>();
            for (int i = 0; i < t.titles.size(); i++)
                rows.add(row("ID_TITULO", t.id + "_" + i, "TITULO_OPT", t.titles.get(i), "VOTOS", t.votes[i], "FECHA_REGISTRO", t.created));
            return json("title_stats", rows);
        });

        // ---- thumbnails
        m.put("traer_costo_optimizar", (s, r) -> {   // "cost#my credits#state" (state 0 = no test yet today)
            User u = s.user(r.seg(0));
            return u == null ? "0" : s.config.thumbTestCost + "#" + u.credits + "#" + (s.count(u.id, "thumbtest") == 0 ? 0 : 1);
        });
        m.put("optimizar_min", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            if (u == null) return "0";
            if (u.credits < s.config.thumbTestCost) return "404";
            List<String> thumbs = new ArrayList<>();
            for (int i = 1; i <= 6; i++) thumbs.add(r.f("miniatura" + i).trim());
            String video = r.f("id_video");
            if (video.isEmpty() || thumbs.contains("") || s.thumbTests.stream().anyMatch(t -> t.videoId.equals(video) && !t.finished)) return "202";
            ThumbTest t = new ThumbTest();
            t.id = "TM" + (s.thumbTests.size() + 1); t.owner = u.id; t.videoId = video; t.thumbs = thumbs; t.created = s.today();
            s.thumbTests.add(t);
            s.bump(u.id, "thumbtest");
            u.credits -= s.config.thumbTestCost;
            return "200";
        });
        m.put("get_bandeja_miniatura", (s, r) -> {
            List<Object> rows = new ArrayList<>();
            for (ThumbTest t : s.thumbTests) {
                if (!t.owner.equals(r.seg(0))) continue;
                Video v = s.video(t.videoId);
                Promo p = s.promo(t.videoId);
                rows.add(row("ID_VIDEO", t.videoId, "IDEN_MINIATURA", t.id, "TITULO", v != null ? v.title : p != null ? p.title : "",
                        "ESTADO", t.finished ? "1" : "2", "ETIQUETA", "1", "MINIATURA", t.thumbs.get(0)));
            }
            return rows.isEmpty() ? "401" : json("listar_bandeja", rows);
        });
        m.put("get_thumb_stats", (s, r) -> {   // {uid}/{thumbId}/{videoId}/{mode}/{v}
            ThumbTest t = s.thumbTests.stream().filter(x -> x.id.equals(r.seg(1)) && x.owner.equals(r.seg(0))).findFirst().orElse(null);
            if (t == null) return "401";
            List<Object> rows = new ArrayList<>();
            for (int i = 0; i < t.thumbs.size(); i++)
                rows.add(row("ID_VIDEO", t.videoId, "FECHA", t.created, "VOTOS", t.votes[i], "MINIATURA", t.thumbs.get(i)));
            return json("thumb_stats", rows);
        });
        m.put("traerImagenesEvaluar", (s, r) -> {   // {uid}/{any}/{v}: a thumbnail test of someone else to vote on
            ThumbTest t = openThumbTest(s, r.seg(0));
            if (s.user(r.seg(0)) == null || t == null) return "0";
            List<Object> rows = new ArrayList<>();
            for (int i = 0; i < t.thumbs.size(); i++)
                rows.add(row("IDEN_MINIATURA", t.id, "ID_VIDEO", t.videoId, "POSICION", i, "MINIATURA", t.thumbs.get(i)));
            return json("listar_imagenes", rows);
        });
        m.put("send_seleccion_miniatura", OptimizerRoutes::thumbVote);
    }

    /** send_seleccion_miniatura: miniatura1 = test id, miniatura2 = the chosen image (URL or position). */
    static String thumbVote(State s, Req r) {
        User u = s.user(r.f("id_canal"));
        ThumbTest t = s.thumbTests.stream().filter(x -> x.id.equals(r.f("miniatura1"))).findFirst().orElse(null);
        if (u == null || t == null || t.finished || t.owner.equals(u.id) || t.voters.contains(u.id)) return "0";
        int i = t.thumbs.indexOf(r.f("miniatura2"));
        if (i < 0) i = toInt(r.f("miniatura2"), -1);
        if (i < 0 || i >= t.thumbs.size()) return "0";
        return vote(s, u, t.votes, t.voters, i, s.config.thumbVoteCredits, () -> t.finished = true);
    }

    static String vote(State s, User u, int[] votes, List<String> voters, int i, int credits, Runnable finish) {
        votes[i]++;
        voters.add(u.id);
        if (Arrays.stream(votes).sum() >= s.config.titleTestVotes) finish.run();
        u.credits += credits;
        return String.valueOf(credits);
    }

    static List<TitleTest> titleTests(State s, String owner) {
        return s.titleTests.stream().filter(t -> t.owner.equals(owner)).collect(Collectors.toList());
    }

    /** Free while the user has at most 2 tests (as the app computes it). */
    static int titlePrice(State s, String owner) { return titleTests(s, owner).size() <= 2 ? 0 : s.config.titleTestPrice; }

    static ThumbTest openThumbTest(State s, String user) {
        return s.thumbTests.stream().filter(x -> !x.finished && !x.owner.equals(user) && !x.voters.contains(user)).findFirst().orElse(null);
    }

    /** Most viewed videos of other channels, those of the user's own category first. */
    static List<Video> competitors(State s, String channel) {
        String cat = s.videos.stream().filter(v -> v.channelId.equals(channel)).map(v -> v.category).findFirst().orElse("");
        return s.videos.stream().filter(v -> !v.channelId.equals(channel))
                .sorted(Comparator.comparing((Video v) -> !v.category.equals(cat)).thenComparingLong(v -> -v.views))
                .collect(Collectors.toList());
    }
}
