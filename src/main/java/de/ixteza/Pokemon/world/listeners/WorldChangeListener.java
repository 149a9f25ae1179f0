/*
 * Turns warp tiles into teleports. When a player is about to walk onto a tile that holds a warp
 * event, the player is teleported to the warp's target and the walk is cancelled.
 * WorldManager.registerStandardListeners registers it.
 */
package de.ixteza.Pokemon.world.listeners;

import de.ixteza.Pokemon.entity.Player;
import de.ixteza.Pokemon.listener.EventHandler;
import de.ixteza.Pokemon.listener.EventPriority;
import de.ixteza.Pokemon.listener.Listener;
import de.ixteza.Pokemon.listener.event.entity.EntityStartWalkEvent;
import de.ixteza.Pokemon.map.events.Event;
import de.ixteza.Pokemon.map.events.EventType;
import de.ixteza.Pokemon.map.events.EventWarp;
import de.ixteza.Pokemon.util.Location;

public class WorldChangeListener implements Listener {

	@EventHandler(priority = EventPriority.LOW)
	public void onEntityStartWalk(EntityStartWalkEvent event) {
		// Walks already cancelled by another handler are left alone, and entities that are not
		// players are ignored.
		if (event.isCancelled())
			return;
		if (!(event.getEntity() instanceof Player))
			return;
		
		Player player = (Player)event.getEntity();
		Location loc = event.getDestination();
		// Looks at the destination tile in the player's current world, so a warp fires on stepping
		// toward it.
		Event e = player.getWorld().getEventAt(loc.getPosX(), loc.getPosY());
		if (e != null) {
			if (e.getType() == EventType.WARP) {
				EventWarp warpEvent = (EventWarp) e;
				player.teleport(warpEvent.getTarget());
				// Cancelling keeps the original step from running after the teleport.
				event.setCancelled(true);
			}
		}
	}
	
}
