// Part of the server stand-in for tests: what the promotion tutorials read (start: StubServer.start()).
package stubserver;

import com.google.gson.reflect.TypeToken;
import stubserver.State.Benefit;
import stubserver.StubServer.Route;

import java.util.*;

import static stubserver.State.*;

/**
 * traer_datos_elixir is read by two screens: the promotion form takes the last row's figures, the
 * tutorial's second step lists every row as a benefit (ID_BENEFICIO, TITULO, CREDITOS) under the
 * first row's PUNTOS. So the reply has one row per benefit, each with the promotion figures too.
 */
class TutorialRoutes {
    static void register(Map<String, Route> m) {
        Route figures = m.get("traer_datos_elixir");
        m.put("traer_datos_elixir", (s, r) -> {
            String reply = figures.handle(s, r);
            if (!reply.startsWith("{") || s.benefits.isEmpty()) return reply;
            Map<String, List<Map<String, Object>>> parsed = GSON.fromJson(reply,
                    new TypeToken<Map<String, List<Map<String, Object>>>>() { }.getType());
            Map<String, Object> base = parsed.get("listar_beneficios").get(0);
            List<Object> rows = new ArrayList<>();
            for (Benefit b : s.benefits) {
                Map<String, Object> row = new LinkedHashMap<>(base);
                row.putAll(row("ID_BENEFICIO", b.id, "TITULO", b.title, "CREDITOS", b.credits));
                rows.add(row);
            }
            return json("listar_beneficios", rows);
        });
    }
}
