/*
 * Single worker thread that runs queued tasks in insertion order and checks again every 50 ms when
 * idle. Tasks can be added from any thread through the concurrent queue.
 */
package de.ixteza.Pokemon.database;

import com.google.common.collect.Queues;

import java.util.Queue;

public class DatabaseQueue extends Thread {
	private final Queue<Runnable> runnables = Queues.newConcurrentLinkedQueue();

	public DatabaseQueue() {
		super("Database Queue");
	}
	
	public void addRunnable(Runnable runnable) {
		this.runnables.add(runnable);
	}
	
	@Override
	public void run() {
		while (!this.isInterrupted()) {
			while (!this.runnables.isEmpty()) {
				// An exception thrown by a task is logged, and the next task runs.
				try {
					this.runnables.poll().run();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Interruption during sleep clears the flag, so the thread interrupts itself again to
			// end the outer loop.
			try {Thread.sleep(50);} catch (Exception ex) {ex.printStackTrace(); this.interrupt();}
		}
	}
	
}
