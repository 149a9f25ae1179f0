/*
 * Receives a result of type T; DatabaseManager invokes it through the scheduler's sync task.
 */
package de.ixteza.Pokemon.database;

public interface DatabaseCallback<T> {
	
	public void run(T data);
	
}
