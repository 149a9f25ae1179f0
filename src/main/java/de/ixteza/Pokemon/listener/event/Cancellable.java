/*
 * Events that handlers can cancel; Entity reads the flag once callEvent returns.
 */
package de.ixteza.Pokemon.listener.event;

public interface Cancellable {
	
	public boolean isCancelled();
	public void setCancelled(boolean b);
	
}
