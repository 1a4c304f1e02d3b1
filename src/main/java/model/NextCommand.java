package model;

/**
 * Posted on the EventBus for the player to skip to the next item, from the overlay buttons.
 */
public class NextCommand {
}
