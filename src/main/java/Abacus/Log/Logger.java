package Abacus.Log;

/**
 * Writes log lines to the program's console output.
 */
public class Logger {
	public static void logtoSystem(String strMessage)
	{
		System.out.println(strMessage);
	}

	public static void Print(String strMessage)
	{
		System.out.println(strMessage);
	}
}
