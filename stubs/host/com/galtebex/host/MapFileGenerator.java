/*
 * Map data for the street-map tile server stand-in (TileServer) and for tests: no registry serves
 * mapsforge map files, so this writes small ones, following the published specification of the
 * mapsforge binary map file format (version 4: names may carry other languages as
 * "default\rfr\bname fr\rzh\bname zh"). Three zoom intervals (base 5: zoom 0-7, base 10: 8-11,
 * base 14: 12-21), a tile index without water tiles, and per tile the zoom table, POIs and ways.
 * Elements are not clipped: each is stored whole in every base tile its bounds touch, with a
 * sub-tile bitmap of all 16 bits and single-delta coordinates. lax() is a few streets, freeways,
 * runways and areas around Los Angeles International Airport and downtown Los Angeles, at
 * approximate real coordinates.
 */
package com.galtebex.host;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.util.LatLongUtils;
import org.mapsforge.core.util.MercatorProjection;

public class MapFileGenerator {
	/** Zoom intervals: base zoom level, minimum and maximum zoom level. */
	private static final int[][] INTERVALS = { { 5, 0, 7 }, { 10, 8, 11 }, { 14, 12, 21 } };

	private final double m_MinLat, m_MinLon, m_MaxLat, m_MaxLon;
	private final long m_Date;
	private double m_StartLat, m_StartLon;
	private int m_StartZoom = -1;
	private final List<String> m_PoiTags = new ArrayList<>();
	private final List<String> m_WayTags = new ArrayList<>();
	private final List<Element> m_Elements = new ArrayList<>();

	/** A POI (one node) or a way; coordinates in microdegrees. */
	private static class Element {
		boolean way;
		int zoom;
		String name;
		int[] tagIds;
		int[] lat, lon;
	}

	/**
	 * @param date the map date (milliseconds); it is part of the header and so of the map id
	 */
	public MapFileGenerator(double minLat, double minLon, double maxLat, double maxLon, long date) {
		m_MinLat = minLat;
		m_MinLon = minLon;
		m_MaxLat = maxLat;
		m_MaxLon = maxLon;
		m_Date = date;
	}

	public MapFileGenerator start(double lat, double lon, int zoom) {
		m_StartLat = lat;
		m_StartLon = lon;
		m_StartZoom = zoom;
		return this;
	}

	/** A POI shown from the given zoom level on; name may be null; tags like "amenity=cafe". */
	public MapFileGenerator poi(int zoom, double lat, double lon, String name, String... tags) {
		return add(false, zoom, name, new double[] { lat, lon }, tags);
	}

	/** A way through lat,lon pairs, shown from the given zoom level on; closed when its ends meet. */
	public MapFileGenerator way(int zoom, String name, double[] latLons, String... tags) {
		return add(true, zoom, name, latLons, tags);
	}

	private MapFileGenerator add(boolean way, int zoom, String name, double[] latLons, String[] tags) {
		Element e = new Element();
		e.way = way;
		e.zoom = zoom;
		e.name = name;
		e.tagIds = new int[tags.length];
		List<String> table = way ? m_WayTags : m_PoiTags;
		for (int i = 0; i < tags.length; i++) {
			if (!table.contains(tags[i])) {
				table.add(tags[i]);
			}
			e.tagIds[i] = table.indexOf(tags[i]);
		}
		e.lat = new int[latLons.length / 2];
		e.lon = new int[latLons.length / 2];
		for (int i = 0; i < e.lat.length; i++) {
			e.lat[i] = LatLongUtils.degreesToMicrodegrees(latLons[2 * i]);
			e.lon[i] = LatLongUtils.degreesToMicrodegrees(latLons[2 * i + 1]);
		}
		m_Elements.add(e);
		return this;
	}

	public File write(File file) throws IOException {
		Files.write(file.toPath(), toBytes());
		return file;
	}

	/** @return the whole map file */
	public byte[] toBytes() throws IOException {
		List<byte[]> subFiles = new ArrayList<>();
		long subFilesSize = 0;
		for (int[] interval : INTERVALS) {
			byte[] subFile = subFile(interval[0], interval[1], interval[2]);
			subFiles.add(subFile);
			subFilesSize += subFile.length;
		}
		// the header size does not depend on the positions it holds
		int headerSize = header(0, subFiles).length;
		byte[] header = header(headerSize + subFilesSize, subFiles);
		Out file = new Out();
		file.write(header);
		for (byte[] subFile : subFiles) {
			file.write(subFile);
		}
		return file.toByteArray();
	}

	private byte[] header(long fileSize, List<byte[]> subFiles) throws IOException {
		Out h = new Out();
		h.d.writeInt(4);
		h.d.writeLong(fileSize);
		h.d.writeLong(m_Date);
		h.d.writeInt(LatLongUtils.degreesToMicrodegrees(m_MinLat));
		h.d.writeInt(LatLongUtils.degreesToMicrodegrees(m_MinLon));
		h.d.writeInt(LatLongUtils.degreesToMicrodegrees(m_MaxLat));
		h.d.writeInt(LatLongUtils.degreesToMicrodegrees(m_MaxLon));
		h.d.writeShort(256);
		h.string("Mercator");
		// flags: start position, start zoom level, created by
		h.write(m_StartZoom >= 0 ? 0x40 | 0x20 | 0x04 : 0x04);
		if (m_StartZoom >= 0) {
			h.d.writeInt(LatLongUtils.degreesToMicrodegrees(m_StartLat));
			h.d.writeInt(LatLongUtils.degreesToMicrodegrees(m_StartLon));
			h.write(m_StartZoom);
		}
		h.string("MapFileGenerator");
		for (List<String> table : List.of(m_PoiTags, m_WayTags)) {
			h.d.writeShort(table.size());
			for (String tag : table) {
				h.string(tag);
			}
		}
		h.write(INTERVALS.length);
		long position = 24 + h.size() + 19 * INTERVALS.length;
		for (int i = 0; i < INTERVALS.length; i++) {
			h.write(INTERVALS[i][0]);
			h.write(INTERVALS[i][1]);
			h.write(INTERVALS[i][2]);
			h.d.writeLong(position);
			h.d.writeLong(subFiles.get(i).length);
			position += subFiles.get(i).length;
		}
		Out header = new Out();
		header.write("mapsforge binary OSM".getBytes(StandardCharsets.US_ASCII));
		header.d.writeInt(h.size());
		header.write(h.toByteArray());
		return header.toByteArray();
	}

	/** The tile index and the tiles of one zoom interval, rows top to bottom, columns left to right. */
	private byte[] subFile(int base, int minZoom, int maxZoom) throws IOException {
		int left = MercatorProjection.longitudeToTileX(m_MinLon, (byte) base);
		int right = MercatorProjection.longitudeToTileX(m_MaxLon, (byte) base);
		int top = MercatorProjection.latitudeToTileY(m_MaxLat, (byte) base);
		int bottom = MercatorProjection.latitudeToTileY(m_MinLat, (byte) base);
		int tiles = (right - left + 1) * (bottom - top + 1);
		Out index = new Out();
		Out data = new Out();
		for (int y = top; y <= bottom; y++) {
			for (int x = left; x <= right; x++) {
				long offset = 5L * tiles + data.size();
				index.write((int) (offset >>> 32));
				index.d.writeInt((int) offset);
				data.write(tile(base, minZoom, maxZoom, x, y));
			}
		}
		index.write(data.toByteArray());
		return index.toByteArray();
	}

	private byte[] tile(int base, int minZoom, int maxZoom, int x, int y) throws IOException {
		int north = LatLongUtils.degreesToMicrodegrees(MercatorProjection.tileYToLatitude(y, (byte) base));
		int south = LatLongUtils.degreesToMicrodegrees(MercatorProjection.tileYToLatitude(y + 1, (byte) base));
		int west = LatLongUtils.degreesToMicrodegrees(MercatorProjection.tileXToLongitude(x, (byte) base));
		int east = LatLongUtils.degreesToMicrodegrees(MercatorProjection.tileXToLongitude(x + 1, (byte) base));
		int rows = maxZoom - minZoom + 1;
		int[][] counts = new int[rows][2];
		Out pois = new Out();
		Out ways = new Out();
		// elements in the order of the zoom level they first appear at
		for (int row = 0; row < rows; row++) {
			for (Element e : m_Elements) {
				if (Math.max(e.zoom, minZoom) - minZoom != row || !touches(e, north, south, west, east)) {
					continue;
				}
				counts[row][e.way ? 1 : 0]++;
				if (e.way) {
					ways.write(way(e, north, west));
				} else {
					pois.signed(e.lat[0] - north);
					pois.signed(e.lon[0] - west);
					special(pois, e);
				}
			}
		}
		Out tile = new Out();
		for (int[] count : counts) {
			tile.unsigned(count[0]);
			tile.unsigned(count[1]);
		}
		tile.unsigned(pois.size());
		tile.write(pois.toByteArray());
		tile.write(ways.toByteArray());
		return tile.toByteArray();
	}

	private static boolean touches(Element e, int north, int south, int west, int east) {
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
		for (int i = 0; i < e.lat.length; i++) {
			minLat = Math.min(minLat, e.lat[i]);
			maxLat = Math.max(maxLat, e.lat[i]);
			minLon = Math.min(minLon, e.lon[i]);
			maxLon = Math.max(maxLon, e.lon[i]);
		}
		return minLat <= north && maxLat >= south && minLon <= east && maxLon >= west;
	}

	/** Layer 0 and the tags, then the flags and the name. */
	private static void special(Out out, Element e) throws IOException {
		out.write((5 << 4) | e.tagIds.length);
		for (int id : e.tagIds) {
			out.unsigned(id);
		}
		out.write(e.name != null ? 0x80 : 0);
		if (e.name != null) {
			out.string(e.name);
		}
	}

	private static byte[] way(Element e, int north, int west) throws IOException {
		Out body = new Out();
		body.d.writeShort(0xffff);
		special(body, e);
		body.unsigned(1);
		body.unsigned(e.lat.length);
		body.signed(e.lat[0] - north);
		body.signed(e.lon[0] - west);
		for (int i = 1; i < e.lat.length; i++) {
			body.signed(e.lat[i] - e.lat[i - 1]);
			body.signed(e.lon[i] - e.lon[i - 1]);
		}
		Out way = new Out();
		way.unsigned(body.size());
		way.write(body.toByteArray());
		return way.toByteArray();
	}

	/** Bytes with the format's variable-byte numbers and strings (the reader's tests write blocks with it too). */
	public static class Out extends ByteArrayOutputStream {
		public final DataOutputStream d = new DataOutputStream(this);

		public void unsigned(int value) {
			while ((value & ~0x7f) != 0) {
				write((value & 0x7f) | 0x80);
				value >>>= 7;
			}
			write(value);
		}

		/** Sign and magnitude: in the last byte 0x40 is the sign and 6 bits are data. */
		public void signed(int value) {
			int magnitude = Math.abs(value);
			while (magnitude > 0x3f) {
				write((magnitude & 0x7f) | 0x80);
				magnitude >>>= 7;
			}
			write(magnitude | (value < 0 ? 0x40 : 0));
		}

		public void string(String s) {
			byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
			unsigned(bytes.length);
			write(bytes, 0, bytes.length);
		}
	}

	private static double[] line(double... latLons) {
		return latLons;
	}

	/**
	 * Los Angeles International Airport (LAX) and its surroundings up to downtown Los Angeles:
	 * freeways from zoom 8, main roads and runways from zoom 10, local streets from zoom 12-14.
	 */
	public static MapFileGenerator lax(long date) {
		return new MapFileGenerator(33.915, -118.445, 34.110, -118.110, date)
			.start(33.9425, -118.4081, 14)
			.way(8, "Los Angeles International Airport\rfr\bAéroport international de Los Angeles\rzh\b洛杉矶国际机场",
				line(33.9535, -118.4335, 33.9535, -118.3790, 33.9290, -118.3790, 33.9290, -118.4335, 33.9535, -118.4335),
				"aeroway=aerodrome")
			.way(12, "Westchester", line(33.9700, -118.4180, 33.9700, -118.3965, 33.9580, -118.3965, 33.9580, -118.4180,
				33.9700, -118.4180), "landuse=residential")
			.way(12, "Westchester Park", line(33.9590, -118.4190, 33.9590, -118.4140, 33.9560, -118.4140, 33.9560, -118.4190,
				33.9590, -118.4190), "leisure=park")
			.way(12, "Lake Park", line(33.9560, -118.3450, 33.9560, -118.3410, 33.9535, -118.3410, 33.9535, -118.3450,
				33.9560, -118.3450), "natural=water")
			.way(10, "Ballona Creek", line(34.0300, -118.3600, 34.0050, -118.3950, 33.9900, -118.4150, 33.9750, -118.4350,
				33.9700, -118.4440), "waterway=river")
			.way(8, "San Diego Freeway", line(34.0590, -118.4440, 34.0200, -118.4150, 34.0000, -118.4030, 33.9800, -118.3930,
				33.9600, -118.3800, 33.9450, -118.3700, 33.9300, -118.3690, 33.9160, -118.3650), "highway=motorway", "ref=I 405")
			.way(8, "Glenn Anderson Freeway", line(33.9300, -118.3800, 33.9290, -118.3300, 33.9285, -118.2800,
				33.9290, -118.2410), "highway=motorway", "ref=I 105")
			.way(8, "Harbor Freeway", line(33.9160, -118.2810, 33.9900, -118.2810, 34.0200, -118.2780, 34.0400, -118.2680,
				34.0590, -118.2550), "highway=motorway", "ref=I 110")
			.way(8, "Santa Monica Freeway", line(34.0250, -118.4440, 34.0300, -118.3900, 34.0350, -118.3500, 34.0330, -118.3000,
				34.0340, -118.2750, 34.0300, -118.2410), "highway=motorway", "ref=I 10")
			.way(10, "Sepulveda Boulevard", line(34.0000, -118.4030, 33.9800, -118.3960, 33.9550, -118.3960, 33.9300, -118.3962,
				33.9160, -118.3960), "highway=primary")
			.way(10, "Century Boulevard", line(33.9455, -118.4000, 33.9456, -118.3700, 33.9456, -118.2900), "highway=primary")
			.way(10, "Imperial Highway", line(33.9305, -118.4330, 33.9305, -118.3700, 33.9300, -118.3000), "highway=primary")
			.way(10, "Lincoln Boulevard", line(34.0000, -118.4430, 33.9800, -118.4380, 33.9650, -118.4230, 33.9560, -118.4190),
				"highway=primary")
			.way(12, "Manchester Avenue", line(33.9597, -118.4350, 33.9597, -118.3600, 33.9600, -118.3000), "highway=secondary")
			.way(12, "Airport Boulevard", line(33.9760, -118.3850, 33.9456, -118.3850), "highway=secondary")
			.way(10, "6L/24R", line(33.9497, -118.4312, 33.9521, -118.4010), "aeroway=runway")
			.way(10, "6R/24L", line(33.9467, -118.4310, 33.9494, -118.3983), "aeroway=runway")
			.way(10, "7L/25R", line(33.9374, -118.4192, 33.9400, -118.3791), "aeroway=runway")
			.way(10, "7R/25L", line(33.9344, -118.4193, 33.9370, -118.3796), "aeroway=runway")
			.way(13, "World Way", line(33.9455, -118.4110, 33.9455, -118.4000, 33.9415, -118.4000, 33.9415, -118.4110,
				33.9455, -118.4110), "highway=tertiary")
			.way(14, "West 83rd Street", line(33.9650, -118.4150, 33.9650, -118.3990), "highway=residential")
			.way(14, "West 86th Street", line(33.9620, -118.4150, 33.9620, -118.3990), "highway=residential")
			.way(14, "West 80th Street", line(33.9680, -118.4150, 33.9680, -118.3990), "highway=residential")
			.way(14, "Truxton Avenue", line(33.9700, -118.4100, 33.9597, -118.4100), "highway=residential")
			.way(14, "Georgetown Avenue", line(33.9700, -118.4040, 33.9597, -118.4040), "highway=residential")
			.way(10, "Los Angeles River", line(34.1000, -118.2400, 34.0700, -118.2250, 34.0450, -118.2280, 34.0200, -118.2300),
				"waterway=river")
			.way(12, "Grand Park", line(34.0560, -118.2460, 34.0560, -118.2420, 34.0545, -118.2420, 34.0545, -118.2460,
				34.0560, -118.2460), "leisure=park")
			.way(12, "Broadway", line(34.0620, -118.2440, 34.0400, -118.2560), "highway=secondary")
			.way(12, "Spring Street", line(34.0620, -118.2400, 34.0400, -118.2520), "highway=secondary")
			.way(13, "Temple Street", line(34.0590, -118.2600, 34.0520, -118.2330), "highway=tertiary")
			.way(13, "1st Street", line(34.0560, -118.2600, 34.0470, -118.2300), "highway=tertiary")
			.poi(8, 34.0522, -118.2437, "Los Angeles\rfr\bLos Angeles\rzh\b洛杉矶", "place=city")
			.poi(10, 33.9617, -118.3531, "Inglewood", "place=town")
			.poi(12, 33.9590, -118.4010, "Westchester", "place=suburb")
			.poi(10, 33.9425, -118.4081, "LAX\rzh\b洛杉矶国际机场", "aeroway=aerodrome")
			.poi(15, 33.9437, -118.4026, "Theme Building", "tourism=attraction")
			.poi(14, 33.9296, -118.3778, "Aviation/LAX", "railway=station");
	}
}
