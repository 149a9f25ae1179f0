/*
 * Background thread that reads console lines and queues them on the command manager instead of
 * running them, so commands execute wherever that queue is drained. It loops while the server
 * reports running. Any exception is logged and ends the thread.
 */
package de.ixteza.Pokemon.console;

import de.ixteza.Pokemon.PokemonServer;

import jline.console.ConsoleReader;

public class ThreadCommandReader extends Thread {

    public ThreadCommandReader() {
        super("Server console handler");
    }
    
    @Override
    public void run() {
        PokemonServer server = PokemonServer.getServer();
        ConsoleReader reader = server.getConsoleReader();
        
        try {
            while (server.isRunning()) {
                String command;
                
                // With JLine enabled the reader shows a ">" prompt; otherwise lines are read
                // without one.
                if (server.getConfig().isJLineEnabled())
                    command = reader.readLine(">", null);
                else
                    command = reader.readLine();
                
                // readLine returns null at end of input; nothing is queued then, and the next read
                // waits a moment instead of spinning.
                if (command != null)
                    server.getCommandManager().queueCommand(command);
                else
                    Thread.sleep(100);
            }
        } catch (Exception ex) {
            server.getLogger().error("Exception handling console input", ex);
        }
    }
    
}
