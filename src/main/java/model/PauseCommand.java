package model;

/**
 * Posted on the EventBus for the player to pause, from the overlay buttons.
 */
public class PauseCommand {
}
