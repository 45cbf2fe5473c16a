/*
 * Maps the market's price fields onto CollabItem's coins and collabPoints slots, so getCCollab and
 * getCp are only aliases and the three row-only fields stay null.
 */
package models;

/**
 * One youtuber of the mention market (lista_mm), with the price of a mention in credits and CP: a
 * collaborations row without code or label.
 */
public class Collaboration extends CollabItem {

    public Collaboration(String title, String thumbnail, String subscribers, String cCollab, String cp, String channelId) {
        super(title, thumbnail, subscribers, cCollab, cp, channelId, null, null, null);
    }

    public String getCCollab() {
        return getCoins();
    }

    public String getCp() {
        return getCollabPoints();
    }
}
