/*
 * Mutable position of a world name plus integer x and y, changed in place by the arithmetic
 * methods. It converts to and from the text form "world;x;y" and to and from JSON through the
 * server's Gson.
 */
package de.ixteza.Pokemon.util;

import de.ixteza.Pokemon.PokemonServer;

public class Location {
	private String world;
	private int posX;
	private int posY;
	
	public Location(String world, int posX, int posY) {
		this.world = world;
		this.posX = posX;
		this.posY = posY;
	}
	
	public String getWorld() {return this.world;}
	public int getPosX() {return this.posX;}
	public int getPosY() {return this.posY;}
	
	public void setWorld(String world) {this.world = world;}
	public void setPosX(int x) {this.posX = x;}
	public void setPosY(int y) {this.posY = y;}
	
	public void set(int x, int y) {
		this.posX = x;
		this.posY = y;
	}
	
	public void set(String world, int x, int y) {
		this.world = world;
		this.posX = x;
		this.posY = y;
	}
	
	/**
	 * Only the coordinates are added; loc's world is ignored.
	 */
	public void add(Location loc) {
		this.posX += loc.getPosX();
		this.posY += loc.getPosY();
	}
	
	public void add(int x, int y) {
		this.posX += x;
		this.posY += y;
	}
	
	public void subtract(int x, int y) {
		this.posX -= x;
		this.posY -= y;
	}
	
	public void multiply(int factor) {
		this.posX *= factor;
		this.posY *= factor;
	}
	
	public int distance(Location loc) {
		int dx = this.posX - loc.posX;
		int dy = this.posY - loc.posY;
		// Squares in double so large differences cannot overflow int; the cast truncates, e.g. dx
		// 1, dy 1 gives sqrt(2) ≈ 1.41, returned as 1. Worlds are not compared.
		return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Location)) return false;
		Location loc = (Location) obj;
		// A null world here throws NullPointerException.
		return (this.world.equals(loc.world) && this.posX == loc.posX && this.posY == loc.posY);
	}
	
	public boolean equalsCoords(Location loc) {
		return (this.posX == loc.getPosX() && this.posY == loc.getPosY());
	}
	
	@Override
	public Location clone() {
		return new Location(this.world, this.posX, this.posY);
	}
	
	@Override
	public String toString() {
		return String.format("%s;%d;%d", this.world, this.posX, this.posY);
	}
	
	public static Location fromString(String value) {
		// E.g. "town;3;-4" gives world town, x 3, y -4; a world name containing ';' or a trailing
		// empty part such as "town;3;" changes the part count and yields null.
		String[] split = value.split(";");
		if (split.length != 3) return null;
		Location loc = new Location(split[0], 0, 0);
		try {
			loc.set(Integer.parseInt(split[1]), Integer.parseInt(split[2]));
			return loc;
		} catch (Exception ex) {
			return null;
		}
	}
	
	public static String toJson(Location loc) {
		// Null becomes an empty string, which fromJson turns back into null.
		if (loc == null) return "";
		else return PokemonServer.getServer().getGson().toJson(loc);
	}
	
	public static Location fromJson(String json) {
		if (json == null || json.isEmpty()) return null;
		else return PokemonServer.getServer().getGson().fromJson(json, Location.class);
	}
	
}
