package com.galtebex.asxi.airshowlib.market;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's download service for the expansion file, run by the store's downloader library
 * (started by MainActivity through DownloaderClientMarshaller when the file is missing).
 */
public class AirshowDownloaderService extends DownloaderService {

	/**
	 * The app carries no licence key, so the store's licence answer cannot be verified and the
	 * download is refused.
	 */
	@Override
	public String getPublicKey() {
		return "";
	}

	@Override
	public byte[] getSALT() {
		return new byte[0];
	}

	@Override
	public String getAlarmReceiverClassName() {
		return AirshowAlarmReceiver.class.getName();
	}
}
