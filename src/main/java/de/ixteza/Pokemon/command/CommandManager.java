/*
 * Keeps console commands in a map keyed by lowercase name, along with a thread-safe queue of raw
 * command lines. Lines can be queued from another thread, as the console reader does. They run
 * later in arrival order when executeQueuedCommands is called. Each line is split on spaces, its
 * first word is looked up case-insensitively, and the remaining words are passed to that command.
 * The constructor registers stop.
 */
package de.ixteza.Pokemon.command;

import de.ixteza.Pokemon.PokemonServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommandManager {
    private final Map<String, Command> commands = new HashMap<>();
    /**
     * Synchronized so another thread can add lines while this list is being drained.
     */
    private final List<String> queuedCommands = Collections.synchronizedList(new ArrayList<String>());
    
    public CommandManager() {
        this.addCommand("stop", new CommandStop());
    }
    
    public void queueCommand(String command) {
        this.queuedCommands.add(command);
    }
    
    public void executeQueuedCommands() {
        // Takes the oldest line on each pass, so lines queued while draining also run before this
        // returns.
        while (!this.queuedCommands.isEmpty()) {
            String command = this.queuedCommands.get(0);
            this.queuedCommands.remove(0);
            this.executeCommand(command);
        }
    }
    
    public void executeCommand(String command) {
        // Example: "stop now 5" looks up "stop" and gives args ["now", "5"]; a bare name gives an
        // empty array.
        String[] split = command.split(" ");
        Command cmd = this.getCommand(split[0]);
        if (cmd == null) {
            PokemonServer.getServer().getLogger().info("Command not found!");
            return;
        }
        String[] args = new String[split.length - 1];
        for (int i = 1; i < split.length; i++) {
            args[i-1] = split[i];
        }
        cmd.execute(args);
    }
    
    public Command getCommand(String name) {
        // Lowercasing here and in addCommand makes lookup case-insensitive: "STOP" finds the
        // command registered as "stop".
        return this.commands.get(name.toLowerCase());
    }
    
    public void addCommand(String name, Command command) {
        this.commands.put(name.toLowerCase(), command);
    }
    
    public void removeCommand(String name) {
        this.commands.remove(name.toLowerCase());
    }
    
    public Set<String> getCommands() {
        // Returns the map's live key view rather than a copy.
        return this.commands.keySet();
    }
    
}
