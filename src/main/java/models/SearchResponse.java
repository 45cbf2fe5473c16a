/*
 * items starts as an empty list, so a reply without items gives an empty list rather than null. An
 * item without a snippet returns null from snippet().
 */
package models;

import java.util.ArrayList;
import java.util.List;

/** A YouTube Data API videos list as Gson reads it: each video's snippet, read with record-style accessors. */
public class SearchResponse {
    private List<Item> items = new ArrayList<>();

    public List<Item> items() { return items; }

    public static class Item {
        private VideoListResponse.Snippet snippet;

        public VideoListResponse.Snippet snippet() { return snippet; }
    }
}
