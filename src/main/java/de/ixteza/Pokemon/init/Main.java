/*
 * Starts the server and registers a JVM shutdown hook that stops the server thread when the
 * process exits.
 */
package de.ixteza.Pokemon.init;

import de.ixteza.Pokemon.PokemonServer;

public class Main {

	public static void main(String[] args) {
		System.out.println("Hello world!");
		new PokemonServer();
		
		//Server Shutdown Thread
		Runtime.getRuntime().addShutdownHook(new Thread("Server Shutdown Thread") {
			@Override
			public void run() {
				PokemonServer.getServer().stopServerThread();
			}
		});
	}

}
