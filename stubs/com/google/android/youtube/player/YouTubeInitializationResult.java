/*
 * Stand-in for the YouTube Android Player API, which no registry serves: the results this app
 * compares against.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
