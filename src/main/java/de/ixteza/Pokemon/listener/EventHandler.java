/*
 * Marks listener methods for EventManager to find by reflection at runtime; priority defaults to
 * NORMAL.
 */
package de.ixteza.Pokemon.listener;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {
	
	public EventPriority priority() default EventPriority.NORMAL;
}
