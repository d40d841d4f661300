package com.galtebex.asxi.airshowlib.util.sax;

/**
 * One menu item of custom.xml: its name and whether it is active (on by default) and enabled
 * (offered). Both default to true when the item does not say.
 * CustomMenuItem is the same item under the name the SAX handler and the menu categories use.
 */
public class CustomMenuItemEntry {
    String name;
    boolean active = true;
    boolean enabled = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return name + " active=" + active + " enabled=" + enabled;
    }
}
