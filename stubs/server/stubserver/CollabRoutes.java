// Part of the server stand-in for tests: collaborations between channels and paid mentions (start: StubServer.start()).
package stubserver;

import stubserver.State.*;
import stubserver.StubServer.Route;

import java.util.*;
import java.util.stream.Collectors;

import static stubserver.State.*;

/**
 * Backend endpoints of CollabTask and YoutuberTask. A collaboration goes: bought ("1", buyer paid) →
 * seller says it is done ("2") → buyer confirms ("4", seller paid) or disputes ("6") → a reviewer
 * accepts ("10", seller paid) or rejects ("7", buyer refunded). "0" = cancelled. A mention is paid
 * at once and stays listed for the payer (label "3") until removed.
 */
class CollabRoutes {
    static void register(Map<String, Route> m) {
        m.put("listar_colaboraciones", (s, r) -> {   // {uid}/{page}/{v}
            User u = s.user(r.seg(0));
            if (u == null) return "0";
            List<Object> rows = new ArrayList<>();
            for (int i = s.collabs.size() - 1; i >= 0; i--) {
                Collab c = s.collabs.get(i);
                String label = label(c, u.id);
                if (label == null) continue;
                User other = s.user(c.buyer.equals(u.id) ? c.seller : c.buyer);
                rows.add(row("TITULO", other == null ? "" : other.name, "MINIATURA", other == null ? "" : other.image,
                        "SUSCRIPTORES", other == null ? 0 : other.subs, "C_ASIGNADO", c.costC, "CP_ASIGNADO", c.costCp,
                        "ID_CANAL", other == null ? "" : other.id, "ID_CANAL2", c.seller, "ETIQUETA", label, "CODIGO", c.code));
            }
            for (User o : sellers(s, u)) rows.add(offer(o, "0"));
            List<Object> pg = page(rows, toInt(r.seg(1), 0), 10);
            return pg.isEmpty() ? "0" : json("listar_colaboraciones", pg);
        });
        m.put("listar_info_colaboracion", (s, r) -> {
            User u = s.user(r.seg(0));
            if (u == null) return "0";
            Config c = s.config;
            return json("listar_info", List.of(row("MY_CP", u.cp, "MY_C", u.credits, "MY_SUBS", u.subs, "HABILITADO", u.collabEnabled,
                    "REWARD", u.massCount == 0 ? c.collabReward : 0, "VAR_MM_C", c.varMmC, "VAR_MM_CP", c.varMmCp,
                    "VAR_BASE_C", c.varBaseC, "VAR_BASE_CP", c.varBaseCp, "ESTADO_MM", u.massState, "CONT_MM", u.massCount)));
        });
        m.put("ajustes_colaboracion", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            if (u == null) return "0";
            u.collabVideo = r.f("id_video");
            u.collabCp = toInt(r.f("valor_colab"), u.collabCp);
            u.collabCredits = toInt(r.f("valor_credits"), u.collabCredits);
            u.collabEnabled = r.f("habilitado").equals("1") ? "1" : "0";
            return "200";
        });
        m.put("listar_videos_colaborador", (s, r) -> {   // {channel}/{v}: the collaboration video first
            String ch = r.seg(0);
            User seller = s.user(ch);
            List<Object> rows = new ArrayList<>();
            String first = seller == null ? "" : seller.collabVideo;
            s.videos.stream().filter(v -> v.channelId.equals(ch))
                    .sorted(Comparator.comparing(v -> !v.id.equals(first)))
                    .forEach(v -> rows.add(row("TITULO", v.title, "MINIATURA", ytThumb(v.id, "mqdefault"),
                            "ETIQUETA", v.id.equals(first) ? "1" : "0", "ID_VIDEO", v.id)));
            return rows.isEmpty() ? "0" : json("listar_videos", rows);
        });
        m.put("comprar_mencion", (s, r) -> {   // buys a collaboration: id_mi_canal pays id_su_canal
            User buyer = s.user(r.f("id_mi_canal")), seller = s.user(r.f("id_su_canal"));
            if (buyer == null) return "0";
            if (buyer.collabBlocked) return "950";
            if (buyer.penalised) return "700";
            if (seller == null || seller == buyer || !seller.collabEnabled.equals("1") || seller.collabVideo.isEmpty()) return "800";
            Collab old = latest(s, "collab", buyer.id, seller.id);
            if (old != null) switch (old.state) {
                case "1": return "400";
                case "2": case "6": return "600";
                case "4": case "10": return "201";
                default: break;
            }
            if (buyer.credits < seller.collabCredits || buyer.cp < seller.collabCp) return "0";
            buyer.credits -= seller.collabCredits;
            buyer.cp -= seller.collabCp;
            add(s, "collab", buyer.id, seller.id, seller.collabCredits, seller.collabCp);
            return "1";
        });
        m.put("traer_link_colaboracion", (s, r) -> {   // {uid}/{channel}/{v}: link to the video carrying my collaboration
            User buyer = s.user(r.seg(0)), seller = s.user(r.seg(1));
            if (buyer == null || seller == null) return "0";
            if (buyer.collabBlocked) return "950";
            Collab c = latest(s, "collab", buyer.id, seller.id);
            if (c == null) return seller.collabEnabled.equals("1") ? "0" : "800";
            switch (c.state) {
                case "1": return "400";
                case "6": return "600";
                case "7": return "700";
                default: return "https://www.youtube.com/watch?v=" + seller.collabVideo;
            }
        });
        m.put("notificar_colaboracion", (s, r) -> {   // seller: done; buyer: confirmed
            String me = r.f("id_mi_canal"), other = r.f("id_su_canal");
            Collab c = active(s, me, other);
            if (c == null) return "300";
            if (c.state.equals("1") && c.seller.equals(me)) { c.state = "2"; return "200"; }
            if (c.state.equals("2") && c.buyer.equals(me)) { c.state = "4"; pay(s, c); return "200"; }
            return "300";
        });
        m.put("cancelar_colaboracion", (s, r) -> {   // "400" = cancelled (or disputed by the buyer)
            String me = r.f("id_mi_canal"), other = r.f("id_su_canal");
            Collab c = active(s, me, other);
            if (c == null) return "300";
            if (c.state.equals("1")) {
                User seller = s.user(c.seller);
                if (c.seller.equals(me)) {
                    if (seller.credits < s.config.collabCancelPenalty) return "500";
                    seller.credits -= s.config.collabCancelPenalty;
                }
                refund(s, c);
                c.state = "0";
                return "400";
            }
            if (c.state.equals("2") && c.buyer.equals(me)) { c.state = "6"; return "400"; }
            return "300";
        });
        m.put("getColabOlvidadas", (s, r) -> s.collabs.stream().filter(c -> c.kind.equals("collab") && c.state.equals("6"))
                .map(c -> c.seller + "#" + c.code + "#" + videoOf(s, c.seller)).findFirst().orElse("0"));
        m.put("process_colab", (s, r) -> {   // reviewer verdict on a disputed collaboration: bandera 1 ok, 0 bad
            Collab c = s.collabs.stream().filter(x -> x.code.equals(r.f("id_beneficiado")) && x.state.equals("6")).findFirst().orElse(null);
            if (c == null || (!r.f("id_colaborador").isEmpty() && !r.f("id_colaborador").equals(c.seller))) return "0";
            if (r.f("bandera").equals("1")) { c.state = "10"; pay(s, c); }
            else { c.state = "7"; refund(s, c); User seller = s.user(c.seller); if (seller != null) seller.penalised = true; }
            return "200";
        });
        m.put("reg_mass_promo", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            if (u == null) return "0";
            if (u.massState == 1 || u.massState == 3) return "400";
            if (u.subs < s.config.massMinSubs) return "300";
            int c = u.massState == 2 ? 0 : toInt(r.f("creditos"), 0), cp = u.massState == 2 ? 0 : toInt(r.f("cp"), 0);
            if (c < 0 || cp < 0 || u.credits < c || u.cp < cp) return "500";
            u.credits -= c;
            u.cp -= cp;
            u.massState = 1;
            u.massCount++;
            return "200";
        });

        // ---- mentions
        m.put("traer_video_colaboracion", (s, r) -> {   // {uid}/{channel}/{v}: the video where I am mentioned
            Collab c = latest(s, "mention", r.seg(0), r.seg(1));
            return c == null || c.state.equals("0") ? "0" : "https://www.youtube.com/watch?v=" + videoOf(s, c.seller);
        });
        m.put("eliminar_notificacion", (s, r) -> {
            Collab c = latest(s, "mention", r.f("id_mi_canal"), r.f("id_su_canal"));
            if (c == null || c.state.equals("0")) return "0";
            c.state = "0";
            return "200";
        });
        m.put("listar_mm", (s, r) -> {   // {uid}/{page}/{v}/{lang}
            User u = s.user(r.seg(0));
            if (u == null) return "0";
            List<Object> rows = sellers(s, u).stream().map(o -> row("TITULO", o.name, "MINIATURA", o.image, "SUSCRIPTORES", o.subs,
                    "CP_ASIGNADO", o.collabCp, "C_ASIGNADO", o.collabCredits, "ID_CANAL", o.id)).collect(Collectors.toList());
            return json("lista_mm", page(rows, toInt(r.seg(1), 0), 10));
        });
        m.put("mencionarYoutuber_mm", (s, r) -> {   // id_canal pays id_amencionar to be mentioned
            User payer = s.user(r.f("id_canal")), target = s.user(r.f("id_amencionar"));
            if (payer == null || target == null || payer == target || !target.collabEnabled.equals("1")) return "0";
            Collab old = latest(s, "mention", payer.id, target.id);
            if (old != null && !old.state.equals("0")) return "201";
            int c = toInt(r.f("pago_c"), target.collabCredits), cp = toInt(r.f("pago_cp"), target.collabCp);
            if (c < 0 || cp < 0 || payer.credits < c || payer.cp < cp) return "300";
            payer.credits -= c;
            payer.cp -= cp;
            target.credits += c;
            target.cp += cp;
            add(s, "mention", payer.id, target.id, c, cp);
            return "1";
        });
    }

    /** The label a user sees for a record, or null when it is not listed for them. */
    static String label(Collab c, String me) {
        boolean buyer = c.buyer.equals(me), seller = c.seller.equals(me);
        if (!buyer && !seller) return null;
        if (c.kind.equals("mention")) return buyer && c.state.equals("1") ? "3" : null;
        switch (c.state) {
            case "1": return seller ? "1" : "5";
            case "2": return buyer ? "2" : "5";
            case "6": case "7": case "10": return c.state;
            default: return null;
        }
    }

    static List<User> sellers(State s, User me) {
        return s.users.stream().filter(o -> o != me && o.collabEnabled.equals("1")).collect(Collectors.toList());
    }

    static Map<String, Object> offer(User o, String label) {
        return row("TITULO", o.name, "MINIATURA", o.image, "SUSCRIPTORES", o.subs, "C_ASIGNADO", o.collabCredits,
                "CP_ASIGNADO", o.collabCp, "ID_CANAL", o.id, "ID_CANAL2", "", "ETIQUETA", label, "CODIGO", "");
    }

    static Collab latest(State s, String kind, String buyer, String seller) {
        Collab found = null;
        for (Collab c : s.collabs) if (c.kind.equals(kind) && c.buyer.equals(buyer) && c.seller.equals(seller)) found = c;
        return found;
    }

    /** The open collaboration between two channels, either way round. */
    static Collab active(State s, String a, String b) {
        for (int i = s.collabs.size() - 1; i >= 0; i--) {
            Collab c = s.collabs.get(i);
            if (c.kind.equals("collab") && (c.state.equals("1") || c.state.equals("2"))
                    && ((c.buyer.equals(a) && c.seller.equals(b)) || (c.buyer.equals(b) && c.seller.equals(a)))) return c;
        }
        return null;
    }

    static void add(State s, String kind, String buyer, String seller, int c, int cp) {
        Collab x = new Collab();
        x.kind = kind; x.buyer = buyer; x.seller = seller; x.costC = c; x.costCp = cp; x.state = "1"; x.created = s.today();
        do { x.code = (kind.equals("collab") ? "CL" : "MN") + digits(5); }
        while (s.collabs.stream().anyMatch(o -> o.code.equals(x.code)));
        s.collabs.add(x);
    }

    static void pay(State s, Collab c) {
        User seller = s.user(c.seller);
        if (seller != null) { seller.credits += c.costC; seller.cp += c.costCp; }
    }

    static void refund(State s, Collab c) {
        User buyer = s.user(c.buyer);
        if (buyer != null) { buyer.credits += c.costC; buyer.cp += c.costCp; }
    }

    static String videoOf(State s, String channel) {
        User u = s.user(channel);
        if (u != null && !u.collabVideo.isEmpty()) return u.collabVideo;
        return s.videos.stream().filter(v -> v.channelId.equals(channel)).map(v -> v.id).findFirst().orElse("");
    }
}
