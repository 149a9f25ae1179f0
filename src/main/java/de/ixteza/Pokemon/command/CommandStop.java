/*
 * Console command that shuts the server down and ignores any arguments.
 */
package de.ixteza.Pokemon.command;

import de.ixteza.Pokemon.PokemonServer;

public class CommandStop extends Command {

	@Override
	public void execute(String[] args) {
		PokemonServer.getServer().shutdown();
	}

}
