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
                if (this.reader != null && PokemonServer.getServer().getConfig().isJLineEnabled()) {
                    this.reader.print("\r\u001b[K");
                    this.reader.flush();
                    this.output.write(line.getBytes(StandardCharsets.UTF_8));
                    this.output.flush();
                    this.reader.drawLine();
                    this.reader.flush();
                } else {
                    this.output.write(line.getBytes(StandardCharsets.UTF_8));
                    this.output.flush();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
}
