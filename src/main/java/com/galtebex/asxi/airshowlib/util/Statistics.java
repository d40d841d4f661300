package com.galtebex.asxi.airshowlib.util;

import java.util.ArrayList;
import java.util.Date;

/**
 * The content requestor's counters, as the engine last reported them through
 * NativeInterface.setContentRequestorStats, for the diagnostics pages.
 * urls[i] and response[i] pair up: a response of "cache" is a cache hit, an HTTP 2xx status code
 * is a successful download, anything else a failure.
 */
public class Statistics {
	private static Statistics _instance = null;

	private Date _startTime = null;
	private int _fileRequestCount;
	private int _downloadSuccessCount;
	private int _downloadFailCount;
	private int _downloadCacheHitCount;
	private int _totalBytesDownloaded;
	private int _downloadRetryCount;
	private int _maxDownloadThreadsUsed;
	private String[] _cacheHitsFilenames = new String[0];
	private String[] _failFilenames = new String[0];

	public static Statistics getInstance() {
		if (_instance == null) {
			_instance = new Statistics();
		}
		return _instance;
	}

	/**
	 * The start time is taken at the first report, and again when the request count falls, which
	 * means the engine's counters were reset.
	 */
	public void setContentRequestorStats(int enqueued, int completed, int failed, int cacheHits, int cacheBytes, int downloadBytes,
			int retries, String[] urls, String[] response, int activeQueue, int maxActiveQueue) {
		if (_startTime == null || enqueued < _fileRequestCount) {
			_startTime = new Date();
		}
		_fileRequestCount = enqueued;
		_downloadSuccessCount = completed;
		_downloadFailCount = failed;
		_downloadCacheHitCount = cacheHits;
		_totalBytesDownloaded = downloadBytes;
		_downloadRetryCount = retries;
		_maxDownloadThreadsUsed = maxActiveQueue;

		ArrayList<String> hits = new ArrayList<String>();
		ArrayList<String> fails = new ArrayList<String>();
		for (int i = 0; urls != null && response != null && i < urls.length && i < response.length; i++) {
			if (response[i].equalsIgnoreCase("cache")) {
				hits.add(urls[i]);
			} else if (!response[i].matches("2\\d\\d")) {
				fails.add(urls[i]);
			}
		}
		_cacheHitsFilenames = hits.toArray(new String[0]);
		_failFilenames = fails.toArray(new String[0]);
	}

	public Date getContentRequestorStartTime() { return _startTime; }
	public int getFileRequestCount() { return _fileRequestCount; }
	public int getDownloadSuccessCount() { return _downloadSuccessCount; }
	public int getDownloadFailCount() { return _downloadFailCount; }
	public int getDownloadCacheHitCount() { return _downloadCacheHitCount; }
	public int getTotalBytesDownloaded() { return _totalBytesDownloaded; }
	public int getDownloadRetryCount() { return _downloadRetryCount; }
	public int getMaxDownloadThreadsUsed() { return _maxDownloadThreadsUsed; }
	public String[] getDownloadCacheHitsFilenames() { return _cacheHitsFilenames; }
	public String[] getDownloadFailFilenames() { return _failFilenames; }
}
