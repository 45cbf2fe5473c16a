// Part of the server stand-in for tests: account, credits, purchases, contact, sponsors and support (start: StubServer.start()).
package stubserver;

import stubserver.State.*;
import stubserver.StubServer.Route;

import java.util.*;
import java.util.stream.Collectors;

import static stubserver.State.*;

/** Backend endpoints about the user's account and credits. */
class AccountRoutes {
    /**
     * Each entry binds an endpoint name to a handler that gets the shared State and the request
     * and returns the raw response body, changing that State in place for later calls.
     */
    static void register(Map<String, Route> m) {
        // ---- start-up, sign-in, background (InitialDataTask, DataLoadTask "2", AuthTask, TokenSender, CreditsTask)
        m.put("estado_servidor", (s, r) -> s.maintenance ? "401" : "200");
        m.put("get_datos_iniciales", (s, r) -> {
            User u = s.user(r.seg(0));
            // An unknown user gives "0"; otherwise "200" when the user has no promos and "300"
            // when there is at least one.
            return u == null ? "0" : s.promosOf(u.id).isEmpty() ? "200" : "300";
        });
        m.put("registrar_canal", AccountRoutes::register);
        m.put("gcm_token", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            if (u == null) return "0";
            // Replaces any earlier token; register later hands it back as REG_ID.
            u.pushToken = r.f("gcm_token");
            return "200";
        });
        m.put("get_creditos_bienvenida_v2", (s, r) -> {   // {uid}/{v}/{ANDROID_ID}: credits granted, "500" already claimed
            User u = s.user(r.seg(0));
            if (u == null) return "0";
            String device = r.seg(2);
            // A device counts as used only when another claimed user recorded the same non-empty
            // ANDROID_ID, so an empty device segment is held back only by the user's own flag;
            // after user A claims on device d1, user B on d1 gets "500".
            boolean deviceUsed = s.users.stream().anyMatch(o -> o.welcomeClaimed && !device.isEmpty() && device.equals(o.androidId));
            if (u.welcomeClaimed || deviceUsed) return "500";
            u.welcomeClaimed = true;
            if (!device.isEmpty()) u.androidId = device;
            u.credits += s.config.welcomeCredits;
            return String.valueOf(s.config.welcomeCredits);
        });
        m.put("registrar_urgencia", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            if (u == null) return "0";
            u.urgency = toInt(r.f("puntos"), 0);
            return "1";
        });

        // ---- buying credit bags (PurchaseTask)
        m.put("listar_bolsas", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            if (u == null) return "400";
            List<Object> rows = new ArrayList<>();
            // Every row repeats the config's public key and the user's current balance beside the
            // bag's own fields.
            for (Bag b : s.bags)
                rows.add(row("ID_BOLSA", b.id, "NOMBRE_BOLSA", b.name, "DESCRIPCION_BOLSA", b.description, "PRECIO", b.price,
                        "VALOR", b.credits, "LLAVE", s.config.publicKey, "SKU", b.sku, "CREDITOS", u.credits));
            return json("listar_bolsas", rows);
        });
        m.put("generar_payload", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            Bag b = bag(s, r.f("sku"));
            // id_bolsa is optional, but when sent it must name the same bag the sku found.
            if (u == null || b == null || (!r.f("id_bolsa").isEmpty() && !r.f("id_bolsa").equals(b.id))) return "0";
            String payload = token(20);
            // The payload maps to user id and sku so verificar_compra can check the purchase
            // belongs to this user and bag.
            s.payloads.put(payload, u.id + "|" + b.sku);
            return b.sku + "-" + payload;   // split on "-" into launchPurchase(sku, payload)
        });
        m.put("verificar_compra", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            Bag b = bag(s, r.f("sku"));
            String order = r.f("order_id");
            // Any mismatch, a bandera other than "1", or an order id already credited gives "300"
            // without changing anything.
            if (u == null || b == null || !(u.id + "|" + b.sku).equals(s.payloads.get(r.f("payload")))
                    || !r.f("bandera").equals("1") || s.usedOrders.contains(order)) return "300";
            // Recording the order and dropping the payload make a replayed order_id return "300"
            // instead of crediting twice.
            s.usedOrders.add(order);
            s.payloads.remove(r.f("payload"));
            u.credits += b.credits;
            return "1";
        });
        m.put("registrar_compra_manual", (s, r) -> {
            if (s.user(r.f("id_canal")) == null) return "0";
            // Stores a copy of every form field in arrival order; no credits are granted.
            s.manualPurchases.add(new LinkedHashMap<>(r.f));
            return "200";
        });

        // ---- invite codes and phone verification (ContactTask)
        m.put("generaCodigoProm", (s, r) -> {
            User u = s.user(r.seg(0));
            if (u == null) return "0";
            // The code is made once, on the first call, and kept for later calls.
            if (u.promoCode == null) u.promoCode = "RAI" + digits(5);
            // Once the owner's code has been redeemed inviteMonthlyLimit times this month the code
            // is withheld and "201" comes back.
            return redeemedThisMonth(s, u) >= s.config.inviteMonthlyLimit ? "201" : u.promoCode;
        });
        m.put("enviarCodigo", (s, r) -> {
            User u = s.user(r.f("id_usuario"));
            String code = r.f("codigo").trim();
            // Codes match case-insensitively; the first user holding the code is the owner.
            User owner = s.users.stream().filter(o -> code.equalsIgnoreCase(o.promoCode)).findFirst().orElse(null);
            if (u == null || owner == null) return "0";
            // Redeeming one's own code, or any code after a first, gives "202": each user redeems
            // at most once.
            if (owner == u || u.redeemedCode != null) return "202";
            // With a limit of 3 and 3 redemptions this month, the fourth redeemer gets "500" and
            // nobody is credited.
            if (redeemedThisMonth(s, owner) >= s.config.inviteMonthlyLimit) return "500";
            u.redeemedCode = owner.promoCode;
            u.redeemedOn = s.today();
            u.credits += s.config.promoCodeCredits;
            owner.credits += s.config.promoCodeCredits;
            return "1";
        });
        m.put("init_contact_info", (s, r) -> {
            User u = s.user(r.seg(0));
            if (u == null) return "0";
            if (u.phone == null) return "400";
            // UPDATEAV is "1" only while the registered number has never been changed.
            return json("iniciar_contact_number", List.of(row("ESTADO", u.phoneState,
                    "UPDATEAV", u.phoneUpdates < 1 ? "1" : "0", "TELEFONO", u.phone)));
        });
        m.put("reg_phone", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            String phone = r.f("telefono").trim();
            if (u == null) return "0";
            if (phone.isEmpty()) return "300";
            // Refused with "402" once verified or once a registered number has been replaced,
            // allowing one first number and one change.
            if (u.phoneState == 3 || (u.phone != null && u.phoneUpdates >= 1)) return "402";
            if (u.phone != null) u.phoneUpdates++;
            u.phone = phone;
            // Each registration restarts verification with a new code, so a code from an earlier
            // registration no longer matches.
            u.phoneState = 1;
            u.phoneCode = digits(5);   // sent to the phone only; the app sends back what the user types
            return "200";
        });
        m.put("verif_contactCode", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            // An already verified phone also gives "300", so phoneGiftCredits are granted once per
            // user.
            if (u == null || u.phoneCode == null || u.phoneState == 3 || !u.phoneCode.equals(r.f("codigo").trim())) return "300";
            u.phoneState = 3;
            u.credits += s.config.phoneGiftCredits;
            return "200";
        });

        // ---- sponsorships (SponsorRequestTask)
        m.put("listar_patrocinios", (s, r) -> {
            User u = s.user(r.seg(0));
            if (u == null) return "0";
            List<Object> rows = new ArrayList<>();
            for (Sponsor p : s.sponsors)
                if (p.owner.equals(u.id))
                    rows.add(row("ID_PATROCINIO", p.id, "ID_VIDEO", p.videoId, "TITULO", p.title, "CREDITOS_OBTENIDOS", p.credits,
                            "MINIATURA", p.thumb, "FECHA_RECLAMO", p.claimDate, "REVISADO", p.state));
            // A user with no sponsorships gets "0" rather than an empty list.
            return rows.isEmpty() ? "0" : json("lista_noticias", rows);
        });
        m.put("registrar_patrocinio", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            if (u == null || r.f("id_video").isEmpty()) return "0";
            String month = s.today().substring(0, 7);
            // One sponsorship per user per calendar month, matched on the yyyy-MM prefix of the
            // creation day; a second gives "203".
            if (s.sponsors.stream().anyMatch(p -> p.owner.equals(u.id) && p.created.startsWith(month))) return "203";
            Sponsor p = new Sponsor();
            // One above the largest numeric id: ids "1" and "4" give "5", and no sponsors gives
            // "1".
            p.id = String.valueOf(1 + s.sponsors.stream().mapToInt(x -> toInt(x.id, 0)).max().orElse(0));
            p.owner = u.id; p.videoId = r.f("id_video"); p.title = r.f("titulo"); p.thumb = r.f("miniatura");
            p.description = r.f("descripcion"); p.created = s.today();
            s.sponsors.add(p);
            return "200";
        });
        m.put("registrar_tipo_sponsor", (s, r) -> {   // reviewer: 1 pre-roll, 2 dedicated, 3 cancel
            // Only a sponsorship still in state "1" for that video can be typed, the first one
            // found.
            Sponsor p = s.sponsors.stream().filter(x -> x.videoId.equals(r.f("id_video")) && x.state.equals("1")).findFirst().orElse(null);
            String tipo = r.f("tipo");
            if (p == null || !List.of("1", "2", "3").contains(tipo)) return "0";
            p.tipo = tipo;
            if (tipo.equals("3")) { p.state = "3"; return "200"; }
            p.state = "2";
            p.credits = tipo.equals("1") ? s.config.sponsorPrerollCredits : s.config.sponsorDedicatedCredits;
            // The claim date is an ISO day string, sponsorClaimDays after today, which
            // reclamar_creditos_sponsor compares as text.
            p.claimDate = java.time.LocalDate.parse(s.today()).plusDays(s.config.sponsorClaimDays).toString();
            return "200";
        });
        m.put("reclamar_creditos_sponsor", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            Sponsor p = s.sponsors.stream().filter(x -> x.id.equals(r.f("id_patrocinio"))).findFirst().orElse(null);
            if (u == null || p == null || !p.owner.equals(u.id) || !p.state.equals("2")) return "0";
            // ISO day strings sort as the days do, so a claim date after today gives "100".
            if (p.claimDate.compareTo(s.today()) > 0) return "100";
            p.state = "4";
            u.credits += p.credits;
            return "200";
        });
        // The video of the first sponsorship in state "1", the state registrar_tipo_sponsor looks
        // for, or "0" when none waits.
        m.put("getPatrocinioEvaluar", (s, r) -> s.sponsors.stream().filter(p -> p.state.equals("1"))
                .map(p -> p.videoId).findFirst().orElse("0"));

        // ---- support (SupportRequestTask)
        m.put("mensaje_soporte", (s, r) -> {
            User u = s.user(r.f("id_canal"));
            if (u == null || r.f("mensaje").trim().isEmpty()) return "0";
            Question q = new Question();
            q.id = String.valueOf(1 + s.questions.stream().mapToInt(x -> toInt(x.id, 0)).max().orElse(0));
            q.user = u.id; q.email = r.f("email"); q.question = r.f("mensaje"); q.advisory = r.f("asesoria").equals("1");
            s.questions.add(q);
            return "200";
        });
        m.put("chequear_asesoria", (s, r) -> s.questions.stream()
                .anyMatch(q -> q.advisory && q.user.equals(r.seg(0)) && q.answer.isEmpty()) ? "1" : "0");
        // Questions with an empty user are listed to everyone, alongside the asking user's own.
        m.put("listar_preguntas", (s, r) -> json("listar_preguntas", s.questions.stream()
                .filter(q -> q.user.isEmpty() || q.user.equals(r.seg(0)))
                .map(q -> row("ID_PREGUNTA", q.id, "PREGUNTA", q.question, "RESPUESTA", q.answer)).collect(Collectors.toList())));
        m.put("enviar_respuesta_soporte", (s, r) -> {
            Question q = s.questions.stream().filter(x -> x.id.equals(r.f("id_pregunta"))).findFirst().orElse(null);
            if (q == null) return "0";
            q.answer = r.f("respuesta");
            return "200";
        });
    }

    /** AuthTask "3": creates or updates the user, then describes it. */
    static String register(State s, StubServer.Req r) {
        String id = r.f("id_canal").trim();
        // A blank id or the literal text "null" is refused with "0".
        if (id.isEmpty() || id.equals("null")) return "0";
        User u = s.user(id);
        if (u == null) {
            u = new User();
            u.id = id; u.credits = s.config.startingCredits; u.registered = s.today();
            s.users.add(u);
        }
        // Empty name, image or android_id keep stored values, while both tokens are overwritten
        // even when sent empty.
        if (!r.f("nombre_canal").isEmpty()) u.name = r.f("nombre_canal");
        if (!r.f("url_imagen").isEmpty()) u.image = r.f("url_imagen");
        u.accessToken = r.f("access_token"); u.refreshToken = r.f("refresh_token");
        if (!r.f("android_id").isEmpty()) u.androidId = r.f("android_id");
        u.subs = toInt(r.f("suscriptores"), u.subs);
        // The channel is created only on first registration; later name or image changes do not
        // reach it.
        if (s.channel(id) == null) {   // keep the YouTube catalogue in step with the new user
            Channel c = new Channel();
            c.id = id; c.title = u.name; c.thumb = u.image; c.subs = u.subs;
            s.channels.add(c);
        }
        // VIDEOS counts the user's promos; REG_ID is the token stored by gcm_token, if any.
        return json("user_answer", List.of(row("ID_CANAL", u.id, "NOMBRE_CANAL", u.name, "URL_IMAGEN", u.image,
                "VIDEOS", s.promosOf(u.id).size(), "REG_ID", u.pushToken)));
    }

    /**
     * Null when no bag has the sku; callers take that as failure.
     */
    static Bag bag(State s, String sku) {
        return s.bags.stream().filter(b -> b.sku.equals(sku)).findFirst().orElse(null);
    }

    /**
     * Counts this month's redeemers of the owner's code, ignoring case; an owner without a code
     * counts 0, as equalsIgnoreCase(null) is false.
     */
    static long redeemedThisMonth(State s, User owner) {
        String month = s.today().substring(0, 7);
        return s.users.stream().filter(o -> o.redeemedCode != null && o.redeemedCode.equalsIgnoreCase(owner.promoCode)
                && o.redeemedOn != null && o.redeemedOn.startsWith(month)).count();
    }
}
