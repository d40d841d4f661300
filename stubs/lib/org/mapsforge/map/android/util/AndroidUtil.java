/*
 * Stand-in for the mapsforge fork's AndroidUtil (org.mapsforge.map.android.util): the fork's
 * createTileCache with 8 arguments (threaded, queueSize, persistent) and createTileRendererLayer
 * taking the fork's reader MapDataStore, built on the served mapsforge 0.6.0 classes. It replaces
 * the class of the same name in mapsforge-map-android 0.6.0, so it also has what the served jar
 * calls (MapZoomControls: currentThreadIsUiThread) and setMapScaleBar as the served one does it.
 */
package org.mapsforge.map.android.util;

import android.content.Context;
import android.os.Looper;
import android.util.DisplayMetrics;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Dimension;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Tile;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.controller.FrameBufferController;
import org.mapsforge.map.datastore.MapReadResult;
import org.mapsforge.map.layer.cache.InMemoryTileCache;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapDataStore;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.scalebar.DefaultMapScaleBar;
import org.mapsforge.map.scalebar.DistanceUnitAdapter;
import org.mapsforge.map.scalebar.MapScaleBar;

public final class AndroidUtil {

    private AndroidUtil() {
    }

    /**
     * A tile cache in memory, big enough for the frame buffer of the screen. threaded, queueSize
     * and persistent have no counterpart: tiles read back from the served file-system cache come
     * out blank under the Robolectric host, so no second level on disk is used.
     */
    public static TileCache createTileCache(Context c, String id, int tileSize, float screenRatio,
            double overdraw, boolean threaded, int queueSize, boolean persistent) {
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        Dimension frame = FrameBufferController.calculateFrameBufferDimension(
                new Dimension(metrics.widthPixels, metrics.heightPixels), overdraw);
        int tiles = (frame.width / tileSize + 2) * (frame.height / tileSize + 2);
        return new InMemoryTileCache(Math.max(4, Math.round(tiles * screenRatio)));
    }

    /**
     * A renderer layer drawing the map data of a reader data store with the render theme.
     */
    public static TileRendererLayer createTileRendererLayer(TileCache tileCache, MapViewPosition mapViewPosition,
            final MapDataStore mapDataStore, XmlRenderTheme renderTheme, boolean hasAlpha, boolean renderLabels) {
        // the served renderer reads from its own data store type
        org.mapsforge.map.datastore.MapDataStore store = new org.mapsforge.map.datastore.MapDataStore() {
            @Override
            public BoundingBox boundingBox() {
                return mapDataStore.boundingBox();
            }

            @Override
            public void close() {
                mapDataStore.close();
            }

            @Override
            public long getDataTimestamp(Tile tile) {
                return mapDataStore.getDataTimestamp(tile);
            }

            @Override
            public MapReadResult readMapData(Tile tile) {
                return mapDataStore.readMapData(tile);
            }

            @Override
            public LatLong startPosition() {
                return mapDataStore.startPosition();
            }

            @Override
            public Byte startZoomLevel() {
                return mapDataStore.startZoomLevel();
            }

            @Override
            public boolean supportsTile(Tile tile) {
                return mapDataStore.supportsTile(tile);
            }
        };
        TileRendererLayer layer = new TileRendererLayer(tileCache, store, mapViewPosition, hasAlpha, renderLabels,
                AndroidGraphicFactory.INSTANCE);
        layer.setXmlRenderTheme(renderTheme);
        return layer;
    }

    public static boolean currentThreadIsUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Shows the map's scale bar in one or two units, or hides it when both are null.
     */
    public static void setMapScaleBar(MapView mapView, DistanceUnitAdapter primaryDistanceUnitAdapter,
            DistanceUnitAdapter secondaryDistanceUnitAdapter) {
        MapScaleBar scaleBar = mapView.getMapScaleBar();
        if (primaryDistanceUnitAdapter == null && secondaryDistanceUnitAdapter == null) {
            scaleBar.setVisible(false);
            return;
        }
        scaleBar.setVisible(true);
        if (scaleBar instanceof DefaultMapScaleBar) {
            ((DefaultMapScaleBar) scaleBar).setScaleBarMode(secondaryDistanceUnitAdapter != null
                    ? DefaultMapScaleBar.ScaleBarMode.BOTH : DefaultMapScaleBar.ScaleBarMode.SINGLE);
            ((DefaultMapScaleBar) scaleBar).setSecondaryDistanceUnitAdapter(secondaryDistanceUnitAdapter);
        }
        scaleBar.setDistanceUnitAdapter(primaryDistanceUnitAdapter);
    }
}
