/*
 * Stand-in for the aircraft's street-map tile server, on loopback only. It serves map files
 * through the project's own MultiVectorMapDataStore and MapFile, answering what the app's
 * VectorMapDownloader asks for (plain bodies with a Content-Length):
 *   /ping       200 with an empty body
 *   /info       the 52-byte info of all maps (MultiVectorMapDataStore.getInfo)
 *   /Z/X/Y.v    the vector tile of the map covering the tile; when none does, only the map id -1
 *               (never 404: the app counts a failed tile as the server being down)
 *   /Z/X/Y.h    the raw header of the first map covering the tile, 404 if none
 *   /uuid=N     the raw header of map N, 404 if unknown
 * Without map files it serves the map of MapFileGenerator.lax(). close() takes it down; a new one
 * on the same port brings it up again. The app finds it through SystemUtilities'
 * getStreetMapsServerIpAddress/Port: 127.0.0.1:8889 unless asxiconfig.xml's street_maps says
 * otherwise.
 * Manual run: java com.galtebex.host.TileServer [port [map files]]
 */
package com.galtebex.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mapsforge.core.model.Tile;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.reader.MultiVectorMapDataStore;
import org.mapsforge.map.reader.VectorTileBuffer;

public class TileServer implements AutoCloseable {
	public static final int DEFAULT_PORT = 8889;

	private static final Pattern TILE = Pattern.compile("/(\\d+)/(\\d+)/(\\d+)\\.([vh])");
	private static final VectorTileBuffer NO_MAP = new VectorTileBuffer(
			new byte[] { -1, -1, -1, -1, -1, -1, -1, -1 }, 8);

	private final MultiVectorMapDataStore m_Maps = new MultiVectorMapDataStore();
	private final HttpServer m_Server;

	/**
	 * Starts serving on 127.0.0.1.
	 * @param port 0 picks a free port
	 */
	public TileServer(int port, File... maps) throws IOException {
		if (maps.length == 0) {
			File lax = File.createTempFile("lax", ".map");
			lax.deleteOnExit();
			maps = new File[] { MapFileGenerator.lax(System.currentTimeMillis()).write(lax) };
		}
		for (File map : maps) {
			m_Maps.addMapFile(new MapFile(map));
		}
		m_Server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_Server.createContext("/", this::handle);
		m_Server.start();
	}

	public int getPort() {
		return m_Server.getAddress().getPort();
	}

	@Override
	public void close() {
		m_Server.stop(0);
		m_Maps.close();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		VectorTileBuffer body = null;
		try {
			Matcher tile = TILE.matcher(path);
			if (path.equals("/ping")) {
				body = new VectorTileBuffer(new byte[0], 0);
			} else if (path.equals("/info")) {
				body = m_Maps.getInfo();
			} else if (path.startsWith("/uuid=")) {
				body = m_Maps.getRawMapHeader(Long.parseLong(path.substring(6)));
			} else if (tile.matches()) {
				Tile t = new Tile(Integer.parseInt(tile.group(2)), Integer.parseInt(tile.group(3)),
						Byte.parseByte(tile.group(1)), 256);
				if (tile.group(4).equals("v")) {
					body = m_Maps.readVectorTile(t);
					if (body == null) {
						body = NO_MAP;
					}
				} else {
					body = m_Maps.getRawMapHeader(t);
				}
			}
		} catch (RuntimeException e) {
			body = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			// -1: no body, sent as Content-Length 0
			exchange.sendResponseHeaders(200, body.byteCount == 0 ? -1 : body.byteCount);
			exchange.getResponseBody().write(body.data, 0, body.byteCount);
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File[] maps = Arrays.stream(args).skip(1).map(File::new).toArray(File[]::new);
		TileServer server = new TileServer(port, maps);
		System.out.println("TileServer on 127.0.0.1:" + server.getPort());
	}
}
