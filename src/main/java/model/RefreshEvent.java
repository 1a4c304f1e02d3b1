package model;

/**
 * Posted on the EventBus when the allowed files of a playlist changed; the main activity then
 * reloads the playlists.
 */
public class RefreshEvent {
}
