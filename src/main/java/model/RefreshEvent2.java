package model;

/**
 * Posted on the EventBus by a fragment for the player to reload the playlists and settings.
 */
public class RefreshEvent2 {
}
