package app.player.events.host;

/**
 * The fragment that shows a VideoPlayer; PlayerEventListener reaches it through
 * VideoPlayer.fragmentHost while it is attached.
 */
public interface PlayerFragmentHost {
}
