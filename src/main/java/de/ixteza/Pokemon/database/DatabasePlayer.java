/*
 * Mutable record of one stored player: the name is fixed at construction, and the password hash,
 * creation time and location are filled in through setters. Until they are set, createTime is 0
 * and passwordHash is null.
 */
package de.ixteza.Pokemon.database;

import de.ixteza.Pokemon.util.Location;

/**
 * A document of the "players" collection. location is null when none is stored.
 */
public class DatabasePlayer {
	private final String name;
	private String passwordHash;
	private long createTime;
	private Location location;
	
	public DatabasePlayer(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getPasswordHash() {
		return this.passwordHash;
	}
	
	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
	}
	
	public long getCreateTime() {
		return this.createTime;
	}
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	public Location getLocation() {
		return this.location;
	}
	
	public void setLocation(Location location) {
		this.location = location;
	}
	
}
