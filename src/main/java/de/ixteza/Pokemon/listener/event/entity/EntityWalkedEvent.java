/*
 * Fired when step progress reaches 16, before the location advances. Cancelling keeps the old tile
 * and broadcasts a teleport to it. The destination is a copy, so editing it does not change where
 * the entity lands.
 */
package de.ixteza.Pokemon.listener.event.entity;

import de.ixteza.Pokemon.entity.Entity;
import de.ixteza.Pokemon.listener.event.Cancellable;
import de.ixteza.Pokemon.listener.event.Event;
import de.ixteza.Pokemon.util.Location;

public class EntityWalkedEvent extends Event implements Cancellable {
	private boolean cancelled = false;
	private Entity entity;
	private Location destination;
	
	public EntityWalkedEvent(Entity entity, Location destination) {
		this.entity = entity;
		this.destination = destination;
	}
	
	public Entity getEntity() {
		return this.entity;
	}
	
	public Location getDestination() {
		return this.destination;
	}
	
	@Override
	public boolean isCancelled() {
		return this.cancelled;
	}

	@Override
	public void setCancelled(boolean bool) {
		this.cancelled = bool;
	}
	
}
