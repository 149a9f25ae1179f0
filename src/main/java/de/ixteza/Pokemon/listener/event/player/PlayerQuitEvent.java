/*
 * Event that hands the leaving player to @EventHandler methods taking this type; the player is
 * fixed at construction.
 */
package de.ixteza.Pokemon.listener.event.player;

import de.ixteza.Pokemon.entity.Player;
import de.ixteza.Pokemon.listener.event.Event;

public class PlayerQuitEvent extends Event {
	private final Player player;
	
	public PlayerQuitEvent(Player player) {
		this.player = player;
	}
	
	public Player getPlayer() {
		return this.player;
	}
	
}
