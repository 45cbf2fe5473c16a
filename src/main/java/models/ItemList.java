/*
 * Gson fills items by field name, and items stays null if the JSON has no items array; getDetails
 * only renames the inherited getSnippet.
 */
package models;

import java.util.List;

/**
 * A YouTube search list (read with Gson) as CompetitorsFragment reads it: each item's id, and its
 * snippet under the name getDetails().
 */
public class ItemList {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public static class Item extends VideoListResponse.VideoItem {
        public VideoListResponse.Snippet getDetails() {
            return getSnippet();
        }
    }
}
