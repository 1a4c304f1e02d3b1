package model;

/**
 * Posted on the EventBus for the player to go back to the previous item, from the overlay buttons.
 */
public class PreviousCommand {
}
