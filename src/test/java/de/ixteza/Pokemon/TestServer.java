package de.ixteza.Pokemon;

import de.bwaldvogel.mongo.MongoServer;

import de.ixteza.Pokemon.database.DatabasePlayer;
import de.ixteza.Pokemon.util.Location;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import stubs.MongoStandIn;

/**
 * One game server for the test JVM, started as Main starts it, in the test working directory,
 * against the MongoDB stand-in on a free port.
 */
public final class TestServer {
	public static final String MONGO_PASSWORD = "geheim";
	public static MongoServer mongo;
	public static int port;
	
	/**
	 * Copies the shipped maps into a folder's maps/, where a server started there looks for them.
	 */
	public static void copyMaps(Path folder) throws Exception {
		Path source = Path.of(System.getProperty("basedir", "."), "maps");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = folder.resolve("maps").resolve(source.relativize(file).toString());
				if (Files.isDirectory(file))
					Files.createDirectories(target);
				else
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
	
	public static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
	
	public static synchronized PokemonServer start() throws Exception {
		if (PokemonServer.getServer() != null)
			return PokemonServer.getServer();
		copyMaps(Path.of(""));
		mongo = MongoStandIn.start(0, "Pokemon", MONGO_PASSWORD);
		port = freePort();
		Files.writeString(Path.of("settings.ini"), "[Server]\nServerIP=127.0.0.1\nServerPort=" + port
				+ "\n[Database]\nMongoPort=" + mongo.getLocalAddress().getPort() + "\nMongoPassword=" + MONGO_PASSWORD + "\n");
		// A console that never ends, so the command reader waits instead of reading end of input.
		System.setIn(new PipedInputStream(new PipedOutputStream()));
		new PokemonServer();
		for (int i = 0; i < 200; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return PokemonServer.getServer();
			} catch (Exception ex) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("Server did not start, see " + new File("").getAbsolutePath());
	}
	
	/**
	 * Writes a player record through the server's own database.
	 */
	public static void addPlayer(String name, String passwordHash, Location location) throws Exception {
		DatabasePlayer player = new DatabasePlayer(name);
		player.setPasswordHash(passwordHash);
		player.setCreateTime(System.currentTimeMillis());
		player.setLocation(location);
		start().getDatabaseManager().getDatabase().setPlayer(player);
	}
}
