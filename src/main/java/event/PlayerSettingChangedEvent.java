/*
 * Empty event; its type alone signals listeners, with no data.
 */
package event;

public class PlayerSettingChangedEvent {
}
