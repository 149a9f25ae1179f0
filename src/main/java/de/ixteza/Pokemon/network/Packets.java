/*
 * Maps numeric inbound packet IDs, 0 to 6 here, to packet classes, filled once in a static block,
 * and builds a fresh packet object for a given ID.
 */
package de.ixteza.Pokemon.network;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import de.ixteza.Pokemon.network.packets.in.InPacket;
import de.ixteza.Pokemon.network.packets.in.PacketInAuthenticationResponse;
import de.ixteza.Pokemon.network.packets.in.PacketInChangeFace;
import de.ixteza.Pokemon.network.packets.in.PacketInChangeState;
import de.ixteza.Pokemon.network.packets.in.PacketInEncryptionKey;
import de.ixteza.Pokemon.network.packets.in.PacketInKeepAlive;
import de.ixteza.Pokemon.network.packets.in.PacketInLoginStart;
import de.ixteza.Pokemon.network.packets.in.PacketInPlayerMove;

public class Packets {
	private static BiMap<Integer, Class<? extends InPacket>> packets = HashBiMap.create();
	
	static {
		addPacket(0, PacketInKeepAlive.class);
		addPacket(1, PacketInLoginStart.class);
		addPacket(2, PacketInEncryptionKey.class);
		addPacket(3, PacketInAuthenticationResponse.class);
		addPacket(4, PacketInPlayerMove.class);
		addPacket(5, PacketInChangeFace.class);
		addPacket(6, PacketInChangeState.class);
	}
	
	/**
	 * Returns null for an unknown ID or when the class cannot be built through its no-argument
	 * constructor, so callers must check for null.
	 */
	public static InPacket createPacketInstance(int packetID) {
		Class<? extends InPacket> packetClass = Packets.getPacketClass(packetID);
		if (packetClass == null)
			return null;
		
		try {
			return packetClass.newInstance();
		} catch (Exception e) {
			return null;
		}
	}
	
	public static Class<? extends InPacket> getPacketClass(int packetID) {
		return packets.get(packetID);
	}
	
	/**
	 * The map works both ways: reusing an ID replaces its class, while adding a class already
	 * bound to another ID throws IllegalArgumentException.
	 */
	public static void addPacket(int packetID, Class<? extends InPacket> packetClass) {
		packets.put(packetID, packetClass);
	}
}
