/*
 * Gson maps items[].id and items[].statistics.viewCount by field name. Any field missing from the
 * JSON stays null, so getItems, getStatistics or getViewCount may return null.
 */
package models;

import java.util.List;

/** The view counts of a list of videos (YouTube videos.list with part=statistics, read with Gson). */
public class RepresentativeUpdateResponse {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private String id;
        private Statistics statistics;

        public String getId() {
            return id;
        }

        public Statistics getStatistics() {
            return statistics;
        }
    }

    public static class Statistics {
        /**
         * The API's JSON sends this as a string, and it is kept as text here.
         */
        private String viewCount;

        public String getViewCount() {
            return viewCount;
        }
    }
}
