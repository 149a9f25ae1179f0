/*
 * Lets other threads hand work to the server thread: tasks queued here run during its next tick,
 * or run immediately when already on that thread.
 */
package de.ixteza.Pokemon;

import com.google.common.collect.Queues;

import java.util.Queue;

public class Scheduler {
    private Queue<Runnable> toCall = Queues.newConcurrentLinkedQueue();
    
    public void tick() {
        while (!this.toCall.isEmpty()) {
            this.toCall.poll().run();
        }
    }
    
    public void runTaskSync(Runnable runnable) {
        if (PokemonServer.getServer().isServerThread()) {
            runnable.run();
        } else {
            this.toCall.add(runnable);
        }
    }
}
