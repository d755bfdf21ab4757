/*
 * Event with no data; its type alone is the signal.
 */
package event;

public class MusicSetChangedEvent {
}
