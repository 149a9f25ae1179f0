/*
 * Moves an entity one tile at a time and keeps clients in step through world broadcasts. tick
 * turns elapsed wall time into seconds for handleMove. handleMove raises moveState from 0 to 16
 * and then commits one tile in the facing direction. doMove starts a step, and cancelMove and
 * teleport drop it. Cancellable events fire at both start and finish of a step. getWorld is looked
 * up from the location's world name on every call.
 */
package de.ixteza.Pokemon.entity;

import de.ixteza.Pokemon.PokemonServer;
import de.ixteza.Pokemon.listener.event.entity.EntityStartWalkEvent;
import de.ixteza.Pokemon.listener.event.entity.EntityWalkedEvent;
import de.ixteza.Pokemon.network.packets.out.PacketOutEntityState;
import de.ixteza.Pokemon.network.packets.out.PacketOutEntityTeleport;
import de.ixteza.Pokemon.network.packets.out.PacketOutEntityWalk;
import de.ixteza.Pokemon.network.packets.out.PacketOutFadeEntity;
import de.ixteza.Pokemon.util.Location;
import de.ixteza.Pokemon.world.World;
import de.ixteza.Pokemon.world.WorldLoader;

public class Entity {
	private int entityID;
	private Location loc;
	private EntityFace face = EntityFace.SOUTH;
	private EntityState state = EntityState.NORMAL;
	/**
	 * -1 means idle; otherwise this is progress toward the next tile, from 0 up to 16.
	 */
	private float moveState = -1F;
	private long lastTickTime;
	
	public Entity(Location loc) {
		this.loc = loc;
		this.lastTickTime = System.currentTimeMillis();
	}

	public void tick() {
		// Seconds since the previous tick, or since construction on the first tick.
		float deltaTime = (float) (System.currentTimeMillis() - this.lastTickTime) / 1000F;
		this.lastTickTime = System.currentTimeMillis();
		
		//handle move
		this.handleMove(deltaTime);
	}
	
	public void handleMove(float deltaTime) {
		if (this.moveState == -1F) return;
		
		if (this.face.getVectorX() == 0) {
			// For a unit vector at NORMAL speed 3.5 and a 50 ms tick this adds 2.8, so a tile
			// finishes after 6 ticks (16.8).
			this.moveState += Math.abs(this.face.getVectorY() * 16 * deltaTime * this.getMoveSpeed());
		} else {
			this.moveState += Math.abs(this.face.getVectorX() * 16 * deltaTime * this.getMoveSpeed());
		}
		
		if (this.moveState >= 16F) {
			Location destination = this.getLocation().clone();
			destination.add(this.face.getVectorX(), this.face.getVectorY());
			
			// Reset before the event so the entity is idle whether or not a listener cancels.
			this.moveState = -1F;
			
			EntityWalkedEvent event = new EntityWalkedEvent(this, destination);
			PokemonServer.getServer().getEventManager().callEvent(event);
			
			if (event.isCancelled()) {
				if (this instanceof Player)
					((Player) this).getClientHandle().clearMovePacketsQueue();
				// The location was not advanced, so the teleport packet carries the tile the step
				// started from.
				this.getWorld().broadcastPacket(new PacketOutEntityTeleport(this.entityID, this.loc, this.face), null);
				return;
			}
			
			// Steps by the face vector, not the event's destination copy, and mutates the Location
			// object in place.
			this.loc.add(this.face.getVectorX(), this.face.getVectorY());
		}
	}
	
	public float getMoveSpeed() {
		switch (this.state) {
			case SPRINT:
				return 5F;
			case NORMAL:
				return 3.5F;
			default:
				return 3.5F;
		}
	}
	
	public boolean isInMove() {
		return this.moveState != -1F;
	}
	
	public void cancelMove() {
		this.moveState = -1F;
	}
	
	public void doMove(EntityFace face) {
		// A new step is ignored until the current one finishes or is cancelled.
		if (this.isInMove()) return;
		
		// The face changes even if the event below is cancelled.
		this.face = face;
		Location destination = this.loc.clone();
		destination.add(this.face.getVectorX(), this.face.getVectorY());
		
		EntityStartWalkEvent event = new EntityStartWalkEvent(this, destination);
		PokemonServer.getServer().getEventManager().callEvent(event);
		
		if (event.isCancelled()) {
			// Only a player is corrected on cancel, and only on its own client; other entities
			// just stay put.
			if (this instanceof Player) {
				Player player = (Player) this;
				player.getClientHandle().clearMovePacketsQueue();
				player.getClientHandle().sendPacket(new PacketOutEntityTeleport(player.getEntityID(), player.getLocation(), player.getFace()));
			}
			return;
		}
		
		this.moveState = 0F;
		this.getWorld().broadcastPacket(new PacketOutEntityWalk(this), (this instanceof Player) ? ((Player) this).getClientHandle() : null);
	}
	
	public int getEntityID() {
		return this.entityID;
	}
	
	public void setEntityID(int entityID) {
		this.entityID = entityID;
	}
	
	public EntityFace getFace() {
		return this.face;
	}
	
	public void setFace(EntityFace face) {
		// Equal values return early so no redundant packet is broadcast.
		if (this.face == face) return;
		this.face = face;
		this.getWorld().broadcastPacket(new PacketOutEntityTeleport(this.entityID, this.loc, face), (this instanceof Player) ? ((Player) this).getClientHandle() : null);
	}
	
	public EntityState getState() {
		return this.state;
	}
	
	public void setState(EntityState state) {
		if (this.state == state) return;
		this.state = state;
		this.getWorld().broadcastPacket(new PacketOutEntityState(this.entityID, state), (this instanceof Player) ? ((Player) this).getClientHandle() : null);
	}
	
	public void teleport(Location location) {
		// Stops any step in progress so it cannot complete later and add a tile to the new
		// position.
		this.cancelMove();
		if (!location.getWorld().equals(this.loc.getWorld())) {
			this.switchWorld(location);
			return;
		}
		// Takes a copy, so later steps do not move the Location handed in (such as a warp's
		// target).
		this.loc = location.clone();
		this.getWorld().broadcastPacket(new PacketOutEntityTeleport(this.entityID, location, this.face), null);
	}
	
	public void switchWorld(final Location newLoc) {
		PokemonServer.getServer().getWorldManager().getWorldLoader().addWorldToQueue(newLoc.getWorld(), new WorldLoader.WorldLoadedCallback() {
			@Override
			public void onLoadedWorld(World world) {
				// Must run before the location is set below, since getWorld finds the old world by
				// the location's world name.
				Entity.this.getWorld().removeEntity(Entity.this.getEntityID());
				
				Entity.this.getLocation().set(world.getName(), newLoc.getPosX(), newLoc.getPosY());
				world.spawnEntity(Entity.this);
			}
		});
	}
	
	public Location getLocation() {
		return this.loc;
	}
	
	public World getWorld() {
		return PokemonServer.getServer().getWorldManager().getWorld(this.loc.getWorld());
	}
	
	public void fadeOut(float duration) {
		this.getWorld().broadcastPacket(new PacketOutFadeEntity(this.entityID, PacketOutFadeEntity.FadeType.FADE_OUT, duration), null);
	}
	
	public void fadeIn(float duration) {
		this.getWorld().broadcastPacket(new PacketOutFadeEntity(this.entityID, PacketOutFadeEntity.FadeType.FADE_IN, duration), null);
	}
	
}
