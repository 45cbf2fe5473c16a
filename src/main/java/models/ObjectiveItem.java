/*
 * Six strings set by the constructor, with getters only, so rows don't change after creation.
 */
package models;

/**
 * One objective (lista_objetivos): progress and objective are whole numbers as text, element names
 * what the progress counts.
 */
public class ObjectiveItem {

    private String id;
    private String title;
    private String reward;
    /**
     * Whole-number text, for example "3" against objective "10". Parse both, say with
     * IntParser.parseIntOr, before comparing, since string order puts "3" after "10".
     */
    private String progress;
    private String element;
    private String objective;

    public ObjectiveItem(String id, String title, String reward, String progress, String element, String objective) {
        this.id = id;
        this.title = title;
        this.reward = reward;
        this.progress = progress;
        this.element = element;
        this.objective = objective;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getReward() {
        return reward;
    }

    public String getProgress() {
        return progress;
    }

    public String getElement() {
        return element;
    }

    public String getObjective() {
        return objective;
    }
}
