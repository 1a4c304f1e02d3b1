package model;

/**
 * Posted on the EventBus for the player to play (resume), from the overlay buttons.
 */
public class PlayCommand {
}
