/*
 * Lists QC records from recordTable newest first, loading rows in windows that grow by pageSize
 * from offset 0 as the user drags past the last row. Search and delete post message 0 to
 * recordHandler. The handler recounts the table, re-queries with the current filter and row limit,
 * and installs a new adapter. Selection is kept in two static maps: selectedUuids holds record
 * UUIDs and drives print and delete, and the adapter's isSelected holds per-position checkbox
 * state. Row clicks and select-all update both maps. onCreate must run before onCreateView because
 * every query uses the database opened there.
 */
package com.velvivan.at.myapplication;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Paged list of QC records with search, select-all, print and delete. Selections are held as
 * record UUIDs in selectedUuids.
 */
public class ControlRecord extends Fragment {

    /**
     * Each UUID is stored as both key and value, so the map acts as a set. It is static so that
     * the static adapter's row listener can change it.
     */
    public static HashMap<String, String> selectedUuids;

    /**
     * onScroll sets this when the last row is visible, and onScrollStateChanged clears it after it
     * has been handled.
     */
    private boolean isLastRow = false;
    private int pageSize = 50;
    private List<RecordItem> recordItemList;
    private ListView listView_record;
    private View view;
    private MyRecordAdapter myAdapter;

    private Button btn_print, btn_back, btn_delete, btn_check_all;
    private ImageButton btn_search;
    private EditText editText_search;

    /**
     * The value toggles between -1 and 0. It is reset to -1 whenever a new list is loaded.
     */
    private int checkAllState;
    /**
     * totalCount is the number of rows in the whole table, with no filter applied. searchCount is
     * the current row limit, counted from offset 0.
     */
    private int totalCount, searchCount;
    /**
     * info is either the literal "all" or the search text, and getRecordItemList branches on it.
     */
    private String searchInfo, info;

    public DatabaseHelper databaseHelper;
    public SQLiteDatabase db;

    public Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {

                // totalCount is recounted here so that paging limits match the table after a
                // delete.
                Cursor c = db.rawQuery("select * from recordTable order by TIME DESC", null);
                totalCount = c.getCount();
                c.close();

                listView_record = view.findViewById(R.id.lv_record);

                info = msg.obj.toString();
                checkAllState = -1;
                // searchCount is not reset here. A search resets it first, but a delete reloads
                // with the window size already reached.
                recordItemList = getRecordItemList(info, searchCount);

                // A new adapter starts with every checkbox cleared, but selectedUuids keeps its
                // entries, so earlier picks still count for print and delete.
                myAdapter = new MyRecordAdapter(recordItemList, getContext());
                listView_record.setAdapter(myAdapter);
            }

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        databaseHelper = new DatabaseHelper(getActivity());
        db = databaseHelper.getReadableDatabase();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final MainActivity mainActivity = (MainActivity) this.getContext();

        view = inflater.inflate(R.layout.control_record, container, false);


        // This unfiltered count is the upper bound for scroll paging.
        Cursor c = db.rawQuery("select * from recordTable order by TIME DESC", null);
        totalCount = c.getCount();
        c.close();

        btn_check_all = view.findViewById(R.id.btn_check_all);
        checkAllState = -1;
        btn_search = view.findViewById(R.id.btn_search);
        btn_print = view.findViewById(R.id.btn_print);
        btn_delete = view.findViewById(R.id.btn_delete);
        btn_back = view.findViewById(R.id.btn_back);
        editText_search = view.findViewById(R.id.editText_search);

        //初始化
        recordItemList = new ArrayList<RecordItem>();
        // A fresh map each time the view is built means selections do not survive leaving and
        // returning to this screen.
        selectedUuids = new HashMap<>();
        initListViewData(view);


        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every search starts again from the first window of pageSize rows.
                searchCount = pageSize;

                searchInfo = editText_search.getText().toString();
                // Empty text becomes "all". Typed text that equals "all" is also treated as no
                // filter, because getRecordItemList only compares the string.
                if (searchInfo.equals("")) {
                    info = "all";
                } else {
                    info = searchInfo;
                }

                Message msg = new Message();
                msg.what = 0;
                msg.obj = info;
                recordHandler.sendMessage(msg);
            }
        });

        btn_check_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // checkAllState -1 means the next press selects all, and 0 means the next press
                // clears all. It only covers rows loaded so far.
                if (checkAllState == -1) {
                    // Only rows loaded so far are added. Rows beyond searchCount stay unselected.
                    for (int i = 0; i < recordItemList.size(); i++) {
                        myAdapter.getIsSelected().put(i, true);
                        selectedUuids.put(recordItemList.get(i).getUuid(), recordItemList.get(i).getUuid());
                    }
                    checkAllState = 0;
                } else if (checkAllState == 0) {
                    for (int i = 0; i < recordItemList.size(); i++) {
                        myAdapter.getIsSelected().put(i, false);
                        selectedUuids.remove(recordItemList.get(i).getUuid());
                    }
                    checkAllState = -1;
                }


                myAdapter.notifyDataSetChanged();


            }
        });


        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<RecordItem> list = new ArrayList<>();

                // Each selected UUID gets its own query. HashMap iteration order is unspecified,
                // so reports print in no particular order.
                for (String uuid : selectedUuids.keySet()) {
                    Cursor cursor = db.rawQuery("select * from recordTable where RECORD_UUID==?", new String[]{uuid});
                    cursor.moveToFirst();
                    RecordItem item = new RecordItem();
                    item.setUuid(cursor.getString(cursor.getColumnIndex("RECORD_UUID")));
                    item.setTime(cursor.getString(cursor.getColumnIndex("TIME")));
                    item.setState(cursor.getString(cursor.getColumnIndex("STATE")));
                    list.add(item);
                    cursor.close();
                }

                for (int i = 0; i < list.size(); i++) {

                    mainActivity.serialport_factory.PrintText(" ", 1, 4, 10);
                    mainActivity.serialport_factory.PrintText(" ", 1, 4, 10);

                    // The centring is the same as in ControlFragment: (30 minus the title length)
                    // split into two dash runs, with one extra dash when the remainder is odd.
                    int length = (30 - (ControlRecord.this.getContext().getResources().getString(R.string.record_qc_report)).length()) / 2;
                    int r = (30 - (ControlRecord.this.getContext().getResources().getString(R.string.record_qc_report)).length()) % 2;

                    String dashes = "", extraDash = "";
                    for (int j = 0; j < length; j++) {
                        dashes += "-";
                    }
                    if (r > 0) {
                        extraDash = "-";
                    }

                    mainActivity.serialport_factory.PrintText(ControlRecord.this.getContext().getResources().getString(R.string.resultDialog_result) + list.get(i).getState(), 1, 1, 1);
                    mainActivity.serialport_factory.PrintText(ControlRecord.this.getContext().getResources().getString(R.string.record_date) + list.get(i).getTime(), 1, 1, 1);
                    mainActivity.serialport_factory.PrintText(dashes + ControlRecord.this.getContext().getResources().getString(R.string.record_qc_report) + dashes + extraDash, 1, 1, 1);


                    mainActivity.serialport_factory.PrintText(" ", 1, 4, 10);
                    mainActivity.serialport_factory.PrintText(" ", 1, 4, 10);
                }

            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // All selected rows are deleted, including any chosen before a search narrowed the
                // list. The set is then cleared so no deleted UUID is kept.
                for (String uuid : selectedUuids.keySet()) {
                    db.delete("recordTable", "RECORD_UUID=?", new String[]{uuid});
                }
                selectedUuids.clear();

                Message msg = new Message();
                msg.what = 0;
                // After a delete the list reloads with "all", so any active search filter is
                // dropped.
                msg.obj = "all";
                recordHandler.sendMessage(msg);

            }
        });


        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getFragmentManager().popBackStack();

            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper opened in onCreate is released with the fragment.
        databaseHelper.close();
    }


    private void initListViewData(View view) {

        info = "all";
        searchCount = pageSize;

        listView_record = view.findViewById(R.id.lv_record);
        recordItemList = getRecordItemList(info, searchCount);

        myAdapter = new MyRecordAdapter(recordItemList, getContext());

        // For example, with totalCount 120 and searchCount 50, the first drag at the bottom raises
        // the limit to 100 because 100 < 120. The next drag caps it at 120. Later drags only clear
        // isLastRow.
        listView_record.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // SCROLL_STATE_TOUCH_SCROLL fires when a finger starts dragging, so paging needs
                // the user to drag again once the bottom has been reached.
                if (isLastRow && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    if (searchCount < totalCount) {

                        if (searchCount + pageSize < totalCount) {
                            searchCount += pageSize;
                        } else {
                            searchCount = totalCount;
                        }
                        // The whole list is re-queried from offset 0 with the larger limit. The
                        // new adapter clears every checkbox, while selectedUuids keeps its
                        // entries.
                        recordItemList = getRecordItemList(info, searchCount);
                        myAdapter = new MyRecordAdapter(recordItemList, getContext());
                        listView_record.setAdapter(myAdapter);
                        myAdapter.notifyDataSetChanged();
                        isLastRow = false;


                    } else {
                        isLastRow = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The flag is only ever set here, never cleared, so reaching the bottom stays
                // recorded until the next drag.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }

            }
        });

        listView_record.setAdapter(myAdapter);
    }

    /**
     * rowLimit is the total row limit from offset 0, not the size of one page.
     */
    private List<RecordItem> getRecordItemList(String info, int rowLimit) {
        List<RecordItem> list = new ArrayList<>();

        Cursor cursor = null;

        if (info.equals("all")) {
            // rowLimit is an int, so concatenating it into the LIMIT clause only ever adds digits.
            // The search text, by contrast, is bound as an argument.
            cursor = db.rawQuery("select * from recordTable order by TIME desc limit 0," + rowLimit, null);

        } else {
            // The text matches anywhere inside TIME or STATE because of the surrounding %
            // wildcards.
            cursor = db.rawQuery("select * from recordTable where TIME like ? or STATE like ? order by TIME desc limit 0," + rowLimit,
                    new String[]{"%" + info + "%", "%" + info + "%"});
        }
        // On an empty result isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            RecordItem item = new RecordItem();
            item.setUuid(cursor.getString(cursor.getColumnIndex("RECORD_UUID")));
            item.setTime(cursor.getString(cursor.getColumnIndex("TIME")));
            item.setState(cursor.getString(cursor.getColumnIndex("STATE")));
            list.add(item);
            cursor.moveToNext();
        }

        cursor.close();

        return list;
    }


    /**
     * Builds one row per record, showing time, state and a checkbox. Checkbox state is read from
     * the static isSelected map by position.
     */
    static class MyRecordAdapter extends BaseAdapter {

        private List<RecordItem> recordItemList;
        private Context context;

        private LayoutInflater inflater;

        /**
         * The map is static, so each new adapter's constructor replaces it for every instance.
         */
        public static HashMap<Integer, Boolean> isSelected;


        public MyRecordAdapter(List<RecordItem> recordItemList, Context context) {
            this.context = context;
            this.recordItemList = recordItemList;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            isSelected = new HashMap<Integer, Boolean>();
            initDatas();
        }

        // 初始化isSelected的数据
        private void initDatas() {
            // Every position gets a false entry. getView relies on this because it unboxes the
            // Boolean for each position.
            for (int i = 0; i < recordItemList.size(); i++) {
                getIsSelected().put(i, false);
            }
        }

        public class ViewHolder {

            public CheckBox cb;
            public TextView time, state;

        }

        @Override
        public int getCount() {
            // A null list is shown as zero rows.
            return recordItemList == null ? 0 : recordItemList.size();
        }

        @Override
        public RecordItem getItem(int i) {
            return recordItemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position.
            return i;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup viewGroup) {

            final ViewHolder holder = new ViewHolder();
            // A new row view is inflated on every call, and the recycled contentView passed in is
            // not reused.
            contentView = inflater.inflate(R.layout.record_item, null);

            holder.cb = contentView.findViewById(R.id.cb_control);
            holder.time = contentView.findViewById(R.id.tv_time);
            holder.state = contentView.findViewById(R.id.tv_state);

            contentView.setTag(holder);


            final RecordItem recordItem = recordItemList.get(position);
            holder.time.setText(recordItem.getTime());
            holder.state.setText(recordItem.getState());

            // This restores the checked state after select-all changes isSelected and calls
            // notifyDataSetChanged.
            holder.cb.setChecked(getIsSelected().get(position));

            // The listener keeps its own position and record, so toggling a row changes that
            // record's UUID even after the list scrolls.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clicking a row toggles three things together: the checkbox, isSelected and
                    // selectedUuids.
                    if (holder.cb.isChecked()) {
                        holder.cb.setChecked(false);
                        isSelected.put(position, false);

                        selectedUuids.remove(recordItem.getUuid());

                    } else {
                        holder.cb.setChecked(true);
                        isSelected.put(position, true);

                        selectedUuids.put(recordItem.getUuid(), recordItem.getUuid());
                    }

                }
            });

            return contentView;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        /**
         * Because the field is static, this replaces the map for all adapters, not just this one.
         */
        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }

    }
}
