/*
 * Connection stages; ClientHandle rejects packets arriving in the wrong stage.
 */
package de.ixteza.Pokemon.network;

public enum ConnectionState {
	NOTHING,
	STATUS,
	LOGIN,
	AUTHENTICATION,
	INGAME;
}
