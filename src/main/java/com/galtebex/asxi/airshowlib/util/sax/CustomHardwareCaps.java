package com.galtebex.asxi.airshowlib.util.sax;

import com.galtebex.asxi.airshowlib.util.HardwareCapabilities.CapabilityType;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities.ShaderType;
import com.galtebex.asxi.airshowlib.util.HardwareCapability;

import java.util.ArrayList;

/**
 * The hardware_caps section of custom.xml: capabilities named "good", "better" or "best", shaded
 * "gouraud" or "phong". A capability with an unknown name is ignored; an unknown shading is
 * Gouraud.
 */
public class CustomHardwareCaps {
    ArrayList<HardwareCapability> capabilities = new ArrayList<HardwareCapability>();

    public void setHardwareCapability(String name, String shading, int spherePoints, boolean animation) {
        for (CapabilityType type : CapabilityType.values()) {
            if (type.toString().equalsIgnoreCase(name)) {
                ShaderType shader = "phong".equalsIgnoreCase(shading) ? ShaderType.Phong : ShaderType.Gouraud;
                HardwareCapability existing = getHardwareCapability(type);
                if (existing != null) {
                    capabilities.remove(existing);
                }
                capabilities.add(new HardwareCapability(type, shader, spherePoints, animation));
            }
        }
    }

    /**
     * Null when custom.xml does not define the type.
     */
    public HardwareCapability getHardwareCapability(CapabilityType type) {
        for (HardwareCapability capability : capabilities) {
            if (capability.getType() == type) {
                return capability;
            }
        }
        return null;
    }

    public ArrayList<HardwareCapability> getHardwareCapabilities() {
        return capabilities;
    }
}
