/*
 * Shows stored flight-data database files as an expandable list, with one group per file and one
 * child per table in it, and passes a tapped table to ControlActivity to draw its route. The first
 * lazy view creation scans the databases directory, sorts the files and reads each file's table
 * names into recordsByFile. The adapter and the click handler both index dbFiles and recordsByFile
 * by the same group position, so the two lists must stay in step.
 */
package com.tordezo.idol2.ui.fragment.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.BindView;

import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.apublic.utils.StringUtils;
import com.tordezo.idol2.R;
import com.tordezo.idol2.adapter.HistoryExpandableAdapter;
import com.tordezo.idol2.airdata.AirDataDbHelper;
import com.tordezo.idol2.ui.activity.ControlActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryFragment extends BaseFragment {

    @BindView(R.id.expand_list_view)
    ExpandableListView mExpandableListView;
    List<File> dbFiles;
    List<List<String>> recordsByFile;
    private Activity activity;

    /**
     * Puts name and drawable in the argument bundle and also sets the inherited fields directly.
     */
    public static HistoryFragment newInstance(String name, int drawableResID) {
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putInt("drawable", drawableResID);
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);
        fragment.name = name;
        fragment.drawable = drawableResID;
        return fragment;
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_history;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        activity = getActivity();
        // The null check makes the scan run once per fragment instance, even when the view is
        // rebuilt.
        if (dbFiles == null) {
            dbFiles = new ArrayList<>();
            recordsByFile = new ArrayList<>();
            loadDbFiles();
        }
        HistoryExpandableAdapter adapter = new HistoryExpandableAdapter(activity, dbFiles, recordsByFile);
        mExpandableListView.setAdapter(adapter);
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ControlActivity activity = (ControlActivity) HistoryFragment.this.activity;
                // After sorting, group 0 is the file with the largest number. While
                // activity.connected is true it is refused with a toast. Any other group, or any
                // group while disconnected, draws the route from that file and table.
                if (groupPosition == 0 && activity.connected) {
                    activity.showToast(getString(R.string.disconnect_first));
                } else {
                    activity.drawFlightRoute(dbFiles.get(groupPosition).getName(), recordsByFile.get(groupPosition).get(childPosition));
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    private void loadDbFiles() {
        // Derives the databases directory from the files directory by replacing text, so
        // ".../files" becomes ".../databases".
        String dir = activity.getFilesDir().getAbsolutePath().replace("files", "databases");
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Keeps only regular files whose names start with "_", and skips SQLite journal
                // and write-ahead-log companions.
                if (file.isFile() && file.getName().startsWith("_") && !file.getName().contains("journal")
                        && !file.getName().endsWith("-wal") && !file.getName().endsWith("-shm")) {
                    dbFiles.add(file);
                }
            }
        }
        // Orders files by the number formed from their name digits, largest first. For _3 against
        // _20 the compare gives 20 - 3 = 17 > 0, so _20 comes first. If either name gives no
        // parsable number, the pair counts as equal.
        Collections.sort(dbFiles, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                int d1, d2;
                try {
                    d1 = Integer.parseInt(StringUtils.extractDigits(o1.getName()));
                    d2 = Integer.parseInt(StringUtils.extractDigits(o2.getName()));
                } catch (Exception e) {
                    return 0;
                }
                return d2 - d1;
            }
        });
        // Opens each kept file by name and collects its table names, which become that group's
        // children.
        for (File file : dbFiles) {
            AirDataDbHelper dbHelper = new AirDataDbHelper(activity, file.getName());
            List<String> tables = dbHelper.listTableNames();
            recordsByFile.add(tables);
        }
    }
}
