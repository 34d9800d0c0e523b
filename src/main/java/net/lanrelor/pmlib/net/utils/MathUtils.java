package net.lanrelor.pmlib.net.utils;

/**
 * @desc This class provides functionalities to check and format numbers
 */
public class MathUtils {
	/**
	 * @desc Function to check if a string is a plain integer (digits with an optional sign)
	 */
	public static boolean isInteger(String s)
	{
		try {
			Integer.parseInt(s);
			return s.matches("[-+]?[0-9]+");
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * @desc Function to check if a string is a plain decimal number, that SQL and Double.parseDouble both read
	 */
	public static boolean isFloat(String s)
	{
		return s.matches("[-+]?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)");
	}

	/**
	 * @desc Function to format a number with two decimals
	 */
	public static String format(double value)
	{
		return String.format("%.2f", value);
	}

	/**
	 * @desc Function to format an amount of money
	 */
	public static String formatCurrency(double value)
	{
		return format(value) + " \u20ac";
	}
}
