/*
 * Holds three rendering profiles (Good, Better, Best) and chooses which one this device uses. init
 * builds the default profiles, lets the custom config replace any of them, and then inspects Build
 * fields to set the current type. It must therefore run before any lookup, because the lookups
 * walk the static list. The file also provides device checks built from Build strings and the
 * screen configuration, plus an MPU test that reads a version file once and caches the result. All
 * state is static and shared.
 */
package com.galtebex.asxi.airshowlib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;

public class HardwareCapabilities {
	private static final String TAG = "Airshow";
	/**
	 * This is null until init runs, so calling getHardwareCapability earlier throws
	 * NullPointerException.
	 */
	private static ArrayList<HardwareCapability> _capabilities;
	/**
	 * This stays Good when scanHardware matches no known device.
	 */
	private static CapabilityType _currentType = CapabilityType.Good;
	private static boolean _isDeltaGogo = false;
	private static boolean _isMPU = false;
	private static boolean _mpuCheckDone = false;

	/**
	 * Each profile carries an index and a lower-case name, and toString returns that name; Best
	 * prints as "best".
	 */
	public enum CapabilityType {
		Good(0, "good"),
		Better(1, "better"),
		Best(2, "best");

		private final int _index;
		private final String _name;

		private CapabilityType(int index, String name) {
			_index = index;
			_name = name;
		}

		public int getValue() {
			return _index;
		}

		@Override
		public String toString() {
			return _name;
		}
	}

	public enum ShaderType {
		Gouraud(0),
		Phong(1);

		private final int _index;

		private ShaderType(int index) {
			_index = index;
		}

		public int getValue() {
			return _index;
		}
	}

	/**
	 * Each value is a single bit, so values can be OR-ed into one mask; Android with Tablet gives
	 * 0x801.
	 */
	public enum PlatformTypes {
		Android(0x1),
		SIU(0x8),
		Production(0x100),
		MPU(0x200),
		Phone(0x400),
		Tablet(0x800),
		PlatformDeltaGogo(0x8000);
		
		private final int _index;
		
		private PlatformTypes(int index) {
			_index = index;
		}
		
		public int getValue() {
			return _index;
		}
		
	}

	/**
	 * The order matters. Defaults come first, config replacements second, and the hardware scan
	 * last, because scanHardware changes the chosen profile object in place and a later
	 * replacement would discard that change. screenWidth is used only by the Altus branch.
	 */
	public static void init(String appName, int screenWidth) {
		_capabilities = new ArrayList<HardwareCapability>();
		
		_capabilities.add(new HardwareCapability(
				CapabilityType.Good,
				ShaderType.Gouraud,
				144,
				false));
		_capabilities.add(new HardwareCapability(
				CapabilityType.Better,
				ShaderType.Gouraud,
				200,
				false));
		_capabilities.add(new HardwareCapability(
				CapabilityType.Best,
				ShaderType.Phong,
				200,
				true));
		parseCustomXml();
		scanHardware(screenWidth);
	}
	
	/**
	 * A linear search that returns the first profile of the requested type, or null if there is
	 * none.
	 */
	public static HardwareCapability getHardwareCapability(CapabilityType type) {
		for (HardwareCapability capability : _capabilities) {
			if (capability.getType() == type) {
				return capability;
			}
		}
		return null;
	}
	
	/**
	 * Replaces every entry of the same type. If no entry has that type, nothing is added.
	 */
	public static void replaceHardwareCapability(HardwareCapability replacement) {
		for (int i = 0; i < _capabilities.size(); ++i) {
			if (_capabilities.get(i).getType() == replacement.getType()) {
				_capabilities.set(i, replacement);
			}
		}
	}

	public static HardwareCapability getCurrentCapability() {
		return getHardwareCapability(_currentType);
	}
	
	public static CapabilityType getCurrentCapabilityType() {
		return _currentType;
	}
	
	/**
	 * When custom.xml failed to load, all three defaults stay as they are. Otherwise each type is
	 * replaced only when the config returns a non-null profile.
	 */
	private static void parseCustomXml() {
		
		if (SystemUtilities.getCustomXmlError() != SystemUtilities.SystemError.None) {
			return;
		}
		
		HardwareCapability hardwareCapability;
		
		hardwareCapability = parseHardwareCapability(CapabilityType.Good);
		if (hardwareCapability != null) {
			replaceHardwareCapability(hardwareCapability);
		}
		hardwareCapability = parseHardwareCapability(CapabilityType.Better);
		if (hardwareCapability != null) {
			replaceHardwareCapability(hardwareCapability);
		}
		hardwareCapability = parseHardwareCapability(CapabilityType.Best);
		if (hardwareCapability != null) {
			replaceHardwareCapability(hardwareCapability);
		}
	}
	
	public static void setAsDeltaGogo() {
		_isDeltaGogo = true;
	}
	
	public static boolean isDeltaGogo() {
		return _isDeltaGogo;
	}

	/**
	 * True when the manufacturer string contains any of the three substrings. The match is
	 * case-sensitive.
	 */
	public static boolean isKindle() {
		return Build.MANUFACTURER.contains("Amazon") ||
				Build.MANUFACTURER.contains("samsung") ||
				Build.MANUFACTURER.contains("asus");
	}
	
	/**
	 * A model containing "elite v3" also contains "elite", so this is true for V3 devices too;
	 * callers that need to tell them apart must test isEliteV3 as well.
	 */
	public static boolean isElite() {
		return Build.MODEL.toLowerCase(Locale.US).contains("elite") || Build.DEVICE.toLowerCase(Locale.US).contains("elite");
	}

	public static boolean isEliteV3() {
		return Build.MODEL.toLowerCase(Locale.US).contains("elite v3") || Build.DEVICE.toLowerCase(Locale.US).contains("elitev3");
	}

	public static boolean isDEU() {
		return Build.MODEL.toLowerCase(Locale.US).contains("venue") && Build.PRODUCT.toLowerCase(Locale.US).contains("venuenext_deu");
	}
	
	public static boolean isSIU() {
		return Build.MODEL.toLowerCase(Locale.US).contains("venue") && Build.PRODUCT.toLowerCase(Locale.US).contains("venuenext_siu");
	}
	
	/**
	 * Only the first call reads the file. The result is cached even when the read fails, so an
	 * error leaves the value false for the rest of the process.
	 */
	public static boolean isMPU() {
		if (_mpuCheckDone) {
			return _isMPU;
		}
		_isMPU = false;
		try {
			// /base/version.txt will have "PART_NUM=811-9211-*" for MPU devices
			final File f = new File("/base/version.txt");
			final FileInputStream fis = new FileInputStream(f);
			final String content = StringUtilities.convertStreamToString(fis);
			fis.close();
			_isMPU = parseVersionTxt(content);
		} catch (Exception e) {
			Log.d(TAG, "cannot read /base/version.txt or its stream properly. Will assume isMPU is false");
		}
		_mpuCheckDone = true;
		return _isMPU;
	}
	
	/**
	 * Non-mobile builds always count as tablets. On mobile, the large and xlarge screen size
	 * buckets count as tablets.
	 */
	public static boolean isTablet(final Context context) {
		if (!NativeInterface.isAirshowMobile()) {
			return true;
		}
		final int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * All three display values must match exactly, on top of the DEU model check.
	 */
	public static boolean Is4KDEU() {
		return  isDEU() &&
				MainInitializer.getDisplayMetrics().widthPixels == 3840 &&
				MainInitializer.getDisplayMetrics().heightPixels == 2160 &&
				MainInitializer.getDisplayMetrics().densityDpi == 399;
	}
	
	/**
	 * On mobile this is the opposite of isTablet. Non-mobile builds are never phones.
	 */
	public static boolean isPhone(final Context context) {
		if (!NativeInterface.isAirshowMobile()) {
			return false;
		}
		final int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize < Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Only the first line that contains PART_NUM= is examined. For example, "PART_NUM= 811-9211-X"
	 * yields the trimmed "811-9211-X", which contains the prefix, so the result is true. Empty
	 * content returns false, and null content throws inside the try and also returns false.
	 */
	public static boolean parseVersionTxt(final String content) {
		try {
			if (content.isEmpty()) {
				return false;
			}
			final String[] lines = content.split("\n");
			boolean doesMatch = false;
			for (final String line : lines) {
				if (line.contains("PART_NUM=")) {
					// The offset 9 is the length of "PART_NUM=", so the substring starts right
					// after the key.
					final String partNum = line.substring(line.indexOf("PART_NUM=")+9).trim();
					Log.d(TAG, "PART_NUM is "+partNum+" in /base/version.txt");
					doesMatch = partNum.indexOf("811-9211") >= 0;
					break;
				}
			}
			return doesMatch;
		} catch (Exception e) {
			Log.d(TAG, "cannot find PART_NUM and its value in /base/version.txt and its stream properly. Will assume isMPU is false");
		}
		return false;
	}
	
	public static boolean isEco() {
		return Build.DEVICE.toLowerCase(Locale.US).contains("eco") || Build.MODEL.toLowerCase(Locale.US).contains("eco9 v1");
	}

	public static boolean isAltus() {
		return (Build.MODEL.toLowerCase(Locale.US).contains("altus") ||
				Build.BOARD.toLowerCase(Locale.US).contains("imx6"));
	}
	
	public static boolean isVHS() {
		return Build.MODEL.toLowerCase(Locale.US).contains("video handset") || Build.DEVICE.toLowerCase(Locale.US).contains("vhs");
	}
	
	public static boolean isOMAP() {
		return Build.HARDWARE.toLowerCase(Locale.US).contains("omap");
	}
	
	/**
	 * True when any one of the six device checks matches.
	 */
	public static boolean isPACDevice() {
		return isOMAP() || isVHS() || isAltus() || isEco() || isElite() || isEliteV3();
	}
	
	/**
	 * Logs the Build fields, then picks the current type. The first matching branch wins, in the
	 * order Kindle, Elite, Eco, Altus.
	 */
	private static void scanHardware(int screenWidth) {
		Log.i(TAG, "BOARD : " + Build.BOARD);
		Log.i(TAG, "BOOTLOADER  :" + Build.BOOTLOADER);
		Log.i(TAG, "BRAND : " + Build.BRAND);
		Log.i(TAG, "CPU ABI : " + Build.CPU_ABI);
		Log.i(TAG, "CPU ABI2 : "+ Build.CPU_ABI2);
		Log.i(TAG, "DEVICE : " + Build.DEVICE);
		Log.i(TAG, "DISPLAY : " + Build.DISPLAY);
		Log.i(TAG, "HARDWARE : " + Build.HARDWARE);
		Log.i(TAG, "HOST : " + Build.HOST);
		Log.i(TAG, "ID : " + Build.ID);
		Log.i(TAG, "MANUFACTURER :" + Build.MANUFACTURER);
		Log.i(TAG, "MODEL : " + Build.MODEL);
		Log.i(TAG, "PRODUCT : " + Build.PRODUCT);
		Log.i(TAG, "SERIAL : " + Build.SERIAL);
		Log.i(TAG, "TAGS : " + Build.TAGS);
		Log.i(TAG, "TYPE : " + Build.TYPE);
		
		if (isKindle()) {
			_currentType = CapabilityType.Best;
			Log.e(TAG, "Kindle Fire HD.  Setting Hardware Capabilities to Best");
		}
		else if (isElite()) {
			if (isEliteV3()) {
				_currentType = CapabilityType.Good;
				Log.e(TAG, "Elite V3 Device.  Setting Hardware Capabilities to Good");
			} else {
				_currentType = CapabilityType.Better;
				Log.e(TAG, "Elite V2 Device.  Setting Hardware Capabilities to Better");
			}
			// This turns off Java animation on the shared profile object chosen just above.
			getHardwareCapability(_currentType).setJavaAnimation(false);
		}
		else if (isEco()) {
			_currentType = CapabilityType.Good;
			Log.e(TAG, "ECO V1 Device.  Setting Hardware Capabilities to Good");
		}
		else if (isAltus()) {

			// see which device we have
			if (screenWidth < 1920) {
				_currentType = CapabilityType.Better;
			} else {
				_currentType = CapabilityType.Good;
			}

			getHardwareCapability(_currentType).setJavaAnimation(false);
			
			Log.e(TAG, "Altus (imx6)Device.  Setting Hardware Capabilities screenWidth %d", screenWidth);
		}
	}
	
	/**
	 * Parse hardware capability values from custom.xml
	 * @param type - hardware capability to get
	 * @return HardwareCapability
	 */
	private static HardwareCapability parseHardwareCapability(CapabilityType type) {
		return MainInitializer.getCustomConfig().getHardwareCapability(type);
	}
	
}
