/*
 * Runs the game server as a separate JVM in a fresh folder, reads its merged console output line
 * by line and types commands into its input. The one test starts it twice in the same folder. The
 * first run must write settings.ini with defaults and a key pair, answer an unknown command, and
 * exit with status 0 on STOP. The second run gets a free port written into the kept settings; it
 * must load the existing keys and bind to that port, then stay idle once its input is closed.
 */
package de.ixteza.Pokemon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * J1 and J2: the server started as its own process, as a user starts it, and its console.
 */
public class ServerStartTest {
	private Process process;
	private BufferedReader output;
	
	private void start(Path dir) throws Exception {
		// The test JVM's class path lets Main and its libraries load. The folder becomes the
		// working directory, where settings.ini, keys/ and maps/ are used. Error output is merged
		// so that awaitLine sees every line.
		this.process = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "de.ixteza.Pokemon.init.Main")
				.directory(dir.toFile()).redirectErrorStream(true).start();
		this.output = new BufferedReader(new InputStreamReader(this.process.getInputStream(), StandardCharsets.UTF_8));
	}
	
	/**
	 * Reads the console until a line holds the text; fails at the end of the output.
	 */
	private String awaitLine(String text) throws Exception {
		String line;
		// readLine has no timeout, so a text that never appears blocks until the process ends its
		// output. Each call also consumes lines, so checks must come in the order the server
		// prints them.
		while ((line = this.output.readLine()) != null) {
			if (line.contains(text)) return line;
		}
		throw new AssertionError("Console ended without: " + text);
	}
	
	private void type(String command) throws Exception {
		OutputStream in = this.process.getOutputStream();
		in.write((command + "\n").getBytes(StandardCharsets.UTF_8));
		in.flush();
	}
	
	@Test
	public void startWritesDefaultsAndKeysAndStopsOnCommand() throws Exception {
		// The folder lies under the working directory and is not deleted afterwards.
		Path dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "start");
		TestServer.copyMaps(dir);
		
		this.start(dir);
		this.awaitLine("Created new private and public key!");
		this.awaitLine("Loaded main world!");
		this.awaitLine("Started tcp server at");
		String settings = Files.readString(dir.resolve("settings.ini"));
		assertTrue(settings.contains("[Database]") && settings.contains("MongoPort=27017"), settings);
		assertTrue(settings.contains("[Server]") && settings.contains("ServerPort=1337"), settings);
		assertTrue(Files.exists(dir.resolve("keys/private.key")) && Files.exists(dir.resolve("keys/public.key")));
		this.type("foo");
		this.awaitLine("Command not found!");
		this.type("STOP now");
		assertTrue(this.process.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, this.process.exitValue());
		
		// A kept value is read back, and the keys are loaded, not made again.
		int port = TestServer.freePort();
		Files.writeString(dir.resolve("settings.ini"), settings.replace("ServerPort=1337", "ServerPort=" + port).replace("ServerIP=0.0.0.0", "ServerIP=127.0.0.1"));
		this.start(dir);
		this.awaitLine("Loaded private and public key!");
		assertTrue(this.awaitLine("Started tcp server at").endsWith(":" + port));
		
		// At the console's end of input the server idles instead of spinning.
		this.process.getOutputStream().close();
		// The pause lets the server reach end of input before measuring. A reader that kept
		// retrying would then burn most of the 2000 ms window; under 1000 ms passes.
		Thread.sleep(500);
		Duration before = this.process.info().totalCpuDuration().get();
		Thread.sleep(2000);
		Duration used = this.process.info().totalCpuDuration().get().minus(before);
		assertTrue(used.toMillis() < 1000, "CPU time after end of input: " + used);
		this.process.destroy();
		assertTrue(this.process.waitFor(20, TimeUnit.SECONDS));
	}
	
}
