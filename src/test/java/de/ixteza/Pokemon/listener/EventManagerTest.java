/*
 * Registers listeners with an EventManager and fires one PlayerJoinEvent to check which handlers
 * run and in what order. All listener instances append to the test's shared calls list.
 */
package de.ixteza.Pokemon.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ixteza.Pokemon.listener.event.player.PlayerJoinEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class EventManagerTest {
	private final List<String> calls = new ArrayList<String>();
	
	public class LowListener implements Listener {
		@EventHandler(priority = EventPriority.LOW)
		public void low(PlayerJoinEvent event) { calls.add("low"); }
		
		@EventHandler(priority = EventPriority.HIGHEST)
		private void highest(PlayerJoinEvent event) { calls.add("highest"); }
	}
	
	public class NormalListener implements Listener {
		@EventHandler
		public void normal(PlayerJoinEvent event) { calls.add("normal"); }
		
		public void notAnnotated(PlayerJoinEvent event) { calls.add("not annotated"); }
	}
	
	@Test
	public void handlersRunByPriorityThenRegistrationOrder() {
		EventManager manager = new EventManager();
		manager.addListener(new LowListener());
		manager.addListener(new NormalListener());
		// The expected list has only two "normal" entries for three NormalListener-based
		// listeners. Only methods declared by a listener's own class count, so this subclass's
		// inherited normal() does not run.
		manager.addListener(new NormalListener() {
			@EventHandler(priority = EventPriority.LOWEST)
			public void lowest(PlayerJoinEvent event) { calls.add("lowest"); }
		});
		manager.addListener(new NormalListener());
		manager.callEvent(new PlayerJoinEvent(null));
		// Order is HIGHEST, then NORMAL, LOW, LOWEST; the two NORMAL calls follow registration
		// order.
		assertEquals(List.of("highest", "normal", "normal", "low", "lowest"), this.calls);
	}
	
}
