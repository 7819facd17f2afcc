package com.FenteNor;

/**
 * The metadata that a track's file holds.
 */
public class TrackInfo {

    public String title;
    public String artist;
    public String album;
    public String genre;
    public String year;
    public String cover;

}
