package com.ixvetec.PopStream.Constants;

/**
 * State shared by the screens and the services: the station on air and whether it plays.
 */
public class Constant {

    public static String STREAMING_URL = "";
    public static String RADIO_STATION_NAME = "";
    // Nothing learns a track's artist yet, so it stays empty.
    public static String ARTIST_NAME = "";
    // "nothing" means the station has no image.
    public static String IMAGE_URL = "nothing";
    /**
     * The screens set this, and the player and notification controls draw from it. Update it
     * before restarting Notification_Service.
     */
    public static boolean IS_PLAYING = false;
    public static boolean NOTIFICATION_CREATED = false;
}
