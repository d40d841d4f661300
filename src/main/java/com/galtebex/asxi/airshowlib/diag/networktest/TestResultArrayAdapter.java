/*
 * Shows each TestResultModel of the adapter's list as one row of text cells: getView reuses or
 * inflates the cell layout, builds six column strings from the model and writes them into the
 * row's children in order.
 */
package com.galtebex.asxi.airshowlib.diag.networktest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.R;

import java.util.List;

/**
 * Shows each TestResultModel in a network_test_result_cell row, the layout of the list header:
 * its six columns are location, files, bytes, time, failures and retries, in that order.
 */
public class TestResultArrayAdapter extends ArrayAdapter<TestResultModel> {

    public TestResultArrayAdapter(Context context, List<TestResultModel> items) {
        super(context, R.layout.network_test_result_cell, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row's children, in order, are the column TextViews that the loop below fills.
        ViewGroup row = (ViewGroup) convertView;
        if (row == null) {
            row = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.network_test_result_cell, parent, false);
        }
        TestResultModel test = getItem(position);
        String[] columns;
        if (test.isTestInProgress()) {
            // Blanking the other columns keeps a recycled row from showing the numbers of the test
            // it displayed before.
            columns = new String[] { test.getName(), "...", "", "", "", "" };
        } else {
            columns = new String[] { test.getName(), String.valueOf(test.getFileCount()),
                    String.valueOf(test.getBytesDownloaded()), String.valueOf(test.getTestTimeMs()),
                    String.valueOf(test.getFailCount()), String.valueOf(test.getRetryCount()) };
        }
        // Bounded by both lengths, so a cell with four children gets only location, files, bytes
        // and time.
        for (int i = 0; i < columns.length && i < row.getChildCount(); i++) {
            ((TextView) row.getChildAt(i)).setText(columns[i]);
        }
        return row;
    }
}
