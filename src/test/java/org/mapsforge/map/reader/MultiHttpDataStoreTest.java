/*
 * Writes the generated LAX map to a temp file and serves it from a TileServer on a free loopback
 * port. It then compares what MultiHttpDataStore and HttpMapFile fetch over HTTP with what MapFile
 * reads locally. The checks cover the info fields, the map id inside a raw tile, the header
 * request by id, and the ways and POIs of tiles at zooms 8, 12 and 16.
 */
package org.mapsforge.map.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.mapsforge.core.model.Tile;
import org.mapsforge.core.util.MercatorProjection;

import com.galtebex.host.MapFileGenerator;
import com.galtebex.host.TileServer;

/** The client side of the tile server protocol against the loopback stand-in (plain JVM). */
public class MultiHttpDataStoreTest {

	/** The 52-byte info, the map id a tile carries and the header fetched for it, tiles decoded as read from the file. */
	@Test
	public void infoDecodeAndMapIdOverHttp() throws Exception {
		File file = File.createTempFile("lax", ".map");
		file.deleteOnExit();
		MapFile map = new MapFile(MapFileGenerator.lax(1700000000000L).write(file));
		// Port 0 lets the server pick a free port, and the try block closes it even when an
		// assertion fails.
		try (TileServer server = new TileServer(0, file)) {
			MultiHttpDataStore store = new MultiHttpDataStore("127.0.0.1", server.getPort());
			assertTrue(store.downloadInfo());
			assertEquals(0, store.zoomLevelMin());
			assertEquals(21, store.zoomLevelMax());
			assertEquals(map.startZoomLevel(), store.startZoomLevel());
			assertEquals(map.startPosition(), store.startPosition());
			assertEquals(map.boundingBox(), store.boundingBox());

			HttpMapFile remote = new HttpMapFile("127.0.0.1", server.getPort());
			VectorTileBuffer raw = remote.downloadRawTile(tile(14));
			// A raw tile starts with the map id, an eight-byte long at offset 0.
			assertEquals(map.getUUID(), Deserializer.getLong(raw.data, 0));
			// Asking for a header under an id the server does not hold must fail before the
			// correct id succeeds.
			assertFalse("unknown map id", remote.downloadHeader(map.getUUID() + 1));
			assertTrue(remote.downloadHeader(map.getUUID()));
			assertEquals(map.getUUID(), remote.getUUID());

			// Zooms 8, 12 and 16; each local tile must hold ways so that two empty results cannot
			// match.
			for (int zoom = 8; zoom <= 16; zoom += 4) {
				Tile tile = tile(zoom);
				MapReadResult expected = map.readMapData(tile);
				MapReadResult result = store.readMapData(tile);
				assertTrue(!expected.ways.isEmpty());
				assertEquals(expected.ways, result.ways);
				assertEquals(expected.pointOfInterests, result.pointOfInterests);
			}
			assertEquals("the header fetched with the first tile is kept", 1700000000000L, store.getDataTimestamp(tile(14)));
			assertEquals(TileServerStatus.STATUS_UP, new TileServerStatus().getServerStatus());
		}
		map.close();
	}

	/** The tile at LAX. */
	private static Tile tile(int zoom) {
		byte z = (byte) zoom;
		return new Tile(MercatorProjection.longitudeToTileX(-118.40, z), MercatorProjection.latitudeToTileY(33.95, z), z, 256);
	}
}
