/*
 * Bridges one client's Netty channel to the server's game loop and owns that client's
 * ClientHandle. channelRead0 handles priority packets at once on the IO thread and queues the
 * rest. processQueue, called from outside Netty, sends pending output, handles up to 1000 queued
 * packets, ticks the ClientHandle and flushes. Outbound packets are written on the channel's event
 * loop, or held in order while the channel is not open. closeChannel records the first disconnect
 * reason.
 */
package de.ixteza.Pokemon.network;

import com.google.common.collect.Queues;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.ixteza.Pokemon.network.netty.NettyEncryptingDecoder;
import de.ixteza.Pokemon.network.netty.NettyEncryptingEncoder;
import de.ixteza.Pokemon.network.packets.in.InPacket;
import de.ixteza.Pokemon.network.packets.out.OutPacket;
import de.ixteza.Pokemon.network.util.CryptManager;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.concurrent.GenericFutureListener;

import java.net.SocketAddress;
import java.util.Queue;
import java.util.concurrent.TimeoutException;

import javax.crypto.SecretKey;

public class NetworkManager extends SimpleChannelInboundHandler {
	/**
	 * Shared by all connections; a thread count of 0 lets Netty pick its default, and daemon
	 * threads do not keep the JVM alive.
	 */
	public static final NioEventLoopGroup eventLoops = new NioEventLoopGroup(0, new ThreadFactoryBuilder().setNameFormat("Netty IO #%d").setDaemon(true).build());
	private final Queue<InPacket> inPacketsQueue = Queues.<InPacket>newConcurrentLinkedQueue();
    private final Queue<NetworkManager.QueuedOutPacket> outPacketsQueue = Queues.<NetworkManager.QueuedOutPacket>newConcurrentLinkedQueue();
    private Channel channel;
    private SocketAddress socketAddress;
    private ClientHandle clientHandle;
    private String disconnectMessage = "";
    
    public NetworkManager() {
    	this.clientHandle = new ClientHandle(this);
    }
    
    public ClientHandle getClientHandle() {
    	return this.clientHandle;
    }
    
    public boolean isChannelOpen() {
    	return channel != null && channel.isOpen();
    }
    
    public String getDisconnectMessage() {
    	return this.disconnectMessage;
    }
    
    public SocketAddress getRemoteAddress() {
    	return this.socketAddress;
    }
    
    public void disableAutoRead() {
    	this.channel.config().setAutoRead(false);
    }
    
    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
    	// Known before the server's network tick first sees this manager, so that the tick does not
    	// take a new connection for a closed one.
    	this.channel = ctx.channel();
    }
    
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
    	super.channelActive(ctx);
    	// Kept for the authentication hash, which ClientHandle builds from this address.
    	this.socketAddress = ctx.channel().remoteAddress();
    	this.channel.config().setAutoRead(true);
    }
    
    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
    	this.closeChannel("Ende der Daten\u00fcbertragung oder so");
    }
    
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
    	String kickMessage;
    	
    	// Timeouts get their own message; any other error closes the channel with the exception
    	// text.
    	if (cause instanceof TimeoutException) {
    		kickMessage = "Du bischd ausgetimd! Kauf besseres Internet!";
    	} else {
    		kickMessage = "Internal Exception: " + cause;
    	}
    	
    	this.closeChannel(kickMessage);
    }
    
    public void closeChannel(String kickMessage) {
    	// Only the first close sets the message; later calls on a closed channel change nothing.
    	if (this.channel.isOpen()) {
    		this.disconnectMessage = kickMessage;
            this.channel.close();
        }
    }
    
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
    	// Packets still arriving after the close are dropped.
    	if (!this.channel.isOpen())
    		return;
    	
    	InPacket packet = (InPacket) msg;
    	// Priority packets run on the IO thread right away; others wait for processQueue on the
    	// caller's thread.
    	if (packet.hasPriority()) {
    		packet.handlePacket(clientHandle);
    	} else
    		this.inPacketsQueue.add(packet);
    }
    
    public void processQueue() {
        this.flushOutboundQueue();
        
        int currentPacket = 0;
        // At most 1000 packets per call, so a flood cannot stall one tick; the rest wait for the
        // next call.
        while (!this.inPacketsQueue.isEmpty() && currentPacket < 1000) {
        	InPacket packet = this.inPacketsQueue.poll();
        	packet.handlePacket(clientHandle);
            ++currentPacket;
        }
        this.clientHandle.onNetworkTick();
        this.channel.flush();
    }

    private void flushOutboundQueue() {
    	if (this.channel != null && this.channel.isOpen()) {
    		while (!this.outPacketsQueue.isEmpty()) {
    			NetworkManager.QueuedOutPacket queuedPacket = this.outPacketsQueue.poll();
    			this.dispatchPacket(queuedPacket.packet, queuedPacket.listeners);
    		}
    	}
    }

    public void scheduleOutboundPacket(OutPacket packet, GenericFutureListener ... listeners) {
        // Held packets are flushed first, so output keeps the order it was scheduled in.
        if (this.channel != null && this.channel.isOpen()) {
            this.flushOutboundQueue();
            this.dispatchPacket(packet, listeners);
        } else
        	this.outPacketsQueue.add(new NetworkManager.QueuedOutPacket(packet, listeners));
    }

    private void dispatchPacket(final OutPacket packet, final GenericFutureListener[] listeners) {
        // Writes are issued on the channel's event loop, or handed to it as a task;
        // FIRE_EXCEPTION_ON_FAILURE turns a failed write into exceptionCaught, which closes the
        // channel.
        if (this.channel.eventLoop().inEventLoop())
            this.channel.writeAndFlush(packet).addListeners(listeners).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
        else {
        	this.channel.eventLoop().execute(new Runnable() {
        		public void run() {
        			NetworkManager.this.channel.writeAndFlush(packet).addListeners(listeners).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
        		}
        	});
        }
    }
    
    public void enableEncryption(SecretKey key) throws Exception {
    	// Handlers named splitter and prepender must already exist. Inbound bytes are decrypted
    	// before splitting; outbound, encrypt sits nearer the socket than the prepender, so whole
    	// length-prefixed frames are encrypted.
    	channel.pipeline().addBefore("splitter", "decrypt", new NettyEncryptingDecoder(CryptManager.createDecryptCipher(key)));
        channel.pipeline().addBefore("prepender", "encrypt", new NettyEncryptingEncoder(CryptManager.createEncryptCipher(key)));
    }
    
    /**
     * Keeps a packet with its listeners while the channel is closed, so they still run when it is
     * finally written.
     */
    public class QueuedOutPacket {
		public final OutPacket packet;
		public final GenericFutureListener[] listeners;

		public QueuedOutPacket(OutPacket packet, GenericFutureListener[] listeners) {
			this.packet = packet;
			this.listeners = listeners;
		}
	}
}
