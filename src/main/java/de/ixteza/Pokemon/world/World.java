/*
 * Holds one map's terrain together with its live entities, and keeps the players among them in a
 * separate list. Terrain queries are forwarded to the terrain, and packets go out to players'
 * clients. spawnEntity gives an entity the lowest free ID, stores it, and, if it is a player,
 * lists it and announces it to every other player. removeEntity undoes these steps and broadcasts
 * the removal. Each tick call advances each stored entity once.
 */
package de.ixteza.Pokemon.world;

import de.ixteza.Pokemon.entity.Entity;
import de.ixteza.Pokemon.entity.Player;
import de.ixteza.Pokemon.map.MapTerrain;
import de.ixteza.Pokemon.map.MapWalkData;
import de.ixteza.Pokemon.map.events.Event;
import de.ixteza.Pokemon.network.ClientHandle;
import de.ixteza.Pokemon.network.packets.out.OutPacket;
import de.ixteza.Pokemon.network.packets.out.PacketOutEntityRemove;
import de.ixteza.Pokemon.network.packets.out.PacketOutPlayerSpawn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class World {
	private final MapTerrain terrain;
	/**
	 * Keyed by entity ID. spawnEntity assigns the IDs, so each key holds one entity.
	 */
	private final Map<Integer, Entity> entities = new HashMap<Integer, Entity>();
	/**
	 * Players are also stored in entities. broadcastPacket walks this list, so only players
	 * receive packets.
	 */
	private final List<Player> players = new ArrayList<Player>();
	
	public void tick() {
		for (Entity entity : this.entities.values()) {
			entity.tick();
		}
	}
	
	/**
	 * Returns the lowest non-negative ID not in use, so IDs freed by removeEntity are handed out
	 * again. With IDs 0, 1 and 3 taken, it returns 2.
	 */
	public int getFreeEntityID() {
		int id = 0;
        while (this.entities.containsKey(id)) id++;
        return id;
	}
	
	/**
	 * Any ID the entity already had is overwritten here.
	 */
	public void spawnEntity(Entity entity) {
		entity.setEntityID(this.getFreeEntityID());
		this.entities.put(entity.getEntityID(), entity);
		if (entity instanceof Player) {
			Player player = (Player)entity;
			this.players.add(player);
			// The new player's own client is passed as the handle to skip, so only the other
			// players are told about the spawn.
			this.broadcastPacket(new PacketOutPlayerSpawn(player), player.getClientHandle());
		}
	}
	
	public Entity getEntity(int entityID) {
		return this.entities.get(entityID);
	}
	
	/**
	 * An unknown ID is ignored and nothing is sent.
	 */
	public void removeEntity(int entityID) {
		Entity entity = this.entities.get(entityID);
		if (entity != null) {
			this.entities.remove(entityID);
			if (entity instanceof Player) {
				// The player leaves the recipient list before the broadcast, so the removal is
				// only sent to the remaining players.
				this.players.remove(entity);
				this.broadcastPacket(new PacketOutEntityRemove(entity), ((Player)entity).getClientHandle());
			} else
				this.broadcastPacket(new PacketOutEntityRemove(entity), null);
		}
	}
	
	/**
	 * HashMap.values() is a live view, so later spawns and removals show through the returned
	 * collection.
	 */
	public Collection<Entity> getEntities() {
		return this.entities.values();
	}

	public World(MapTerrain terrain) {
		this.terrain = terrain;
	}
	
	public MapTerrain getTerrain() {
		return this.terrain;
	}
	
	public String getName() {
		return this.terrain.getName();
	}
	
	public String getJoinMessage() {
		return this.terrain.getJoinMessage();
	}
	
	public int getWidth() {
		return this.terrain.getWidth();
	}
	
	public int getHeight() {
		return this.terrain.getHeight();
	}
	
	public short getTileAt(int x, int y, int layer) {
		return this.terrain.getTileAt(x, y, layer);
	}
	
	public MapWalkData.WalkDataType getWalkdataAt(int x, int y) {
		return this.terrain.getWalkdataAt(x, y);
	}
	
	public Event getEventAt(int x, int y) {
		return this.terrain.getEventAt(x, y);
	}
	
	public List<Player> getPlayers() {
		return this.players;
	}
	
	/**
	 * Skips a player by comparing handle identity. Passing null skips no player that has a handle.
	 */
	public void broadcastPacket(OutPacket packet, ClientHandle ignore) {
		for (Player player : this.getPlayers()) {
			if (player.getClientHandle() == ignore) continue;
			player.getClientHandle().sendPacket(packet);
		}
	}

}
