/*
 * Base of all events; dispatch matches handlers by exact subclass.
 */
package de.ixteza.Pokemon.listener.event;

public abstract class Event {
	
}
