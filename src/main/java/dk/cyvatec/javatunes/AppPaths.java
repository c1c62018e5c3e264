/*
 * Works out, when the class is first loaded, where the application and its data live and which
 * platform it runs on, and keeps the results in public static fields. The static block calls
 * initAppDir first and then turns the relative names of the data folder, its subfolders and its
 * files into absolute paths under appDir. It then sets the OS flags and the Java version. The
 * other methods are standalone helpers for path strings, sleeping, closing streams without raising
 * errors and logging heap use.
 */
package dk.cyvatec.javatunes;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.security.CodeSource;

import dk.cyvatec.util.Log;

public class AppPaths {

    /** System property file.separator */
    public final static String fileSeparator = System.getProperty("file.separator");

    /** Dir into which JavaTunes.jar is located */
    public static String appDir;
    /**
     * Full path of the launcher: JavaTunes.exe when launched through launch4j, otherwise
     * JavaTunes.jar in appDir.
     */
    public static String executablePath;
    public static String songsFile = "songs.xml";
    public static String statFile = "stat.txt";
    public static String settingsFile = "settings.txt";
    public static String lastFmCacheFile = "lastfm.cache.txt";
    public static String dataDir = "javatunes.data";
    public static String lastFmCacheDir = "lastfmcache2";
    public static String filtersDir = "filters";
    public static String deletedDir = "deleted";
    public static boolean isLinux;
    public static boolean isWindows;
    public static boolean isMac;
    public static boolean isLaunch4j;
    public static String javaVersion;
    public static boolean logEnabled;
    /** Set by LookAndFeelUtil when the Nimbus look and feel is active */
    public static boolean usingNimbus;
    /**
     * Default used when the version string below cannot be read or parsed.
     */
    public static int javaMajorVersion = 17;

    static {
        // Must run first, since every data path below is built by prefixing appDir.
        initAppDir();
        // Need to be set after app dir
        dataDir = appDir + dataDir + fileSeparator;

        // Subfolders and files hang off dataDir, for example appDir "/opt/jt/" gives songsFile
        // "/opt/jt/javatunes.data/songs.xml" and filtersDir "/opt/jt/javatunes.data/filters/".
        lastFmCacheDir = dataDir + lastFmCacheDir + fileSeparator;
        filtersDir = dataDir + filtersDir + fileSeparator;
        deletedDir = dataDir + deletedDir + fileSeparator;

        songsFile = dataDir + songsFile;
        statFile = dataDir + statFile;
        settingsFile = dataDir + settingsFile;
        lastFmCacheFile = dataDir + lastFmCacheFile;

        // Any exception here, including a failed parse of the version, is only logged, so fields
        // not yet set keep their defaults, for example javaMajorVersion stays 17.
        try {
            String os = System.getProperty("os.name").toLowerCase();

            // The first match wins and an OS matching none of the three leaves all flags false.
            if (os.indexOf("windows") > -1) {
                isWindows = true;
            }
            else {
                if (os.indexOf("mac os x") > -1) {
                    isMac = true;
                }
                else {
                    if (os.indexOf("linux") > -1) {
                        isLinux = true;
                    }
                }
            }
            Log.log("OS: " + os);

            javaVersion = System.getProperty("java.runtime.version");
            Log.log("JRE: " + javaVersion);
            javaMajorVersion = Integer.parseInt(javaVersion.charAt(0) + "" + javaVersion.charAt(2));

        } catch (Exception e) {
            Log.logStackTrace(e);
        }
    }

    /**
     * Picks the folder from the launch4j property if present, else from where this class was
     * loaded, and falls back to the working directory on any error.
     */
    private static void initAppDir() {
        String exeName = "JavaTunes.jar";

        try {
            String launch4jExeDir = System.getProperty("launch4j.exedir");

            if (launch4jExeDir != null) {
                appDir = launch4jExeDir;
                exeName = "JavaTunes.exe";
                isLaunch4j = true;
            }
            else {

                CodeSource codeSource = AppPaths.class.getProtectionDomain().getCodeSource();

                // Going through a URI turns the code source URL into a file path that File
                // accepts, decoding escaped characters such as %20.
                URI jarUri = new URI(codeSource.getLocation().toString());

                // The parent of the code source location, i.e. the folder holding the jar.
                appDir = new File(jarUri).getParentFile().getAbsolutePath();
            }

        } catch (Exception e) {
            Log.logStackTrace(e);
            appDir = System.getProperty("user.dir") + fileSeparator;

        }

        // Ensures exactly one trailing separator, so callers can append names directly.
        if (!appDir.endsWith(fileSeparator)) {
            appDir += fileSeparator;
        }

        executablePath = appDir + exeName;
        Log.log("ExecutablePath: " + executablePath);
    }

    /**
     * Cuts at the last dot anywhere in the string, for example "song.mp3" gives "song"; a string
     * without a dot is returned unchanged.
     */
    public static String stripExtension(String file) {
        int p = file.lastIndexOf(".");
        if (p > -1) {
            return file.substring(0, p);
        }
        else {
            return file;
        }
    }

    /**
     * Accepts both "/" and "\" whichever comes last, for example "C:\music\a.mp3" gives
     * "C:\music"; with no separator the input is returned as is.
     */
    public static String parentDirectory(String file) {
        int p = Math.max(file.lastIndexOf("/"), file.lastIndexOf("\\"));
        if (p > -1) {
            return file.substring(0, p);
        }
        else {
            return file;
        }
    }

    /**
     * An interruption ends the sleep early and is swallowed.
     */
    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            // empty
        }
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Every close error is ignored; a null argument is also tolerated because the resulting
     * NullPointerException is caught.
     */
    public static void closeQuietly(Reader reader) {
        try {
            reader.close();
        } catch (Exception e) {
            // empty
        }
    }

    public static void closeQuietly(InputStream inStream) {
        try {
            inStream.close();
        } catch (Exception e) {
            // empty
        }
    }

    public static void closeQuietly(OutputStream outStream) {
        try {
            outStream.close();
        } catch (Exception e) {
            // empty
        }
    }

    public static void closeQuietly(Writer writer) {
        try {
            writer.close();
        } catch (Exception e) {
            // empty
        }
    }

    /**
     * Used heap in MiB as a double, computed from bytes divided twice by 1024.
     */
    public static void logMemoryUsage() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        Log.log("Memory Used: " + used / 1024.0 / 1024.0);
    }
}
