/*
 * Empty class with no fields or methods, so only its type can be told apart.
 */
package event;

public class SetsChangedEvent {
}
