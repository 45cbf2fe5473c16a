/*
 * Immutable row holder whose nine constructor values map one to one to getters. Which fields are
 * filled depends on the kind of row. Collaboration passes null for code, label and
 * secondChannelId, so callers must allow null there.
 */
package models;

/**
 * One row of the collaborations list (listar_colaboraciones): a channel offering collaborations, or
 * a collaboration or mention between the user and another channel, told apart by its label.
 */
public class CollabItem {
    private final String title;
    private final String thumbnail;
    private final String subscribers;
    /**
     * Kept as text; Collaboration exposes it again as getCCollab.
     */
    private final String coins;
    /**
     * Also text; Collaboration's getCp returns it.
     */
    private final String collabPoints;
    private final String channelId;
    private final String code;
    /**
     * Null in a Collaboration, so compare it with a null-safe call such as "x".equals(label).
     */
    private final String label;
    /**
     * Null in a Collaboration.
     */
    private final String secondChannelId;

    public CollabItem(String title, String thumbnail, String subscribers, String coins, String collabPoints,
                      String channelId, String code, String label, String secondChannelId) {
        this.title = title;
        this.thumbnail = thumbnail;
        this.subscribers = subscribers;
        this.coins = coins;
        this.collabPoints = collabPoints;
        this.channelId = channelId;
        this.code = code;
        this.label = label;
        this.secondChannelId = secondChannelId;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getSubscribers() {
        return subscribers;
    }

    public String getCoins() {
        return coins;
    }

    public String getCollabPoints() {
        return collabPoints;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getSecondChannelId() {
        return secondChannelId;
    }
}
