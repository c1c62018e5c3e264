package dk.cyvatec.javatunes;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.swing.JOptionPane;

import dk.cyvatec.util.Log;
import dk.cyvatec.util.StringUtils;

public class FileAssociations {
	private static String regFilePath = AppPaths.dataDir + "fileassociations.reg";
	private static String cmdFilePath = AppPaths.dataDir + "fileassociations.cmd";
	
	/**
	 * If on Windows this method will try to write file associations
	 * 
	 * @return true if the command executed successfully
	 */
	public static boolean setFileAssociations() {
		// On other systems nothing is written and the method reports success; on Windows a
		// registry file that cannot be written reports failure.
		if (AppPaths.isWindows) {
			/*
			 * Write registration file; without it there is nothing to merge
			 */
			if (!writeRegistryFile()) {
				return false;
			}
			/*
			 * Write command file
			 */
			writeCommandFile();
			// waitFor blocks until the command file has run. Only an exception counts as failure;
			// the process exit value is not examined.
			try {
				// Execute command file, wait for it to finish
				Runtime.getRuntime().exec(new String[] { cmdFilePath }).waitFor();
				// Finished
			} catch (Exception ex) {
				// Failed, show that it failed and log it
				JOptionPane.showMessageDialog(null, "JavaTunes cannot set the file associations." + 
						" If OS is Windows 7 or Vista you must disable UAC or run \"fileassociations.reg\" manually", "Info", JOptionPane.INFORMATION_MESSAGE);
				Log.log("execute: " + ex);
				return false;
			}
		}
		return true;
	}
	/**
	 * Write a .cmd file which contains the command to 
	 * register the new file associations
	 */
	private static void writeCommandFile() {
		// Failures are only logged; setFileAssociations still runs whatever command file is on
		// disk.
		OutputStreamWriter osw = null;
		try {
			// Command to merge the registration file
			String cmd = "regedit /S \"" + regFilePath + "\"";
			// Write the command to a .cmd file
			osw = new OutputStreamWriter(new java.io.FileOutputStream(cmdFilePath, false), Settings.utf8Charset);
			osw.write(cmd);
			osw.close();
		} catch (Exception e) {
			Log.logStackTrace(e);
		} finally {
			AppPaths.closeQuietly(osw);
		}
	}
	
	/**
	 * Write a registration file for the Windows Registry
	 */
	private static boolean writeRegistryFile() {
		InputStream regStream = null;
		OutputStream fos = null;
		String regString = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			/*
			 * Read contents of fileassociations.reg to regString
			 */
			int bytesRead;
			// The template is loaded from the classpath root. If it is absent, the stream is null,
			// and the resulting exception is logged below.
			regStream = new FileAssociations().getClass().getResourceAsStream("/fileassociations.reg");
			byte buf[] = new byte[256];
			// read returns -1 at end of stream, which ends the loop.
			while ((bytesRead = regStream.read(buf)) > 0) {
				baos.write(buf, 0, bytesRead);
			}
			regString = baos.toString(Settings.utf8Charset);
			/*
			 * Escape arguments for Windows Registry editing
			 */
			String exePath = StringUtils.replaceAll(AppPaths.executablePath, "\\", "\\\\");
			String javaPath; // The Java Command with args
			if (AppPaths.isLaunch4j) {
				// Each \\\" in Java source becomes \" in the file, an escaped quote inside the
				// .reg value, so paths with spaces stay one argument.
				javaPath = "\\\"" + exePath + "\\\"";
			} else {
				javaPath = "javaw.exe -jar \\\"" + exePath + "\\\"";
			}
			// Every {0} placeholder in the template receives the launch command.
			regString = StringUtils.replaceAll(regString, "{0}", javaPath);
			/*
			 * Write the registry file
			 */
			fos = new FileOutputStream(regFilePath, false);
			OutputStreamWriter osw = new OutputStreamWriter(fos, Settings.utf8Charset);
			osw.write(regString);
			osw.close();
		} catch (Exception e) {
			Log.logStackTrace(e);
			return false;
		} finally{
			// Close
			AppPaths.closeQuietly(regStream);
			AppPaths.closeQuietly(fos);
		}
		return true;
	}
}
