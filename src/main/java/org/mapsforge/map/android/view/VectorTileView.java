/*
 * A MapView whose data comes from a MultiHttpDataStore at a host and port given by XML attributes
 * or by the constructor. create() builds the store, waits up to five seconds for its info, then
 * sets up a tile cache, the start position, zoom limits and a renderer layer in that order.
 * dataStore and mapViewPosition are set only there, so the zoom and centre methods need create()
 * to have run first. refresh and setPreferredLanguage purge cached tiles and redraw. destroy
 * releases layers, caches, the view and the graphic resource cache.
 */
package org.mapsforge.map.android.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.reader.MultiHttpDataStore;
import org.mapsforge.map.reader.TileServerStatus;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.scalebar.ImperialUnitAdapter;
import org.mapsforge.map.scalebar.MetricUnitAdapter;
import org.mapsforge.map.scalebar.NauticalUnitAdapter;

/**
 * A <code>MapView</code> that renders map data loaded from a tile server given by host and port.
 */
public class VectorTileView extends MapView {
    protected static final int DEFAULT_TILE_SIZE = 256;
    
    /**
     * Values accepted by setMapScaleBar; any other string leaves the scale bar unchanged.
     */
    public static final String SETTING_SCALEBAR_NONE = "none";
    public static final String SETTING_SCALEBAR_BOTH = "both";
    public static final String SETTING_SCALEBAR_METRIC = "metric";
    public static final String SETTING_SCALEBAR_IMPERIAL = "imperial";
    public static final String SETTING_SCALEBAR_NAUTICAL = "nautical";
    
    protected MultiHttpDataStore dataStore;
    protected String host;
    protected int port;
    /**
     * Assigned only when create() succeeds; calling the zoom and centre setters before that
     * dereferences null.
     */
    protected MapViewPosition mapViewPosition;
    /**
     * Null selects the built-in theme in getRenderTheme.
     */
    protected String renderThemeFile = null;
    protected String renderThemePath = "";
    /**
     * createTileCache appends to this list, and createTileLayer renders through its first entry
     * only.
     */
    protected List<TileCache> tileCaches = new ArrayList<TileCache>();

    /**
     * VectorTileView constructor used with Android layout inflater.
     *
     * @param context   the enclosing MapActivity instance.
     * @param attributeSet the XML attributes.
     */
    public VectorTileView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Without a "host" attribute, host stays null and port stays 0 until setHost is called.
        getServerFromAttributes(attributeSet);
    }

    /**
     * VectorTileView constructor used for programmatic construction of it.
     *
     * @param context   the enclosing MapActivity instance.
     * @param host the host name for the map tile server.
     * @param port the port on the map tile server where the tile server resides.
     */
    public VectorTileView(Context context, String host, int port) {
        super(context);
        // Only stores the address; no connection is made until create().
        setHost(host, port);
    }
    
    /**
     * @return the unique ID of this VectorTileView (the name of the implementing class by default).
     */
    protected String getPersistableId() {
        return getClass().getSimpleName();
    }

    protected void createTileCache() {
        // The persistable id is the simple class name, so each subclass gets its own cache
        // identity.
        tileCaches.add(AndroidUtil.createTileCache(getContext(), getPersistableId(), getModel().displayModel.getTileSize(),
            getScreenRatio(), getModel().frameBufferModel.getOverdrawFactor(), true, 4, false));
    }

    protected void createTileLayer() {
        TileRendererLayer tileRendererLayer = 
                AndroidUtil.createTileRendererLayer(tileCaches.get(0), getModel().mapViewPosition, dataStore, getRenderTheme(), false, true);
        getLayerManager().getLayers().add(tileRendererLayer);
    }

    protected XmlRenderTheme getRenderTheme() {
        // Without a theme file the built-in theme is used. If the asset cannot be read, the
        // built-in theme is returned.
        if (renderThemeFile == null) {
            return InternalRenderTheme.OSMARENDERZY6;
        }
        try {
            return new AssetsRenderTheme(getContext(), renderThemePath, renderThemeFile, null);
        } catch (IOException e) {
            return InternalRenderTheme.OSMARENDERZY6;
        }
    }
    
    public void refresh() {
        purgeTileCaches();
        getLayerManager().redrawLayers();
    }

    public void setPreferredLanguage(String preferredLang) {
        MapFile.preferredLang = preferredLang;
        // preferredLang is a static field on MapFile, so the change applies to every map in the
        // process.
        purgeTileCaches(); // need to invalidate old tiles in cache
        getLayerManager().redrawLayers();
    }
    public String getPreferredLanguage() {
        return MapFile.preferredLang;
    }
    /**
     * Specifies the file name (and path if necessary) of the osmarender XML file to use.
     *
     * @param renderThemePath a file path within the assets directory of the app.
     * @param renderThemeFile the name of the XML file describing the symbology theme to use.
     */
    public void setRenderThemeFile(String renderThemePath, String renderThemeFile) {
        this.renderThemePath = renderThemePath;
        this.renderThemeFile = renderThemeFile;
    }

    public void setHost(String mapHost, int mapPort) {
        this.host = mapHost;
        this.port = mapPort;
    }

    /**
     * Blocks the caller for up to 5 seconds. A timeout or other failure sets the server status to
     * 1 and returns false. An IOException inside the task also returns false but leaves the server
     * status unchanged.
     */
    public boolean getDataStoreInfo(MultiHttpDataStore ds) {
        AsyncInfoDownloadParam param = new AsyncInfoDownloadParam(ds);
        AsyncInfoDownloader asyncInfoDownloader = new AsyncInfoDownloader();
        asyncInfoDownloader.execute(param);
        try {
            // if onCancelled gets called the following method will throw CancellationException
            asyncInfoDownloader.get(5, TimeUnit.SECONDS);
            return param.result;
        } catch (Exception e) {
            TileServerStatus.setServerStatus(1);
            return false;
        }
    }

    protected boolean initDataStore() {
        dataStore = new MultiHttpDataStore(host, port);
        boolean result = false;
        if (dataStore != null) {
            result = getDataStoreInfo(dataStore);
        }
        return result;
    }

    private void getServerFromAttributes(AttributeSet aSet) {
        if (aSet != null) {
            String mapHost = aSet.getAttributeValue(null, "host");
            if (mapHost != null) {
                host = mapHost;
                // The port defaults to 0 when the attribute is absent.
                port = aSet.getAttributeIntValue(null, "port", 0);
            }
        }
    }
    
    protected MapPosition getInitialPosition() {
        // If the store has no start position, the map opens at latitude 0, longitude 0, zoom 12.
        // If it has a position but no start zoom, zoom 12 is used.
        if (dataStore.startPosition() != null) {
            Byte startZoomLevel = dataStore.startZoomLevel();
            if (startZoomLevel == null) startZoomLevel = new Byte((byte) 12);
            return new MapPosition(dataStore.startPosition(), startZoomLevel);
        }
        return new MapPosition(new LatLong(0,0), (byte) 12);
    }
    
    public boolean create() {
        // If the info download fails, nothing else is set up and false is returned, leaving
        // mapViewPosition null.
        boolean result = initDataStore();
        if (result) {
            createTileCache();

            // Position and zoom limits come from the downloaded store info, so they are applied
            // only after initDataStore has succeeded.
            mapViewPosition = getModel().mapViewPosition;
            MapPosition initialPos = getInitialPosition();
            mapViewPosition.setMapPosition(initialPos);
            mapViewPosition.setZoomLevelMin(dataStore.zoomLevelMin());
            mapViewPosition.setZoomLevelMax(dataStore.zoomLevelMax());

            // Added after the cache exists, since the layer is built on tileCaches.get(0).
            createTileLayer();

            getMapZoomControls().setZoomLevelMin(dataStore.zoomLevelMin());
            getMapZoomControls().setZoomLevelMax(dataStore.zoomLevelMax());
        }
        return result;
    }

    public void setZoomLevel(byte zoomLevel) {
        mapViewPosition.setZoomLevel(zoomLevel);
    }

    /**
     * Reads the store's limits, not any value set through setZoomLevelMin or setZoomLevelMax.
     */
    public byte getZoomLevelMin() { return dataStore.zoomLevelMin(); }
    public byte getZoomLevelMax() { return dataStore.zoomLevelMax(); }
    /**
     * Applies the limit to both the view position and the zoom controls so they stay in step.
     */
    public void setZoomLevelMin(byte zoomLevelMin) { mapViewPosition.setZoomLevelMin(zoomLevelMin); getMapZoomControls().setZoomLevelMin(zoomLevelMin); }
    public void setZoomLevelMax(byte zoomLevelMax) { mapViewPosition.setZoomLevelMax(zoomLevelMax); getMapZoomControls().setZoomLevelMax(zoomLevelMax); }
    public void setCenter(LatLong latLong) { mapViewPosition.setCenter(latLong); }

    protected File getMapFileDirectory()
    {
        return null;
    }

    protected float getScreenRatio()
    {
        return 1f;
    }
    
    protected void destroyLayers() {
        for (Layer layer : getLayerManager().getLayers()) {
            // Each layer is removed from the manager before its onDestroy is called.
            getLayerManager().getLayers().remove(layer);
            layer.onDestroy();
        }
    }

    protected void destroyTileCaches() {
        for (TileCache tileCache : tileCaches) {
            tileCache.destroy();
        }
    	// Emptying the list lets a later create() add a fresh cache at index 0 for the new layer.
    	tileCaches.clear();
    }
    
    /**
     * Call this when done with this VectorTileView to release resources.
     */
    @Override
    public void destroy() {
        // Layers are destroyed before the caches the renderer layer draws from, then the view, and
        // the shared graphic resource cache is cleared last.
        destroyLayers();
        destroyTileCaches();
        super.destroy();
        AndroidGraphicFactory.clearResourceMemoryCache();
    }

    protected void purgeTileCaches() {
        for (TileCache tileCache : tileCaches) {
            // purge drops cached tiles but keeps each cache usable, unlike destroyTileCaches.
            tileCache.purge();
        }
    }

    public void setMapScaleBar(String setting) {
   		if (SETTING_SCALEBAR_NONE.equals(setting)) {
   		    // "none" passes null for both adapters; a null or unrecognised setting matches no
   		    // branch.
   		    AndroidUtil.setMapScaleBar(this, null, null);
   		}
        else if (SETTING_SCALEBAR_BOTH.equals(setting)) {
            AndroidUtil.setMapScaleBar(this, MetricUnitAdapter.INSTANCE, ImperialUnitAdapter.INSTANCE);
        }
        else if (SETTING_SCALEBAR_METRIC.equals(setting)) {
   		    AndroidUtil.setMapScaleBar(this, MetricUnitAdapter.INSTANCE, null);
   		}
        else if (SETTING_SCALEBAR_IMPERIAL.equals(setting)) {
   		    AndroidUtil.setMapScaleBar(this, ImperialUnitAdapter.INSTANCE, null);
   		}
        else if (SETTING_SCALEBAR_NAUTICAL.equals(setting)) {
   		    AndroidUtil.setMapScaleBar(this, NauticalUnitAdapter.INSTANCE, null);
   		}
   	}

    /**
     * Shared between the calling thread and the background task; result stays false unless
     * downloadInfo returns true.
     */
    private class AsyncInfoDownloadParam
    {
        public MultiHttpDataStore dataStore;
        public boolean result;

        AsyncInfoDownloadParam(MultiHttpDataStore ds)
        {
            dataStore = ds;
            result = false;
        }
    }

    private class AsyncInfoDownloader extends AsyncTask<AsyncInfoDownloadParam, Void, Void> {
        @Override
        protected Void doInBackground(AsyncInfoDownloadParam... args) {
            boolean result = false;
            try {
                // An IOException leaves result false, so getDataStoreInfo returns false.
                result = args[0].dataStore.downloadInfo();
            } catch (IOException e) {
            }
            args[0].result = result;
            return null;
        }
    }
}
