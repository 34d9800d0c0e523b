/*
 * Returns a new random UUID on each call.
 */
package net.lanrelor.pmlib.net.utils;

import java.util.UUID;

public class PmUtils {
	 public static UUID generateUUID()
	 {
	     return UUID.randomUUID();
	 }
}
