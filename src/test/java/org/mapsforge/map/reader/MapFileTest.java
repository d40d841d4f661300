/*
 * Checks the map reader against a map built by MapFileGenerator.lax and written to a temp file. It
 * covers header fields, the raw header a client decodes, and which objects a tile yields by zoom,
 * position and language. It also decodes hand-built vector tiles and variable-byte numbers.
 * defaultNames resets the static preferred language after each test, because tileDecode changes it
 * and later tests would read it.
 */
package org.mapsforge.map.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Tag;
import org.mapsforge.core.model.Tile;
import org.mapsforge.core.util.LatLongUtils;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.datastore.PointOfInterest;
import org.mapsforge.map.datastore.Way;
import org.mapsforge.map.reader.header.MapFileInfo;

import com.galtebex.host.MapFileGenerator;
import com.galtebex.host.MapFileGenerator.Out;

/** The reader's rules on maps written from the format specification (plain JVM). */
public class MapFileTest {

	/**
	 * A fresh temp file per call; headerDecodeAndMapId relies on a different date giving a
	 * different map id.
	 */
	private static MapFile lax(long date) throws Exception {
		File file = File.createTempFile("lax", ".map");
		file.deleteOnExit();
		return new MapFile(MapFileGenerator.lax(date).write(file));
	}

	private static Tile tile(double lat, double lon, int zoom) {
		byte z = (byte) zoom;
		return new Tile(MercatorProjection.longitudeToTileX(lon, z), MercatorProjection.latitudeToTileY(lat, z), z, 256);
	}

	@After
	public void defaultNames() {
		MapFile.preferredLang = null;
	}

	/** The header read from the file and the same header decoded from the bytes a server sends; the map id. */
	@Test
	public void headerDecodeAndMapId() throws Exception {
		MapFile map = lax(1700000000000L);
		MapFileInfo info = map.getMapFileInfo();
		assertEquals(33.915, info.boundingBox.minLatitude, 1e-6);
		assertEquals(-118.110, info.boundingBox.maxLongitude, 1e-6);
		assertEquals(0, info.zoomLevelMin);
		assertEquals(21, info.zoomLevelMax);
		assertEquals(3, info.numberOfSubFiles);
		assertNear(new LatLong(33.9425, -118.4081), map.startPosition());
		assertEquals(Byte.valueOf((byte) 14), map.startZoomLevel());
		assertEquals(new Tag("aeroway=aerodrome"), info.wayTags[0]);

		MapFile client = new MapFile();
		// A fresh MapFile rebuilds the info from the raw header bytes alone, as a client would
		// from the server.
		assertTrue(client.decodeRawHeader(map.getRawMapHeader()));
		assertEquals(info.boundingBox, client.getMapFileInfo().boundingBox);
		assertEquals(Arrays.asList(info.poiTags), Arrays.asList(client.getMapFileInfo().poiTags));
		assertEquals(info.fileSize, client.getMapFileInfo().fileSize);
		assertEquals(map.getUUID(), client.getUUID());
		assertTrue(map.getUUID() > 0);
		assertNotEquals("a newer map has another id", map.getUUID(), lax(1700000001000L).getUUID());

		// Changing the first byte of a copy must make decoding return false, and it leaves the
		// original header untouched.
		byte[] bad = map.getRawMapHeader().data.clone();
		bad[0] = 'X';
		assertFalse(new MapFile().decodeRawHeader(new VectorTileBuffer(bad, bad.length)));
		map.close();
	}

	/** Objects show from their zoom level on, POIs only in the tile they lie in, names in the preferred language; a client decodes the server's vector tile alike. */
	@Test
	public void tileDecode() throws Exception {
		MapFile map = lax(1700000000000L);
		MapFile client = new MapFile();
		client.decodeRawHeader(map.getRawMapHeader());
		LatLong theme = new LatLong(33.9437, -118.4026);

		Tile z15 = tile(theme.latitude, theme.longitude, 15);
		MapReadResult result = map.readMapData(z15);
		PointOfInterest poi = null;
		for (PointOfInterest p : result.pointOfInterests) {
			if (p.tags.contains(new Tag("name", "Theme Building"))) {
				poi = p;
			}
		}
		assertEquals(Arrays.asList(new Tag("tourism=attraction"), new Tag("name", "Theme Building")), poi.tags);
		assertNear(theme, poi.position);
		Way worldWay = null;
		for (Way way : result.ways) {
			if (way.tags.contains(new Tag("name", "World Way"))) {
				worldWay = way;
			}
		}
		assertNear(new LatLong(33.9455, -118.4110), worldWay.latLongs[0][0]);
		assertNear(new LatLong(33.9415, -118.4000), worldWay.latLongs[0][2]);
		MapReadResult decoded = client.decodeVectorTile(z15, map.readVectorTile(z15));
		assertEquals(result.ways, decoded.ways);
		assertEquals(result.pointOfInterests, decoded.pointOfInterests);

		// Absent at zoom 14 but present at zoom 15, so the building's level lies above 14.
		assertFalse("below its zoom level", names(map.readMapData(tile(theme.latitude, theme.longitude, 14))).contains("Theme Building"));
		// The tile one step east at the same zoom must not carry a POI that lies in z15.
		Tile neighbour = new Tile(z15.tileX + 1, z15.tileY, (byte) 15, 256);
		assertFalse("outside the tile", names(map.readMapData(neighbour)).contains("Theme Building"));

		MapFile.preferredLang = "fr";
		assertTrue(names(map.readMapData(z15)).contains("Aéroport international de Los Angeles"));
		MapFile.preferredLang = "zh";
		assertTrue(names(map.readMapData(tile(34.0522, -118.2437, 12))).contains("洛杉矶"));

		// The first 20 bytes of a valid tile are not a whole tile, so decoding returns null.
		byte[] cut = Arrays.copyOf(map.readVectorTile(z15).data, 20);
		assertNull("a cut vector tile", client.decodeVectorTile(z15, new VectorTileBuffer(cut, cut.length)));
		map.close();
	}

	/** A block as the specification allows beyond what the generator writes: sub-tile bitmap, double delta, label position, water. */
	@Test
	public void blockDecode() throws Exception {
		MapFile map = lax(1700000000000L);
		Tile t = tile(33.95, -118.40, 16);
		// Bit of this zoom-16 tile in the 16-bit sub-tile bitmap of its zoom-14 block, counted
		// from the top bit by row (tileY & 3) and column (tileX & 3). For example, row 1 and
		// column 2 give 0x8000 >>> 6 = 0x0200.
		int bit = 0x8000 >>> ((t.tileY & 3) * 4 + (t.tileX & 3));
		// The zoom-14 block's north-west corner in microdegrees, to which the stored node offsets
		// are added.
		int north = LatLongUtils.degreesToMicrodegrees(MercatorProjection.tileYToLatitude(t.tileY >> 2, (byte) 14));
		int west = LatLongUtils.degreesToMicrodegrees(MercatorProjection.tileXToLongitude(t.tileX >> 2, (byte) 14));

		Out block = new Out();
		block.unsigned(0); // zoom 12: no POIs, 2 ways
		block.unsigned(2);
		// One POI and way count pair for each zoom from 12 to 21, ten pairs in all; only zoom 12
		// has ways.
		for (int zoom = 13; zoom <= 21; zoom++) {
			block.unsigned(0);
			block.unsigned(0);
		}
		block.unsigned(0); // first way offset: no POIs
		Out skipped = new Out();
		// The first way's bitmap has every bit except this tile's, so the reader must skip it,
		// using its size prefix.
		skipped.d.writeShort(~bit & 0xffff);
		skipped.write(new byte[] { 0x50, 0 });
		block.unsigned(skipped.size());
		block.write(skipped.toByteArray());
		Out way = new Out();
		way.d.writeShort(bit);
		way.write(0x51); // layer 0, 1 tag
		way.unsigned(0);
		way.write(0x80 | 0x10 | 0x04); // name, label position, double delta
		way.string("Dd");
		// Label offset from the first node: -1000 + 10 = -990 and 2000 - 20 = 1980, as checked
		// below.
		way.signed(10);
		way.signed(-20);
		way.unsigned(1); // coordinate blocks
		way.unsigned(4); // nodes
		// The first node is an offset from the block corner. Each following pair adds to the
		// running difference, which is then added to the previous node.
		way.signed(-1000);
		way.signed(2000);
		int[][] stored = { { 100, 0 }, { 0, 100 }, { -300, -64 } };
		for (int[] pair : stored) {
			way.signed(pair[0]);
			way.signed(pair[1]);
		}
		block.unsigned(way.size());
		block.write(way.toByteArray());

		// Frame as built here: the map's id, an int 1, a water byte of 1, the block length and the
		// block.
		Out tile = new Out();
		tile.d.writeLong(map.getUUID());
		tile.d.writeInt(1);
		tile.write(1); // all water
		tile.d.writeInt(block.size());
		tile.write(block.toByteArray());
		MapReadResult result = map.decodeVectorTile(t, new VectorTileBuffer(tile.toByteArray(), tile.size()));

		assertTrue(result.isWater);
		assertEquals(1, result.ways.size());
		Way w = result.ways.get(0);
		assertEquals(Arrays.asList(map.getMapFileInfo().wayTags[0], new Tag("name", "Dd")), w.tags);
		// differences 100,0 then 100,100 then -200,36
		int[][] nodes = { { -1000, 2000 }, { -900, 2000 }, { -800, 2100 }, { -1000, 2136 } };
		for (int i = 0; i < nodes.length; i++) {
			assertEquals(latLong(north + nodes[i][0], west + nodes[i][1]), w.latLongs[0][i]);
		}
		assertEquals(latLong(north - 990, west + 1980), w.labelPosition);
		map.close();
	}

	/** Variable-byte numbers as the specification gives them. */
	@Test
	public void variableByteNumbers() {
		// The unsigned bytes 0xAC, 0x02 give 0x2C + (2 << 7) = 300. In a signed number, bit 0x40
		// of the last byte is the sign: 0x05 is 5, 0x45 is -5, 0x3F is 63, 0xC0 0x00 is 64, and
		// 0xE4 0x40 is -(0x64) = -100.
		byte[] bytes = { (byte) 0xAC, 0x02, 0x05, 0x45, 0x3F, (byte) 0xC0, 0x00, (byte) 0xE4, 0x40 };
		ReadBuffer in = new ReadBuffer(bytes, 0, bytes.length);
		assertTrue(in.readFromFile(bytes.length));
		assertEquals(300, in.readUnsignedInt());
		assertEquals(5, in.readSignedInt());
		assertEquals(-5, in.readSignedInt());
		assertEquals(63, in.readSignedInt());
		assertEquals(64, in.readSignedInt());
		assertEquals(-100, in.readSignedInt());
		assertFalse("more than the source holds", new ReadBuffer(bytes, 2, 3).readFromFile(4));
	}

	/**
	 * Tolerates two microdegrees in each axis.
	 */
	private static void assertNear(LatLong expected, LatLong actual) {
		assertEquals(expected.latitude, actual.latitude, 2e-6);
		assertEquals(expected.longitude, actual.longitude, 2e-6);
	}

	private static LatLong latLong(int latitude, int longitude) {
		return new LatLong(LatLongUtils.microdegreesToDegrees(latitude), LatLongUtils.microdegreesToDegrees(longitude));
	}

	/**
	 * Joins the tag lists of all POIs and ways so a name can be searched with contains, whatever
	 * the kind of object.
	 */
	private static String names(MapReadResult result) {
		StringBuilder names = new StringBuilder();
		for (PointOfInterest poi : result.pointOfInterests) {
			names.append(poi.tags).append(';');
		}
		for (Way way : result.ways) {
			names.append(way.tags).append(';');
		}
		return names.toString();
	}
}
