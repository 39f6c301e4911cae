package com.altenia.abappsBackup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.altenia.abappsBackup.R;
import com.altenia.abappsBackup.fragment.BackupSystemFragment;
import com.altenia.abappsBackup.model.BackupModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the system apps list. It keeps two selections: the rows' checkboxes, which drive the
 * fragment's menu bar, and the action-mode selection.
 */
public class BackupListSystemAdapter extends BaseAdapter {
    private final Context context;
    private final List<BackupModel> list;
    private final BackupSystemFragment fragment;
    private final boolean[] checked;
    private final boolean[] selected;
    // True while "select all" is checked, so unchecking one row unchecks "select all".
    private boolean allChecked = false;

    public BackupListSystemAdapter(Context context, List<BackupModel> list, BackupSystemFragment fragment) {
        this.context = context;
        this.list = list;
        this.fragment = fragment;
        checked = new boolean[list.size()];
        selected = new boolean[list.size()];
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BackupModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_backup_system, parent, false);
        }
        BackupModel model = list.get(position);
        ((ImageView) convertView.findViewById(R.id.appIcon)).setImageDrawable(model.getApp_icon());
        ((TextView) convertView.findViewById(R.id.appName)).setText(model.getApp_name());
        ((TextView) convertView.findViewById(R.id.appVersion)).setText("Version : " + model.getVersion_name());
        convertView.findViewById(R.id.backupMark).setVisibility(model.isBackupExist() ? View.VISIBLE : View.GONE);

        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checked[position]);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked[position] = isChecked;
                if (!isChecked && allChecked) {
                    allChecked = false;
                    fragment.call();
                }
                fragment.setVisibility(!getSelectedCheckBox().isEmpty());
            }
        });
        return convertView;
    }

    public void selectAllCheckBox() {
        allChecked = true;
        setAll(checked, true);
    }

    public void resetSelectedCheckBox() {
        allChecked = false;
        setAll(checked, false);
    }

    public List<BackupModel> getSelectedCheckBox() {
        return pick(checked);
    }

    public void setSelected(int position, boolean isSelected) {
        selected[position] = isSelected;
    }

    public List<BackupModel> getSelected() {
        return pick(selected);
    }

    public void selectAll() {
        setAll(selected, true);
    }

    public void resetSelected() {
        setAll(selected, false);
    }

    private void setAll(boolean[] marks, boolean value) {
        for (int i = 0; i < marks.length; i++) {
            marks[i] = value;
        }
        if (marks == checked) {
            fragment.setVisibility(value && marks.length > 0);
        }
        notifyDataSetChanged();
    }

    private List<BackupModel> pick(boolean[] marks) {
        List<BackupModel> picked = new ArrayList<>();
        for (int i = 0; i < marks.length; i++) {
            if (marks[i]) {
                picked.add(list.get(i));
            }
        }
        return picked;
    }
}
