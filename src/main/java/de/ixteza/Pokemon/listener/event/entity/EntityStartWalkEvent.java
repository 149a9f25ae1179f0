/*
 * Fired by Entity.doMove before a step starts, with a copy of the tile one step ahead. If a
 * handler cancels it, the entity stays idle and a player is sent its current position.
 */
package de.ixteza.Pokemon.listener.event.entity;

import de.ixteza.Pokemon.entity.Entity;
import de.ixteza.Pokemon.listener.event.Cancellable;
import de.ixteza.Pokemon.listener.event.Event;
import de.ixteza.Pokemon.util.Location;

public class EntityStartWalkEvent extends Event implements Cancellable {
	private boolean isCancelled = false;
	private Entity entity;
	private Location destination;
	
	public EntityStartWalkEvent(Entity entity, Location destination) {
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
		return this.isCancelled;
	}

	@Override
	public void setCancelled(boolean b) {
		this.isCancelled = b;
	}
	
}
