package dk.cyvatec.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.LogManager;

/**
 * Static logger: each message is appended to logBuffer, then written either to logFile or to
 * standard output.
 */
public class Log
{
	public static StringBuffer logBuffer = new StringBuffer();
	public static boolean toFile = false;
	public static String logFile;
	static SimpleDateFormat timeFormat;

	// Configure LogManager
	static
	{
		// Resetting removes the default console handlers, so java.util.logging records reach Log
		// only through LogHandler.
		LogManager.getLogManager().reset();
		LogManager.getLogManager().getLogger("").addHandler(new LogHandler());
		// The pattern HH gives hours 00 to 23.
		timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
	}

	public static void logTiming(String msg, long start)
	{
		write(msg + " in " + (System.currentTimeMillis() - start) + " ms", true);
	}

	public static void log(String msg)
	{
		write(msg, true);
	}

	public static void logError(String msg, Exception e)
	{
		write(msg, true);
		logStackTrace(e);
	}

	public static void logStackTrace(Exception e)
	{
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		e.printStackTrace(pw);

		write(writer.toString(), true);
	}

	/**
	 * Synchronized to avoid interleaved output on multithreaded writes.
	 * When iSaveOutput is set, the message gets a timestamp and starts on a new line.
	 */
	public static synchronized void write(String msg, boolean iSaveOutput)
	{
		if (iSaveOutput)
		{
			msg = timeFormat.format(new Date()) + ": " + msg;
		}

		if (iSaveOutput) {
			logBuffer.append("\n" + msg);
		} else {
			logBuffer.append(msg);
		}

		if (toFile)
		{
			// The file is reopened in append mode for every message, and closed even when writing
			// fails. Any failure is swallowed, so writing to the file never throws to the caller.
			try (BufferedWriter bw = new BufferedWriter(new FileWriter(logFile, true), 8192))
			{

				if (iSaveOutput) {
					bw.write("\n");
				}
				bw.write(msg);
				bw.flush();
				bw.close();
			}
			catch (Exception ex)
			{
				// Just ignore
			}
		}
		else
		{
			if (iSaveOutput) {
				System.out.print("\n" + msg);
			} else {
				System.out.print(msg);
			}
			System.out.flush();
		}
	}
}
