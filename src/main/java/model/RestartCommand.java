package model;

/**
 * Posted on the EventBus for the player to restart the current item, from the overlay buttons.
 */
public class RestartCommand {
}
