/*
 * Immutable holder filled by the constructor; creditos stays text, so any arithmetic needs parsing
 * first, for instance with IntParser.parseIntOr.
 */
package models;

/** A benefit the promotion tutorial offers on top of a plan: its id, its credit cost and its title. */
public class Beneficio {

    private final String id;
    private final String creditos;
    private final String titulo;

    public Beneficio(String id, String creditos, String titulo) {
        this.id = id;
        this.creditos = creditos;
        this.titulo = titulo;
    }

    public String getCreditos() {
        return creditos;
    }

    public String getTitulo() {
        return titulo;
    }
}
