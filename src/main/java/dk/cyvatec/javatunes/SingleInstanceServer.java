/*
 * Keeps a single running copy of the program by listening on a fixed loopback port. bind() must
 * succeed before start(), because run() accepts on the socket that bind() opens. Another launch
 * whose bind() fails uses sendArguments() to pass its file to the running copy. The running copy
 * then queues that file through ProgressListener.
 */
package dk.cyvatec.javatunes;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import dk.cyvatec.javatunes.dialogs.ProgressListener;
import dk.cyvatec.javatunes.net.HttpFetcher;
import dk.cyvatec.util.Log;

public class SingleInstanceServer extends Thread {
	ServerSocket serverSocket = null;

	public void sendArguments(String args[]) {
		try (Socket s = new Socket("127.0.0.1", 29877)) {
			OutputStream out = s.getOutputStream();
			if (args.length > 0) {
				int startPos = 0;
				String qarg = "";
				// A leading "-queue" flag is kept as a prefix and the next argument is taken as
				// the file.
				if (args[startPos].equals("-queue")) {
					qarg = "-queue ";
					startPos++;
				}
				// Only one file argument is sent, so any later arguments are dropped.
				out.write((qarg + args[startPos]).getBytes(Settings.utf8Charset));
			}
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.log("ex: " + e);
		}
	}

	public boolean bind() {
		try {
			serverSocket = new ServerSocket(29877, 50, InetAddress.getByName("127.0.0.1"));
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public void run() {
		while (true) {
			try (Socket s = serverSocket.accept()) {
				InputStream is = s.getInputStream();
				HttpFetcher http = new HttpFetcher();
				String[] lines = http.readLines(is, Settings.utf8Charset);
				if (lines.length > 0) {
					String fileName = lines[0].trim();
					boolean toQueue = false;
					if (fileName.startsWith("-queue")) {
						toQueue = true;
						// Index 7 skips "-queue" plus the space that sendArguments adds, so
						// "-queue a.mp3" becomes "a.mp3".
						fileName = fileName.substring(7);
					}
					Log.log("line: " + fileName);
					ProgressListener pl = ProgressListener.getInstance();
					pl.queueFile(fileName, toQueue);
				}
				AppPaths.closeQuietly(is);
			} catch (Exception ex) {
				Log.log("Ex: " + ex);
			}
		}
	}
}
