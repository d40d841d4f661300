/*
 * Stand-in for the mapsforge fork's InternalRenderTheme (org.mapsforge.map.rendertheme), which adds
 * OSMARENDERZY6, the fork's own theme. That theme is not available, so OSMARENDERZY6 is the
 * osmarender theme served in the mapsforge-map 0.6.0 jar. This class replaces the jar's class of the
 * same name; nothing in the served jars uses it.
 */
package org.mapsforge.map.rendertheme;

import java.io.InputStream;

/**
 * Render themes that come with the map library.
 */
public enum InternalRenderTheme implements XmlRenderTheme {
    OSMARENDER("/osmarender/", "osmarender.xml"),
    OSMARENDERZY6("/osmarender/", "osmarender.xml");

    private final String absolutePath;
    private final String file;

    InternalRenderTheme(String absolutePath, String file) {
        this.absolutePath = absolutePath;
        this.file = file;
    }

    @Override
    public XmlRenderThemeMenuCallback getMenuCallback() {
        return null;
    }

    @Override
    public String getRelativePathPrefix() {
        return this.absolutePath;
    }

    @Override
    public InputStream getRenderThemeAsStream() {
        return getClass().getResourceAsStream(this.absolutePath + this.file);
    }
}
