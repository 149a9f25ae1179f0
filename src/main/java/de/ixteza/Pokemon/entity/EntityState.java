/*
 * Movement modes of an entity; SPRINT raises move speed from 3.5 to 5.
 */
package de.ixteza.Pokemon.entity;

public enum EntityState {
	
	NORMAL,
	SPRINT;
	
}
