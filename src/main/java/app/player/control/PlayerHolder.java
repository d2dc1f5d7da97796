package app.player.control;

/**
 * Keeps the control fragment and adds no members of its own.
 */
public class PlayerHolder implements d.c.a.b.b.s.e_2 {
  public final PlayerControlFragment player;

  public PlayerHolder(PlayerControlFragment player) {
    this.player = player;
  }
}
