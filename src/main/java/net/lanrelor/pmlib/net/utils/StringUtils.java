package net.lanrelor.pmlib.net.utils;

/**
 * @desc This class provide functionalities to manage strings
 */
public class StringUtils {
	 public static String escape(String s)
	 {
	     // Doubles every single quote; for example, it's becomes it''s.
	     return s.replaceAll("'", "''");
	 }
}
