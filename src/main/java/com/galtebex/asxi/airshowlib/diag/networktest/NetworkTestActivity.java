/*
 * Runs a network download test over a fixed list of locations and shows each location's results in
 * a list, with a totals row at the end. onCreate builds the models and their adapter. Each
 * onResume starts a worker thread that makes MAX_LOOPS passes over every location row. For each
 * row it runs the native test at the row's coordinates, copies the Statistics counters into the
 * row, appends a line to a results file and recomputes the totals. onPause interrupts the worker,
 * and the UI thread only redraws from the model list that the worker fills in.
 */
package com.galtebex.asxi.airshowlib.diag.networktest;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.Statistics;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An activity class to display the network test results.
 */

public class NetworkTestActivity extends ListActivity {

    /**
     * Number of full passes over the location rows. With 20 rows and a 5 s sleep before each one,
     * a single pass takes at least 100 s.
     */
    private static final int MAX_LOOPS = 20;
    private List<TestResultModel> tests;
    private NetworkTestThread thread = null;
    /**
     * The worker holds this lock for its whole run. A thread started by a quick pause and resume
     * therefore waits until the previous one has restored the native pause state before it
     * rewrites the file header.
     */
    private final Object testLock = new Object();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tests = getSampleTest();
        TestResultArrayAdapter adapter = new TestResultArrayAdapter(this, tests);
        ListView listView = getListView();

        LayoutInflater inflater = getLayoutInflater();
        // The header reuses the row cell layout. Passing listView with false only supplies layout
        // parameters and does not attach the view twice.
        ViewGroup header = (ViewGroup)inflater.inflate(R.layout.network_test_result_cell, listView, false);

        // The header is added with no data and is not selectable, so tapping it does nothing.
        listView.addHeaderView(header, null, false);

        setListAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh thread is started on every resume, so a whole new run begins and the results
        // file header is written again.
        thread = new NetworkTestThread();
        thread.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Interrupting makes the next Thread.sleep throw, and the catch in the worker ends the
        // run.
        thread.interrupt();
    }

   private List<TestResultModel> getSampleTest() {
       List<TestResultModel> tests = new ArrayList<TestResultModel>();

       tests.add(new TestResultModel("Los Angeles", 34.0f, -118.0f, 600.0f));
       tests.add(new TestResultModel("Madrid", 39.5f, -4.0f, 15.0f));
       tests.add(new TestResultModel("Cairo", 30.0f, 31.0f, 6.0f));
       tests.add(new TestResultModel("Sydney", -34.0f, 151.0f, 3.0f));
       tests.add(new TestResultModel("Delhi", 20.0f, 78.5f, 600.0f));
       tests.add(new TestResultModel("Washington DC", 39.0f, -77.0f, 3.0f));
       tests.add(new TestResultModel("Singapore", 1.25f, 103.5f, 75.0f));
       tests.add(new TestResultModel("Cape Town", -33.5f, 19.25f, 300.0f));
       tests.add(new TestResultModel("Buenos Aires", -34.75f, -58.5f, 3.0f));
       tests.add(new TestResultModel("Bogota", 4.0f, -74.0f, 30.0f));
       tests.add(new TestResultModel("Montreal", 45.5f, -73.5f, 15.0f));
       tests.add(new TestResultModel("Beijing", 40.0f, 116.5f, 6.0f));
       tests.add(new TestResultModel("Mexico City", 19.5f, -99.5f, 15.0f));
       tests.add(new TestResultModel("Abu Dhabi", 24.5f, 54.5f, 6.0f));
       tests.add(new TestResultModel("Bangkok", 14.25f, 100.5f, 3.0f));
       tests.add(new TestResultModel("Outback", -25.0f, 126.0f, 75.0f));
       tests.add(new TestResultModel("Sahara Desert", 19.0f, -5.0f, 30.0f));
       tests.add(new TestResultModel("Mount Everest", 28.0f, 87.0f, 6.0f));
       tests.add(new TestResultModel("London", 51.5f, 0.0f, 15.0f));
       tests.add(new TestResultModel("Santiago", -33.5f, -70.5f, 3.0f));

       // The totals row must stay last, because updateTotals and the worker loop both stop at
       // size() - 1 to skip it.
       tests.add(new TestResultModel());  // This is the totals entry
       return tests;
    }

    /**
     * Updates the total line with totals from other tests.
     */
    private void updateTotals() {
        // With fewer than two entries there is no location row to add up.
        if (tests.size() < 2)
            return;

        int fileCount = 0;
        int bytes = 0;
        int testTime = 0;
        int failCount = 0;
        int retryCount = 0;

        for (int i = 0; i <  tests.size() - 1; i++) {
            TestResultModel test = tests.get(i);
            fileCount += test.getFileCount();
            bytes += test.getBytesDownloaded();
            testTime += test.getTestTimeMs();
            failCount += test.getFailCount();
            retryCount += test.getRetryCount();
        }

        // The sums overwrite the last entry, which is the totals row, rather than adding to it.
        TestResultModel lastResult = tests.get(tests.size() - 1);
        if (lastResult != null) {
            lastResult.setResults(fileCount, bytes, testTime, failCount, retryCount);
        }

        // This runs on the worker thread, so the redraw has to be posted through refreshTable.
        refreshTable();
    }


    /**
     * Runs on the UI thread to refresh the display.
     */
    private void refreshTable() {
        // The adapter is notified on the UI thread because the worker changes the models from its
        // own thread.
        runOnUiThread(new Runnable () {
            @Override
            public void run() {
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            }
        });
    }


    class NetworkTestThread extends Thread {

         @Override
         public void run() {

             synchronized (testLock) {
             try {
                 writeHeaderToFile();
                 // Native work is paused for the whole test. The finally block undoes this on
                 // normal completion, on an exception or on an interrupt.
                 NativeInterface.pause(true);

                 for (int j = 0; j < MAX_LOOPS; j++) {
                     for (int i = 0; i < tests.size() - 1; i++) {
                         // The sleep comes before each row. An interrupt received during the
                         // native test takes effect here on the next step.
                         Thread.sleep(5000);
                         TestResultModel model = tests.get(i);
                         model.setTestInProgress();
                         refreshTable();
                         NativeInterface.runNetworkTest(model.getLatitude(), model.getLongitude(),
                                 model.getResolution());

                         NativeInterface.getContentRequestorStats();
                         Statistics stats = Statistics.getInstance();

                         // The elapsed time stays 0 if no start time is set. For example, a start
                         // time 12 s ago gives 12000 ms.
                         long timeMs = 0;
                         Date startTime = stats.getContentRequestorStartTime();
                         if (startTime != null)
                             timeMs = new Date().getTime() - startTime.getTime();
                         // The counters are read from the Statistics singleton right after the
                         // native stats call, so each row gets the values current after its own
                         // test.
                         model.setResults(stats.getFileRequestCount(), stats.getTotalBytesDownloaded(),
                                             (int)timeMs, stats.getDownloadFailCount(), stats.getDownloadRetryCount());

                         writeResultsToFile(model.toString());
                         updateTotals();
                     }
                 }

             } catch (Exception e) {
                 Log.e("Airshow", "System Test Exception: " + e.getMessage());
             } finally {
                 NativeInterface.pause(false);
             }
             }
         }

          private void writeHeaderToFile() throws IOException {
              // Writing without append truncates the file, so each run starts a new file named
              // after the device IP address.
              File file = new File(SystemUtilities.getLogFilePath() + "/TestResults_"
                                     + SystemUtilities.getIPAddress(true) + ".txt");
              BufferedWriter bw = new BufferedWriter(new FileWriter(file));
              bw.write(TestResultModel.getHeaderString());
              bw.close();
          }

         private void writeResultsToFile(String results) throws IOException {
             File file = new File(SystemUtilities.getLogFilePath() + "/TestResults_"
                                     + SystemUtilities.getIPAddress(true) + ".txt");
             // Opening in append mode adds each row's line after the header and after the earlier
             // rows.
             BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
             bw.write(results);
             bw.close();
         }
    }
}
