/*
 * Builds HTTP request URLs against one fixed host and port and fetches vector tiles, tile headers,
 * server info and a ping reply. Tiles use paths ending in .v, and headers use .h or a uuid= path.
 * Each public method builds its URL and passes it to download or ping. download opens a connection
 * with timeouts, gunzips the stream when needed, reads exactly the expected byte count and records
 * success or failure in TileServerStatus. Failures come back as null or false rather than as
 * thrown exceptions, and no field changes after construction.
 */
package org.mapsforge.map.reader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.mapsforge.core.model.Tile;
import org.mapsforge.core.util.IOUtils;

/**
 * Downloads vector tiles, tile headers and server info via HTTP.
 */
public class VectorMapDownloader {

    /**
     * Timeouts are in milliseconds, as URLConnection expects, and every request gets both through
     * getURLConnection.
     */
    private static final int TIMEOUT_CONNECT = 5000;
    private static final int TIMEOUT_READ = 10000;
    private static final int READ_BUFFER_SIZE = 8192;
    @SuppressWarnings("unused")
    private static final Logger LOGGER = Logger.getLogger(VectorMapDownloader.class.getName());
    private final String protocol;
    private final String baseUrl;
    private final String httpHost;
    private final int httpPort;

    public VectorMapDownloader(String host, int port) {
        this.protocol = "http";
        this.baseUrl = "/";
        httpHost = host;
        httpPort = port;
    }

    private static URLConnection getURLConnection(URL url) throws IOException {
        URLConnection urlConnection = url.openConnection();
        urlConnection.setConnectTimeout(TIMEOUT_CONNECT);
        urlConnection.setReadTimeout(TIMEOUT_READ);
        return urlConnection;
    }

    /**
     * Wraps the stream in a GZIPInputStream only for a Content-Encoding of gz or gzip, so download
     * always reads decompressed bytes; other encodings pass through untouched.
     */
    private static InputStream getInputStream(URLConnection urlConnection) throws IOException {
        String contentEncoding = urlConnection.getContentEncoding();
        if ("gz".equals(contentEncoding) || "gzip".equals(contentEncoding)) {
            return new GZIPInputStream(urlConnection.getInputStream());
        }
        return urlConnection.getInputStream();
    }

    /**
     * For zoom 14, x 8800, y 5370 this yields the path /14/8800/5370.v; getHeaderUrl(Tile) builds
     * the same path ending in .h.
     */
    private URL getTileUrl(Tile tile) throws MalformedURLException {
        StringBuilder urlString = new StringBuilder();

        urlString.append(baseUrl);
        urlString.append(tile.zoomLevel);
        urlString.append("/");
        urlString.append(tile.tileX);
        urlString.append("/");
        urlString.append(tile.tileY);
        urlString.append(".v");
        return new URL(protocol, httpHost, httpPort, urlString.toString());
    }

    private URL getHeaderUrl(Tile tile) throws MalformedURLException {
        StringBuilder urlString = new StringBuilder();
        urlString.append(baseUrl);
        urlString.append(tile.zoomLevel);
        urlString.append("/");
        urlString.append(tile.tileX);
        urlString.append("/");
        urlString.append(tile.tileY);
        urlString.append(".h");
        return new URL(protocol, httpHost, httpPort, urlString.toString());
    }

    /**
     * Looks a header up by uuid instead of by tile, e.g. uuid 42 gives the path /uuid=42.
     */
    private URL getHeaderUrl(long uuid) throws MalformedURLException {
        StringBuilder urlString = new StringBuilder();
        urlString.append(baseUrl);
        urlString.append("uuid=");
        urlString.append(uuid);
        return new URL(protocol, httpHost, httpPort, urlString.toString());
    }

    private URL getInfoUrl() throws MalformedURLException {
        StringBuilder urlString = new StringBuilder();

        urlString.append(baseUrl);
        urlString.append("info");

        return new URL(protocol, httpHost, httpPort, urlString.toString());
    }

    public VectorTileBuffer downloadInfo() throws IOException {
        return download(getInfoUrl());
    }

    private URL getPingUrl() throws MalformedURLException {
        StringBuilder urlString = new StringBuilder();
        urlString.append(baseUrl);
        urlString.append("ping");
        return new URL(protocol, httpHost, httpPort, urlString.toString());
    }

    public boolean pingServer() throws IOException {
        return ping(getPingUrl());
    }

    public VectorTileBuffer downloadRawHeader(Tile tile) throws IOException {
        return download(getHeaderUrl(tile));
    }

    public VectorTileBuffer downloadRawHeader(long uuid) throws IOException {
        return download(getHeaderUrl(uuid));
    }

    public VectorTileBuffer downloadRawTile(Tile tile) throws IOException {
        // Timer slot 0 brackets the transfer whether it succeeds or not, since download returns
        // null instead of throwing.
        MultiHttpDataStore.perfTimer.start(0);
        VectorTileBuffer buffer = download(getTileUrl(tile));
        MultiHttpDataStore.perfTimer.stop(0);
        return buffer;
    }

    /**
     * Returns null on a non-positive Content-Length, a short read or any exception, and sets
     * status 1 in each of these cases; only a complete read sets status 0. Callers must check for
     * null.
     */
    private VectorTileBuffer download(URL url) throws IOException {
        InputStream inputStream = null;
        try {
            URLConnection urlConnection = getURLConnection(url);
            inputStream = getInputStream(urlConnection);
            int contentLength = urlConnection.getContentLength();
            // Content-Length is the size on the wire; -1 (unknown) and 0 are both treated as
            // failure before anything is read.
            if (contentLength <= 0) {
                IOUtils.closeQuietly(inputStream);
                // 1: server unreachable
                TileServerStatus.setServerStatus(1);
                return null;
            }
            int unzipContentLength;
            try {
                // the uncompressed size, if the server sends one
                String unzip = urlConnection.getHeaderField("Orig-Length");
                if (unzip != null)
                    unzipContentLength = Integer.parseInt(unzip);
                else
                    unzipContentLength = contentLength;
                ByteArrayOutputStream currentBlock = new ByteArrayOutputStream();
                byte[] readBuffer = new byte[READ_BUFFER_SIZE];
                // Counts down the bytes still expected; because the stream may be gunzipped, the
                // loop has to match the uncompressed Orig-Length, not the wire size.
                int bufferPosition = unzipContentLength;
                int readTotal = 0;
                while (bufferPosition > 0) {
                    // Each read asks for the smaller of the remaining count and 8192: with 20000
                    // expected it requests 8192, 8192, then 3616, so nothing past the expected
                    // length is consumed.
                    int read = inputStream.read(readBuffer, 0, Math.min(bufferPosition, readBuffer.length));
                    if (read != -1) {
                        currentBlock.write(readBuffer, 0, read);
                        bufferPosition -= read;
                        readTotal += read;
                    } else
                        break;
                }
                // A stream that ends early leaves readTotal short and falls through to the failure
                // path.
                if (readTotal == unzipContentLength) {
                    // the tile was successfully downloaded: the server is reachable (0)
                    TileServerStatus.setServerStatus(0);
                    return new VectorTileBuffer(currentBlock.toByteArray(), unzipContentLength);
                }
            } catch (Exception e) {
                // ignored, reported as unreachable below
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        } catch (Exception e) {
            // ignored, reported as unreachable below
        }
        // Reached after a short read or any caught exception, including a non-numeric Orig-Length
        // header.
        TileServerStatus.setServerStatus(1);
        return null;
    }

    /**
     * Asking for Content-Length sends the request and fetches the headers, then the connection is
     * closed without reading the body; a length of -1 (unknown) counts as unreachable, just like
     * an exception.
     */
    private boolean ping(URL url) throws IOException {
        try {
            URLConnection urlConnection = getURLConnection(url);
            int contentLength = urlConnection.getContentLength();
            if (urlConnection instanceof HttpURLConnection) {
                ((HttpURLConnection) urlConnection).disconnect();
            }
            return contentLength >= 0;
        } catch (Exception e) {
            // any failure means the server is not reachable
        }
        return false;
    }

}
