/*
 * Reads MongoDB connection settings from the Database section of an IniParser and creates the
 * section if it is absent. Defaults are set per key with setIfNotAvailable before the values are
 * read back into fields.
 */
package de.ixteza.Pokemon.config;

public class DatabaseConfig {
	private String mongoIP;
	private int mongoPort;
	private String mongoUser;
	private String mongoPass;
	private String database;
	
	/**
	 * Expects a parser that has already read its file, otherwise only the defaults are seen.
	 */
	public void read(IniParser parser) {
		IniSection section = parser.getSection("Database");
		if (section == null)
			section = parser.createSection("Database");
		
		section.setIfNotAvailable("MongoIP", "127.0.0.1");
		section.setIfNotAvailable("MongoPort", 27017);
		section.setIfNotAvailable("MongoUser", "Pokemon");
		section.setIfNotAvailable("MongoPassword", "");
		section.setIfNotAvailable("Database", "Pokemon");
		
		this.mongoIP = section.getString("MongoIP");
		// The file holds this as text while the default is an int, so getInteger is relied on to
		// handle both.
		this.mongoPort = section.getInteger("MongoPort");
		this.mongoUser = section.getString("MongoUser");
		this.mongoPass = section.getString("MongoPassword");
		this.database = section.getString("Database");
	}
	
	public String getMongoIP() {
		return mongoIP;
	}
	
	public int getMongoPort() {
		return mongoPort;
	}
	
	public String getMongoUser() {
		return mongoUser;
	}
	
	public String getMongoPass() {
		return mongoPass;
	}

	public String getDatabase() {
		return database;
	}
	
}
