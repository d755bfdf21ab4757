/*
 * Empty event that both playlist dialogs broadcast after changing playlists.
 */
package event;

public class PlaylistUpdateEvent {
}
