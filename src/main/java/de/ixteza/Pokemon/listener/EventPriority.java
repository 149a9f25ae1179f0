/*
 * Call order of handlers: earlier constants run first, so HIGHEST runs first.
 */
package de.ixteza.Pokemon.listener;

public enum EventPriority {
	HIGHEST,
	HIGH,
	NORMAL,
	LOW,
	LOWEST;
}
