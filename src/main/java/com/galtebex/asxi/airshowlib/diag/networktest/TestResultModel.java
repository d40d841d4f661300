package com.galtebex.asxi.airshowlib.diag.networktest;

import java.util.Locale;

/**
 * One row of the network test: a place and zoom the engine downloads content for, and the
 * counters of the last run there. The no-argument row is the totals row.
 */
public class TestResultModel {

    private String name;
    private float latitude;
    private float longitude;
    private float resolution;
    private int fileCount;
    private int bytesDownloaded;
    private int testTimeMs;
    private int failCount;
    private int retryCount;
    private boolean testInProgress = false;

    public TestResultModel() {
        this("Total", 0.0f, 0.0f, 0.0f);
    }

    public TestResultModel(String name, float latitude, float longitude, float resolution) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.resolution = resolution;
    }

    /**
     * The first line of the results file; toString gives the matching rows.
     */
    public static String getHeaderString() {
        return "Location,Latitude,Longitude,Resolution,Files,Bytes,Time (ms),Failures,Retries\n";
    }

    public String getName() { return name; }

    public float getLatitude() { return latitude; }

    public float getLongitude() { return longitude; }

    public float getResolution() { return resolution; }

    public int getFileCount() { return fileCount; }

    public int getBytesDownloaded() { return bytesDownloaded; }

    public int getTestTimeMs() { return testTimeMs; }

    public int getFailCount() { return failCount; }

    public int getRetryCount() { return retryCount; }

    public boolean isTestInProgress() { return testInProgress; }

    /**
     * Marks the row as running until setResults gives its counters.
     */
    public void setTestInProgress() {
        testInProgress = true;
    }

    public void setResults(int fileCount, int bytesDownloaded, int testTimeMs, int failCount, int retryCount) {
        this.fileCount = fileCount;
        this.bytesDownloaded = bytesDownloaded;
        this.testTimeMs = testTimeMs;
        this.failCount = failCount;
        this.retryCount = retryCount;
        testInProgress = false;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s,%f,%f,%f,%d,%d,%d,%d,%d\n", name, latitude, longitude, resolution,
                fileCount, bytesDownloaded, testTimeMs, failCount, retryCount);
    }
}
