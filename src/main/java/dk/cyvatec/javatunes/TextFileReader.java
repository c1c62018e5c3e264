/*
 * Wraps a BufferedReader over a file in a given encoding. It keeps the file's byte length from
 * open time and a running count of characters read, so callers can gauge progress.
 */
package dk.cyvatec.javatunes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class TextFileReader {
  BufferedReader reader;
  int totalLength, charsRead;

  public boolean openFile (File f, String encoding) {
    try {
      if (!f.exists()) return false;

      totalLength = (int)f.length();
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), encoding));
    } catch (Exception ex) {
      // An unsupported encoding or unreadable file gives false instead of an exception.
      return false;
    }
    return true;
  }

  public void closeReader () {
	  try {
      reader.close();
	  } catch (Exception e) {
		}
  }

  public boolean openPath (String path, String encoding) {
    return openFile(new File(path), encoding);
  }

  public final String readLine () throws IOException {
    String line = reader.readLine();
    // Line terminators are not counted, since readLine strips them.
    if (line != null) charsRead += line.length();
    return line;
  }

}
