/*
 * Opens HTTP connections that share one timeout for both connecting and reading, then turns the
 * response stream into bytes, text or lines. open and post both go through connect, which applies
 * the timeout. The caller passes the returned stream to one of the read methods. readFile reads a
 * local file instead of a URL.
 */
package dk.cyvatec.javatunes.net;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Small HttpURLConnection helper. open and post throw FileNotFoundException for a 404 and
 * SocketTimeoutException for a timeout. The read methods close the stream they are given.
 */
public class HttpFetcher
{
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private int timeoutMillis;

    public HttpFetcher()
    {
        // The default of 10 seconds becomes 10000 ms.
        this(10);
    }

    public HttpFetcher(int timeoutSeconds)
    {
        // Stored in milliseconds, so 30 gives 30000; 0 gives 0, which HttpURLConnection treats as
        // no timeout.
        timeoutMillis = timeoutSeconds * 1000;
    }

    private HttpURLConnection connect(String url) throws IOException
    {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(timeoutMillis);
        con.setReadTimeout(timeoutMillis);
        return con;
    }

    public InputStream open(String url) throws IOException
    {
        return connect(url).getInputStream();
    }

    public InputStream post(String url, String body) throws IOException
    {
        HttpURLConnection con = connect(url);
        // Set before getOutputStream, which on an http URL turns the request into a POST.
        con.setDoOutput(true);
        OutputStream out = con.getOutputStream();
        // The body is sent as UTF-8, and the response is asked for only after the output stream is
        // closed.
        out.write(body.getBytes("UTF-8"));
        out.close();
        return con.getInputStream();
    }

    public byte[] readBytes(InputStream in) throws IOException
    {
        try
        {
            return in.readAllBytes();
        } finally
        {
            in.close();
        }
    }

    public String readText(InputStream in, String charset) throws IOException
    {
        // Decodes the whole body in one go, so a multi-byte character is never split across reads.
        return new String(readBytes(in), charset);
    }

    public String[] readLines(InputStream in, String charset) throws IOException
    {
        ArrayList<String> lines = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset)))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                lines.add(line);
            }
        }
        // An empty stream gives an empty array, not null.
        return lines.toArray(new String[0]);
    }

    /** The file's bytes, or null when it cannot be read. */
    public byte[] readFile(File file)
    {
        try
        {
            return Files.readAllBytes(file.toPath());
        } catch (IOException ex)
        {
            // Any IOException, including a missing file, gives null.
            return null;
        }
    }
}
