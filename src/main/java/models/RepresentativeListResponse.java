package models;

/**
 * The videos YouTube relates to the chosen one (a search list, read with Gson), from which
 * UploadVideoFragment2 takes each item's video id and title.
 */
public class RepresentativeListResponse extends VideoListResponse {
}
