package com.google.firebase.d;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

public class b_2 implements g_2 {
    private final String a;
    private final d_2 b;

    /**
     * The entry string is built once here. Controller entries are read again on every a() call.
     */
    b_2(Set<e_2> entries, d_2 controller) {
        a = a(entries);
        this.b = controller;
    }

    static g_2 access$000(com.google.firebase.components.e_2 container) {
        return new b_2(container.b(e_2.class), d_2.b());
    }

    // joins the entries as "first/second" pairs separated by spaces
    private static String a(Set<e_2> entries) {
        // For entries (x,1) and (y,2) this gives "x/1 y/2", in set iteration order. An empty set
        // gives "".
        StringBuilder builder = new StringBuilder();
        Iterator<e_2> iterator = entries.iterator();
        while (iterator.hasNext()) {
            e_2 entry = iterator.next();
            builder.append(entry.a());
            builder.append('/');
            builder.append(entry.b());
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    public static com.google.firebase.components.b_2<g_2> b() {
        return com.google.firebase.components.b_2.a(g_2.class).a(n.b(e_2.class)).a(c_2.a()).c();
    }

    @Override
    public String a() {
        // The check avoids a trailing space when the controller has nothing to add.
        if (b.a().isEmpty()) {
            return a;
        }
        return a + " " + a(b.a());
    }
}
