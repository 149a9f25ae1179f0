/*
 * Loads server settings from settings.ini, fills defaults for missing keys, and writes the file
 * back so those defaults appear in it. The getters return file values only after readConfig;
 * before that they return the field initializers, and getDatabaseConfig returns null. For example,
 * the port is 9334 before readConfig, while a missing ServerPort key yields 1337 after it.
 */
package de.ixteza.Pokemon.config;

import java.io.File;

public class ServerConfig {
    /**
     * Public and mutable, so it can be pointed elsewhere before readConfig.
     */
    public File configFile = new File("settings.ini");
    private int serverPort = 9334;
    private String serverIP = "0.0.0.0";
    private int maxPlayers = 50;
    private boolean useJLine = true;
    private DatabaseConfig databaseConfig;
    
    public void readConfig() throws Exception {
        IniParser parser = new IniParser(this.configFile);
        // A missing file is not an error: parsing is skipped, every value comes from defaults, and
        // write creates the file.
        if (this.configFile.exists())
            parser.read();
        IniSection section = parser.getSection("Server");
        if (section == null)
            section = parser.createSection("Server");
        
        section.setIfNotAvailable("ServerPort", 1337);
        section.setIfNotAvailable("ServerIP", "0.0.0.0");
        section.setIfNotAvailable("MaxPlayers", 50);
        section.setIfNotAvailable("UseJLine", true);
        
        this.serverPort = section.getInteger("ServerPort");
        this.serverIP = section.getString("ServerIP");
        this.maxPlayers = section.getInteger("MaxPlayers");
        this.useJLine = section.getBoolean("UseJLine");
        
        this.databaseConfig = new DatabaseConfig();
        // Uses the same parser so the Database section lands in the same file on the write below.
        this.databaseConfig.read(parser);
        
        // Rewrites the file in sorted section order; comments from the old file are not kept.
        parser.write();
    }
    
    public boolean isJLineEnabled() {
        return this.useJLine;
    }
    
    public void setUseJLine(boolean useJLine) {
        this.useJLine = useJLine;
    }
    
    public int getServerPort() {
        return this.serverPort;
    }
    
    public String getServerIP() {
        return this.serverIP;
    }
    
    public int getMaxPlayers() {
        return this.maxPlayers;
    }
    
    public DatabaseConfig getDatabaseConfig() {
        return this.databaseConfig;
    }
    
}
