/*
 * Base for console commands: execute gets the words that followed the command name.
 */
package de.ixteza.Pokemon.command;

public abstract class Command {
    
    public abstract void execute(String[] args);
    
    public String getHelpMessage() {
        return "";
    }
    
}
