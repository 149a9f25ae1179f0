/*
 * Extends an entity with a client connection and a world switch that keeps the player's own screen
 * in step. The switch fades out, sends the target to the client and waits for the world loader.
 * The callback then moves the player across and sends it its entity ID. It also announces the
 * other players already in that world, then fades back in.
 */
package de.ixteza.Pokemon.entity;

import de.ixteza.Pokemon.PokemonServer;
import de.ixteza.Pokemon.network.ClientHandle;
import de.ixteza.Pokemon.network.packets.out.PacketOutPlayerSpawn;
import de.ixteza.Pokemon.network.packets.out.PacketOutSwitchWorld;
import de.ixteza.Pokemon.network.packets.out.PacketOutUpdateEntityID;
import de.ixteza.Pokemon.util.Location;
import de.ixteza.Pokemon.world.World;
import de.ixteza.Pokemon.world.WorldLoader;

public class Player extends Entity {
	private String name;
	private ClientHandle handle;
	
	public Player(Location loc, ClientHandle handle) {
		super(loc);
		this.handle = handle;
		this.name = handle.getUserName();
	}
	
	public String getName() {
		return this.name;
	}
	
	public ClientHandle getClientHandle() {
		return this.handle;
	}
	
	@Override
	public void switchWorld(final Location newLoc) {
		this.fadeOut(0.5F);
		this.getClientHandle().fadeOutScreen(0.5F);
		this.getClientHandle().sendPacket(new PacketOutSwitchWorld(newLoc));
		
		PokemonServer.getServer().getWorldManager().getWorldLoader().addWorldToQueue(newLoc.getWorld(), new WorldLoader.WorldLoadedCallback() {
			@Override
			public void onLoadedWorld(World world) {
				Player.this.getWorld().removeEntity(Player.this.getEntityID());
				
				Player.this.getLocation().set(world.getName(), newLoc.getPosX(), newLoc.getPosY());
				world.spawnEntity(Player.this);
				// Sent after spawnEntity, reading the ID the entity holds at that point.
				Player.this.getClientHandle().sendPacket(new PacketOutUpdateEntityID(Player.this.getEntityID()));
				
				//spawn other players
				for (Entity entity : world.getEntities()) {
					// Skips the player itself and every non-player entity, so only other players
					// are announced.
					if (entity == Player.this || !(entity instanceof Player)) continue;
					Player.this.getClientHandle().sendPacket(new PacketOutPlayerSpawn((Player) entity));
				}
				
				Player.this.getClientHandle().fadeInScreen(0.5F);
				Player.this.fadeIn(0.5F);
			}
		});
	}
	
}
