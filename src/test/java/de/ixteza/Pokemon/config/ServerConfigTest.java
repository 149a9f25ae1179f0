/*
 * Points a ServerConfig at a temporary INI file that holds comments, sections and unusable values,
 * and checks the parsed values and defaults. It then checks the rewritten file, and that a second
 * ServerConfig reading it gets the same values back.
 */
package de.ixteza.Pokemon.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * settings.ini: missing keys get their defaults and are written; kept values are read back.
 */
public class ServerConfigTest {
	
	@Test
	public void missingKeysGetDefaultsAndKeptValuesAreReadBack() throws Exception {
		File file = File.createTempFile("settings", ".ini", new File("").getAbsoluteFile());
		// The input has a ';' comment line, a trailing "; Port" comment, an empty MaxPlayers and a
		// MongoPassword containing '='. ServerIP, MongoPort, MongoUser and Database are absent.
		Files.writeString(file.toPath(), "; Kommentar\n[Server]\nServerPort=4242 ; Port\nUseJLine=false\nMaxPlayers=\n[Database]\nMongoIP=127.0.0.2\nMongoPassword=a=b\n");
		ServerConfig config = new ServerConfig();
		// Setting configFile directly makes readConfig use the temporary file instead of
		// settings.ini.
		config.configFile = file;
		config.readConfig();
		
		assertEquals(4242, config.getServerPort());
		assertFalse(config.isJLineEnabled());
		assertEquals("0.0.0.0", config.getServerIP());
		// An empty value and one holding '=' are ignored, so the defaults stand.
		assertEquals(50, config.getMaxPlayers());
		assertEquals("127.0.0.2", config.getDatabaseConfig().getMongoIP());
		// MongoPassword=a=b is rejected, so the password keeps its empty default.
		assertEquals("", config.getDatabaseConfig().getMongoPass());
		assertEquals(27017, config.getDatabaseConfig().getMongoPort());
		
		String written = Files.readString(file.toPath());
		// The trailing comment is expected to be dropped when the key is written back, one key per
		// line with "\n".
		assertTrue(written.contains("[Server]\nServerPort=4242\n"), written);
		assertTrue(written.contains("ServerIP=0.0.0.0") && written.contains("MongoUser=Pokemon") && written.contains("Database=Pokemon"), written);
		
		ServerConfig again = new ServerConfig();
		again.configFile = file;
		again.readConfig();
		assertEquals(4242, again.getServerPort());
		assertEquals("127.0.0.2", again.getDatabaseConfig().getMongoIP());
	}
	
}
