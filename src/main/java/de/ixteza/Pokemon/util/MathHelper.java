/*
 * Absolute difference of two ints, e.g. Diff(3, 7) returns 4.
 */
package de.ixteza.Pokemon.util;

public class MathHelper {
	
	public static int Diff(int first, int second) {
		return Math.abs(first - second);
	}

}
