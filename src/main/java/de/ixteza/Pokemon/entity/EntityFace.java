package de.ixteza.Pokemon.entity;

/**
 * The ordinal is sent on the wire. y grows downwards, so NORTH is y - 1.
 */
public enum EntityFace {
	
	NORTH(0, -1),
	EAST(1, 0),
	SOUTH(0, 1),
	WEST(-1, 0);
	
	private final int vectorX, vectorY;
	
	private EntityFace(int vectorX, int vectorY) {
		this.vectorX = vectorX;
		this.vectorY = vectorY;
	}
	
	public int getVectorX() {
		return this.vectorX;
	}
	
	public int getVectorY() {
		return this.vectorY;
	}
	
}
