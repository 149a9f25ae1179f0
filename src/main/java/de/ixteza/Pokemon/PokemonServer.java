/*
 * Boots and runs a game server. The constructor registers the singleton, removes a console
 * appender from the root logger and starts a dedicated server thread. On that thread, run
 * initializes config, console, key pair, main world, MongoDB, events, scheduler and the Netty
 * listener, then ticks every 50ms. Each tick drains scheduled tasks, queued commands, network
 * queues and world updates in that order. Network managers are added by Netty threads and
 * processed and pruned by the server thread under the list's lock. A failure in key loading, world
 * loading, the database connection or binding calls shutdown, which exits the process.
 */
package de.ixteza.Pokemon;

import com.google.gson.Gson;

import de.ixteza.Pokemon.command.CommandManager;
import de.ixteza.Pokemon.config.DatabaseConfig;
import de.ixteza.Pokemon.config.ServerConfig;
import de.ixteza.Pokemon.console.TerminalConsoleWriterThread;
import de.ixteza.Pokemon.console.ThreadCommandReader;
import de.ixteza.Pokemon.database.Database;
import de.ixteza.Pokemon.database.DatabaseCallback;
import de.ixteza.Pokemon.database.DatabaseManager;
import de.ixteza.Pokemon.database.DatabasePlayer;
import de.ixteza.Pokemon.entity.Player;
import de.ixteza.Pokemon.listener.EventManager;
import de.ixteza.Pokemon.listener.event.player.PlayerQuitEvent;
import de.ixteza.Pokemon.network.NetworkManager;
import de.ixteza.Pokemon.network.netty.MessageDeserializer;
import de.ixteza.Pokemon.network.netty.MessageLengthDeserializer;
import de.ixteza.Pokemon.network.netty.MessageLengthSerializer;
import de.ixteza.Pokemon.network.netty.MessageSerializer;
import de.ixteza.Pokemon.network.packets.out.OutPacket;
import de.ixteza.Pokemon.network.util.CryptManager;
import de.ixteza.Pokemon.world.World;
import de.ixteza.Pokemon.world.WorldLoader;
import de.ixteza.Pokemon.world.WorldManager;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelException;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;

import java.io.File;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jline.console.ConsoleReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.appender.ConsoleAppender;

public class PokemonServer implements Runnable {
    /**
     * Set by the constructor, so getServer returns null until a PokemonServer has been created.
     */
    private static PokemonServer instance;
    /**
     * Loop condition for run; cleared by stopServerThread.
     */
    private boolean serverRunning = true;
    /**
     * Makes the "Stopping server" log appear once, although stopServerThread is reached both from
     * shutdown and from run's finally block.
     */
    private volatile boolean isInStopping = false;
    private Thread serverThread;
    private ConsoleReader consoleReader;
    private CommandManager commandManager;
    private KeyPair serverKey;
    private DatabaseManager databaseManager;
    /**
     * Keyed by player name; a player is only put here after being spawned into a loaded world.
     */
    private Map<String, Player> onlinePlayers = new HashMap<>();
    private Gson gson = new Gson();
    private Logger logger;
    private Scheduler scheduler;
    private ServerConfig configuration;
    private WorldManager worldManager;
    private EventManager eventManager;
    
    /**
     * Iteration also locks the list explicitly, as a synchronized list requires for iterators,
     * because Netty threads add entries while the server thread iterates.
     */
    private final List<NetworkManager> netManagers = Collections.synchronizedList(new ArrayList<NetworkManager>());
    /**
     * Null until startNetwork has bound, which stopNetwork checks before closing.
     */
    private ChannelFuture endpoint;
    
    public static PokemonServer getServer() {
        return instance;
    }
    
    public Logger getLogger() {
        return this.logger;
    }
    
    /**
     * Scheduler.runTaskSync uses this to choose between running a task at once and queuing it for
     * the next tick.
     */
    public boolean isServerThread() {
        return Thread.currentThread() == this.serverThread;
    }
    
    public Thread getServerThread() {
        return this.serverThread;
    }
    
    public Scheduler getScheduler() {
        return this.scheduler;
    }
    
    public ServerConfig getConfig() {
        return this.configuration;
    }
    
    public ConsoleReader getConsoleReader() {
        return this.consoleReader;
    }
    
    public CommandManager getCommandManager() {
        return this.commandManager;
    }
    
    public WorldManager getWorldManager() {
        return this.worldManager;
    }
    
    public EventManager getEventManager() {
        return this.eventManager;
    }
    
    public KeyPair getServerKey() {
        return this.serverKey;
    }
    
    public boolean isRunning() {
        return this.serverRunning;
    }
    
    public Collection<Player> getOnlinePlayers() {
        return this.onlinePlayers.values();
    }
    
    public Player getPlayer(String name) {
        return this.onlinePlayers.get(name);
    }
    
    /**
     * Only the first ConsoleAppender found is removed. The constructor returns right after
     * starting the server thread, so every other component is created later on that thread inside
     * run.
     */
    public PokemonServer() {
        PokemonServer.instance = this;
        org.apache.logging.log4j.core.Logger rootLogger = (org.apache.logging.log4j.core.Logger) LogManager.getRootLogger();
        for (Appender appender : rootLogger.getAppenders().values()) {
            if (appender instanceof ConsoleAppender) {
                rootLogger.removeAppender(appender);
                break;
            }
        }
        this.logger = LogManager.getLogger();
        this.logger.info("------ Start server at {} ------", new SimpleDateFormat().format(Calendar.getInstance().getTime()));
        this.logger.info("Starting server ...");
        
        this.startServerThread();
    }
    
    /**
     * Steps run in a fixed order. The config must exist before the JLine check reads it, and the
     * event manager and scheduler are created before registerStandardListeners. A config or
     * console failure is only logged, while later failures shut the process down.
     */
    private void initialize() {
        try {
            this.configuration = new ServerConfig();
            this.configuration.readConfig();
        } catch (Exception ex) {
            // Execution continues after this error with the ServerConfig object whose readConfig
            // threw.
            this.logger.error("Can't load config file", ex);
        }
        
        this.commandManager = new CommandManager();
        
        // JLine is turned off when the property already names the unsupported terminal, when the
        // config disables it, or when there is no console device. The unsupported terminal and
        // English language are then forced and useJLine is recorded as false.
        boolean isJLineSupported = !"jline.UnsupportedTerminal".equals(System.getProperty("jline.terminal"));
        if (!isJLineSupported || (!this.getConfig().isJLineEnabled()) || System.console() == null) {
            System.setProperty("jline.terminal", "jline.UnsupportedTerminal");
            System.setProperty("user.language", "en");
            this.getConfig().setUseJLine(false);
        }
        try {
            this.consoleReader = new ConsoleReader(System.in, System.out);
            this.consoleReader.setExpandEvents(false);
        } catch (Exception ex) {
            // Retries with the unsupported terminal. If this also fails, consoleReader stays null,
            // and the terminal restore calls in run and shutdown then fail inside their empty
            // catch blocks.
            try {
                System.setProperty("jline.terminal", "jline.UnsupportedTerminal");
                System.setProperty("user.language", "en");
                this.getConfig().setUseJLine(false);
                this.consoleReader = new ConsoleReader(System.in, System.out);
                this.consoleReader.setExpandEvents(false);
            } catch (Exception exx) {
                this.logger.error("Failed to initialize console reader", exx);
            }
        }
        
        ThreadCommandReader commandReaderThread = new ThreadCommandReader();
        // A daemon thread, so the blocking command reader does not keep the JVM alive by itself.
        commandReaderThread.setDaemon(true);
        commandReaderThread.start();
        new Thread(new TerminalConsoleWriterThread(System.out, this.consoleReader)).start();
        
        try {
            this.loadServerKey();
        } catch (Exception ex) {
            this.logger.error("Can't load private and public key", ex);
            this.shutdown();
            return;
        }
        
        try {
            this.logger.info("Load main world ...");
            this.worldManager = new WorldManager();
            this.worldManager.loadMainWorld();
            this.logger.info("Loaded main world!");
        } catch (Exception ex) {
            this.logger.error("Can't load main world.", ex);
            this.shutdown();
            return;
        }
        
        Database db = new Database();
        try {
            this.logger.info("Connect to mongodb ...");
            // Used only to log how many milliseconds the connect took.
            long timestamp = System.currentTimeMillis();
            DatabaseConfig cfg = this.configuration.getDatabaseConfig();
            db.connect(cfg.getMongoIP(), cfg.getMongoPort(), cfg.getMongoUser(), cfg.getMongoPass(), cfg.getDatabase());
            this.logger.info("Connected to mongodb in {}ms!", System.currentTimeMillis() - timestamp);
        } catch (Exception ex) {
            this.logger.error("Can't connect to mongodb", ex);
            this.shutdown();
            return;
        }
        this.databaseManager = new DatabaseManager(db);
        
        this.eventManager = new EventManager();
        this.scheduler = new Scheduler();
        this.worldManager.registerStandardListeners();
        
        try {
            this.startNetwork();
        } catch (Exception ex) {
            this.logger.error("Failed to bind to ip address!!!!", ex);
            this.shutdown();
            return;
        }
    }
    
    /**
     * Runs once per 50ms step: queued tasks first, then console commands, then packet processing
     * and disconnects, then world updates.
     */
    public void tick() {
        this.scheduler.tick();
        this.commandManager.executeQueuedCommands();
        this.networkTick();
        this.worldManager.onTick();
    }
    
    @Override
    public void run() {
        try {
            this.initialize();
            long lastTime = System.currentTimeMillis();
            long overloadedTime = 0L;
            
            // Fixed 50ms ticks; elapsed time is capped at 2 seconds per loop
            while (this.serverRunning) {
                long currentTime = System.currentTimeMillis();
                long pastTime = currentTime - lastTime;
                
                // If the thread stalls for 5000ms, pastTime becomes 2000, so at most 40 catch-up
                // ticks run. A clock set backwards counts as zero elapsed time.
                if (pastTime > 2000L) pastTime = 2000L;
                if (pastTime < 0L) pastTime = 0L;
                
                overloadedTime += pastTime;
                lastTime = currentTime;
                
                // The comparison is strict. With overloadedTime at 120, two ticks run, 20 remains,
                // and the sleep is 30ms. With exactly 50, no tick runs until more time has
                // accumulated.
                while (overloadedTime > 50L) {
                    overloadedTime -= 50L;
                    this.tick();
                }
                
                // Sleeps at least 1ms even when behind, so the loop never spins without pausing.
                Thread.sleep(Math.max(1L, 50L - overloadedTime));
            }
        } catch (Exception ex) {
            this.logger.error("Encountered an unexpected exception", ex);
        } finally {
            // Runs after a normal stop or an exception. It marks the server stopped and restores
            // the terminal but does not close the network or exit.
            this.stopServerThread();
            try {
                this.consoleReader.getTerminal().restore();
            } catch (Exception ignored) {}
        }
    }
    
    /**
     * Throws only while a previous server thread is still alive; a finished thread may be
     * replaced.
     */
    public void startServerThread() {
        if (this.serverThread != null && this.serverThread.isAlive())
            throw new RuntimeException("Server thread was already started");
        this.serverThread = new Thread(this, "Server thread");
        this.serverThread.start();
    }
    
    public void stopServerThread() {
        this.serverRunning = false;
        // serverRunning is cleared on every call, but the stop message is logged only on the
        // first.
        if (this.isInStopping) return;
        this.isInStopping = true;
        this.logger.info("Stopping server");
    }
    
    /**
     * Called from initialize on the server thread when startup fails. Closes the listener if it
     * was bound, restores the terminal and always exits with status 0.
     */
    public void shutdown() {
        this.stopServerThread();
        this.stopNetwork();
        try {
            this.consoleReader.getTerminal().restore();
        } catch (Exception ignored) {}
        System.exit(0);
    }
    
    /**
     * Does nothing if a key pair is already held. If both files exist they are read into a pair.
     * If either is missing, a new pair is generated and both files are overwritten with it.
     */
    private void loadServerKey() throws Exception {
        if (this.serverKey != null) return;
        File keysFolder = new File("keys");
        if (!keysFolder.exists()) keysFolder.mkdir();
        File privateKeyFile = new File(keysFolder, "private.key");
        File publicKeyFile = new File(keysFolder, "public.key");
        
        if (privateKeyFile.exists() && publicKeyFile.exists()) {
            PrivateKey privateKey = CryptManager.readPrivateKeyFromFile(privateKeyFile);
            PublicKey publicKey = CryptManager.readPublicKeyFromFile(publicKeyFile);
            this.serverKey = new KeyPair(publicKey, privateKey);
            this.logger.info("Loaded private and public key!");
        } else {
            this.serverKey = CryptManager.createKeyPair();
            CryptManager.savePrivateKey(this.serverKey.getPrivate(), privateKeyFile);
            CryptManager.savePublicKey(this.serverKey.getPublic(), publicKeyFile);
            this.logger.info("Created new private and public key!");
        }
    }
    
    
    /**
     * Inbound data passes through the timeout, length splitter, decoder and then NetworkManager.
     * Outbound packets pass through the encoder and then the length prepender, because Netty runs
     * outbound handlers from the tail backwards. bind().syncUninterruptibly blocks until the bind
     * completes and throws on failure, which initialize treats as fatal.
     */
    public void startNetwork() throws Exception {
        InetAddress address = InetAddress.getByName(this.getConfig().getServerIP());
        int port = this.getConfig().getServerPort();
        
        
        this.endpoint = new ServerBootstrap()
        .channel(NioServerSocketChannel.class)
        .childHandler(new ChannelInitializer<Channel>() {
            @Override
            protected void initChannel(Channel channel) throws Exception {
                try {
                    // Failures to set socket options are ignored so the connection is still
                    // accepted when the option is unsupported.
                    channel.config().setOption(ChannelOption.IP_TOS, 24);
                } catch (ChannelException ex) {}

                try {
                    channel.config().setOption(ChannelOption.TCP_NODELAY, false);
                } catch (ChannelException ex) {}

                // Raises a ReadTimeoutException when nothing has been read from the channel for 30
                // seconds.
                channel.pipeline().addLast("timeout", new ReadTimeoutHandler(30));
                channel.pipeline().addLast("splitter", new MessageLengthDeserializer());
                channel.pipeline().addLast("decoder", new MessageDeserializer());
                channel.pipeline().addLast("prepender", new MessageLengthSerializer());
                channel.pipeline().addLast("encoder", new MessageSerializer());

                // Each connection gets its own NetworkManager, placed last in the pipeline and
                // also added to netManagers so the server thread can process its queue.
                NetworkManager netManager = new NetworkManager();
                channel.pipeline().addLast("packet_handler", netManager);
                synchronized (PokemonServer.this.netManagers) {
                    PokemonServer.this.netManagers.add(netManager);
                }
                
                PokemonServer.getServer().getLogger().info("Incoming connection from {}", channel.remoteAddress());
            }
        })
        .group(NetworkManager.eventLoops)
        .localAddress(address, port)
        .bind().syncUninterruptibly();

        this.logger.info("Started tcp server at {}:{}", address.getHostName(), port);
    }
    
    public void stopNetwork() {
        if (this.endpoint == null) return;
        this.endpoint.channel().close().syncUninterruptibly();
    }
    
    /**
     * Closed connections are removed and their client handle is told about the disconnect, using
     * the recorded message or "Disconnected" when it is empty. Open ones process their queued
     * packets. On an exception the client is kicked but stays in the list until a later tick sees
     * its channel closed.
     */
    public void networkTick() {
        synchronized (netManagers) {
            Iterator<NetworkManager> itr = this.netManagers.iterator();
            while (itr.hasNext()) {
                NetworkManager netManager = itr.next();
                if (!netManager.isChannelOpen()) {
                    itr.remove();
                    if (netManager.getDisconnectMessage().isEmpty()) {
                        netManager.getClientHandle().onDisconnect("Disconnected");
                    } else {
                        netManager.getClientHandle().onDisconnect(netManager.getDisconnectMessage());
                    }
                } else {
                    try {
                        netManager.processQueue();
                    } catch (Exception ex) {
                        this.logger.warn("Failed to handle packets for " + netManager.getRemoteAddress(), ex);
                        netManager.getClientHandle().kick("Big packet error!");
                    }
                }
            }
        }
    }

    /**
     * If the player's world is already loaded, the player is spawned at once. Otherwise the world
     * is queued for loading and the same three steps run in the callback. Either way the player is
     * added to onlinePlayers and told of login success only after spawning.
     */
    public void onPlayerJoin(final Player player) {
        if (this.getWorldManager().getWorld(player.getLocation().getWorld()) != null) {
            World world = this.getWorldManager().getWorld(player.getLocation().getWorld());
            world.spawnEntity(player);
            this.onlinePlayers.put(player.getName(), player);
            
            player.getClientHandle().onLoginSuccess();
        } else {
            this.getWorldManager().getWorldLoader().addWorldToQueue(player.getLocation().getWorld(), new WorldLoader.WorldLoadedCallback() {

                @Override
                public void onLoadedWorld(World world) {
                    world.spawnEntity(player);
                    PokemonServer.this.onlinePlayers.put(player.getName(), player);
                    
                    player.getClientHandle().onLoginSuccess();
                }
            });
        }
    }
    
    public void onPlayerLeave(final Player player) {
        // The player leaves the online map, unless a later session of the same name holds the entry,
        // before the quit event fires and before the entity is removed from its world.
        this.getLogger().info("Player {} left the game.", player.getName());
        this.onlinePlayers.remove(player.getName(), player);
        this.getEventManager().callEvent(new PlayerQuitEvent(player));
        player.getWorld().removeEntity(player.getEntityID());
        
        // Saves the player's current location to their stored record. If no record is found,
        // nothing is written.
        this.getDatabaseManager().getPlayer(player.getName(), new DatabaseCallback<DatabasePlayer>() {
            
            @Override
            public void run(DatabasePlayer dbPlayer) {
                if (dbPlayer == null) return;
                dbPlayer.setLocation(player.getLocation());
                PokemonServer.this.getDatabaseManager().setPlayer(dbPlayer);
            }
            
        });
    }
    
    /**
     * Sends to every open connection, including ones whose player has not finished logging in.
     */
    public void broadcastPacket(OutPacket packet) {
        synchronized (this.netManagers) {
            for (NetworkManager netManager : this.netManagers) {
                if (netManager.isChannelOpen())
                    netManager.getClientHandle().sendPacket(packet);
            }
        }
    }
    
    public DatabaseManager getDatabaseManager() {
        return this.databaseManager;
    }
    
    public Gson getGson() {
        return this.gson;
    }
}
