package de.ixteza.Pokemon.console;

import de.ixteza.Pokemon.PokemonServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import jline.console.ConsoleReader;

/**
 * Prints the log lines that QueueLogAppender collects. With JLine the line is written over the
 * prompt, and the prompt with what was typed so far is drawn again below it.
 */
public class TerminalConsoleWriterThread implements Runnable {
    private final OutputStream output;
    private final ConsoleReader reader;
    
    public TerminalConsoleWriterThread(OutputStream output, ConsoleReader reader) {
        this.output = output;
        this.reader = reader;
    }
    
    @Override
    public void run() {
        while (true) {
            try {
                String line = QueueLogAppender.takeLine();
                boolean overPrompt = this.reader != null && PokemonServer.getServer().getConfig().isJLineEnabled();
                if (overPrompt) {
                    this.reader.print("\r\u001b[K");
                    this.reader.flush();
                }
                this.output.write(line.getBytes(StandardCharsets.UTF_8));
                this.output.flush();
                if (overPrompt) {
                    this.reader.drawLine();
                    this.reader.flush();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
}
