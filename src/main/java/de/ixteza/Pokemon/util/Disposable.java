/*
 * Declares a single no-argument dispose operation that implementers provide.
 */
package de.ixteza.Pokemon.util;

public interface Disposable {

	public void dispose();
	
}
