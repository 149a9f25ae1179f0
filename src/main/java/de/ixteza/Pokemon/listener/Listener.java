/*
 * Marker type for objects whose EventHandler methods EventManager calls.
 */
package de.ixteza.Pokemon.listener;

public interface Listener {
	
}
