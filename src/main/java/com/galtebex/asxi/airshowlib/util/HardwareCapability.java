/*
 * Holds one rendering quality profile built from a capability type, shading model, sphere point
 * count and Java animation flag. Every field is fixed at construction except the Java animation
 * flag, which setJavaAnimation can change later.
 */
package com.galtebex.asxi.airshowlib.util;

import com.galtebex.asxi.airshowlib.util.HardwareCapabilities.CapabilityType;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities.ShaderType;

/**
 * One rendering quality profile: shading model, sphere tessellation points, and whether the Java
 * side animations run.
 */
public class HardwareCapability {
	private CapabilityType _type;
	private ShaderType _shaderType;
	private int _spherePoints;
	/**
	 * The only field with a setter, so it can differ from the value the profile was built with.
	 */
	private boolean _javaAnimation;

	public HardwareCapability(CapabilityType type, ShaderType shaderType, int spherePoints, boolean javaAnimation) {
		_type = type;
		_shaderType = shaderType;
		_spherePoints = spherePoints;
		_javaAnimation = javaAnimation;
	}

	public CapabilityType getType() {
		return _type;
	}

	public boolean isJavaAnimation() {
		return _javaAnimation;
	}

	public void setJavaAnimation(boolean javaAnimation) {
		_javaAnimation = javaAnimation;
	}
}
