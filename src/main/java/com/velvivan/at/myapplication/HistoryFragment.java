/*
 * Shows stored test records from testTable as a paged list, newest test first, and lets the user
 * search, open and delete them. The keyword in info picks the query mode in getHistoryItemList:
 * "all", a "start&&end" time range, or a text match over four columns. A search click goes through
 * listViewHandler, which recounts the matches for the PaginationIndicator and loads page 1. Page
 * changes reload the selected page with the same keyword. MyAdapter draws each row, formats the
 * stored JSON results through getValue, and can delete a record by UUID and then reload the page.
 * The database handle opened in onCreate is shared by all of these steps.
 */
package com.velvivan.at.myapplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ca.uhn.hl7v2.HL7Exception;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.velvivan.at.myapplication.Base.ValueDTO;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryFragment extends Fragment{

    private View myView;
    private ImageButton search_button,data_button;
    private EditText editText_search;
    private ListView listView_history;
    public SQLiteDatabase db;
    public DatabaseHelper databaseHelper;
    /**
     * The page currently shown. Each load replaces the whole list rather than appending to it.
     */
    private List<HistoryItem> historyItemList = new ArrayList<>();
    private boolean isLastRow = false;
    private PaginationIndicator hisIndicator;
    /**
     * pageNumber is 1-based and pageSize is the number of rows per page. totalCount is the row
     * count the indicator splits into pages: all rows at start, and the matching rows after a
     * search.
     */
    private int pageSize = 10,pageNumber = 1,totalCount;
    /**
     * Current query keyword: "all", a "start&&end" range or search text. initListViewData sets it
     * before any page change can read it, which matters because getHistoryItemList calls equals on
     * it.
     */
    private String info;
    private TextView tv_no_data;
    private TranslateAnimation translateAnimationShow,translateAnimationHide;
    private MyAdapter adapter;


    //刷新listView的handler
    @SuppressLint("HandlerLeak")
    public Handler listViewHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what == 0 is a new search. It goes back to page 1, and msg.obj must be a non-null
            // keyword string. The total passed to the indicator is the row count of the filtered
            // result, so it offers only pages that hold rows.
            if (msg.what == 0) {
                // Passing Integer.MAX_VALUE as the page size gives the limit "0,2147483647". Every
                // matching item is built only to take the size of the list.
                totalCount = getHistoryItemList(msg.obj.toString(), 1, Integer.MAX_VALUE).size();
                pageNumber = 1;
                hisIndicator.setTotalCount(totalCount);
                info = msg.obj.toString();
                historyItemList = getHistoryItemList(info, pageNumber, pageSize);
                if (historyItemList.isEmpty()){
                    // bringToFront keeps the empty-state text drawn above the list.
                    tv_no_data.bringToFront();
                    tv_no_data.setVisibility(View.VISIBLE);
                }else{
                    tv_no_data.setVisibility(View.INVISIBLE);
                }
                // A new adapter is installed because each adapter holds its own list reference,
                // and reassigning the fragment field would not reach the old one.
                adapter = new MyAdapter(historyItemList, getContext());
                listView_history.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        }
    };


    //OnCreate方法
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //连接数据库
        databaseHelper = new DatabaseHelper(getActivity());
        // This handle stays open for the fragment's life and serves the list queries, the row
        // deletes and the settings lookup. onCreateView uses it, so it must be set here first.
        db = databaseHelper.getReadableDatabase();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_history,container,false);

        //从布局中查找控件
        search_button = myView.findViewById(R.id.search_button);
        data_button = myView.findViewById(R.id.data_button);
        editText_search = myView.findViewById(R.id.editText_search);
        hisIndicator = myView.findViewById(R.id.his_indicator);
        tv_no_data = myView.findViewById(R.id.tv_no_data);
        tv_no_data.setVisibility(View.VISIBLE);


        //初始化改变页面大小和页面
        Cursor cursor = db.rawQuery("select * from testTable order by KEY_TEST_TIME DESC",null);
        totalCount = cursor.getCount();
        cursor.close();
        hisIndicator.setTotalCount(totalCount);
        hisIndicator.setListener(new PaginationIndicator.OnChangedListener() {
            @Override
            public void onPageSelectedChanged(int pageSelected, int pageCount, int itemStartNumber, int itemEndNumber) {
                // pageSelected is used as the 1-based page that getHistoryItemList expects. With a
                // size of 10, selecting page 2 loads rows 11 to 20 for the current keyword.
                pageNumber = pageSelected;
                historyItemList = getHistoryItemList(info, pageNumber, pageSize);
                adapter = new MyAdapter(historyItemList, getContext());
                listView_history.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPerPageCountChanged(int perPageCount) {
                // Only the size is stored here. The rows on screen change at the next page
                // selection.
                pageSize = perPageCount;
            }
        });


        //搜索按钮：按关键词查询历史记录
        search_button.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                String searchInfo = editText_search.getText().toString();
                // Empty input maps to "all", so searching with a cleared box lists every record.
                // Typed text that contains "&&" is treated as a time range by getHistoryItemList.
                if (searchInfo.equals("")){
                    info = "all";
                }else{
                    info = searchInfo;
                }
                Message msg = new Message();
                msg.what = 0;
                msg.obj = info;
                // The reload happens when the handler processes this message, not inside the click
                // itself.
                listViewHandler.sendMessage(msg);

                //收起键盘
                InputMethodManager imm = (InputMethodManager)getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText_search.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        data_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDateSelectDialog showDateSelectDialog = new ShowDateSelectDialog();
                showDateSelectDialog.showDateSelectDialog(getContext());

            }
        });

        // This call must come after the views above are found, because it writes to tv_no_data and
        // installs the list adapter.
        initListViewData(myView);

        return myView;
    }


    //为listView初始化数据方法，在创建视图之后
    private void initListViewData(View v){
        // Resetting the keyword makes the first load and later page selections use the unfiltered
        // query. pageNumber and pageSize keep their current values.
        info = "all";
        listView_history = v.findViewById(R.id.listView_history);
        historyItemList = getHistoryItemList(info, pageNumber, pageSize);
        if (historyItemList.size() == 0) {
            tv_no_data.bringToFront();
            tv_no_data.setVisibility(View.VISIBLE);
        }else{
            tv_no_data.setVisibility(View.INVISIBLE);
        }
        adapter = new MyAdapter(historyItemList, getContext());

        listView_history.setAdapter(adapter);
    }


    //listView的适配器
    class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * The adapter's own page of rows, separate from the fragment field with the same name. The
         * confirm-delete handler replaces it with a freshly loaded page.
         */
        private List<HistoryItem> historyItemList;

        /**
         * Leaves the list null, and getCount reports that as zero rows.
         */
        public MyAdapter() {

        }

        public MyAdapter(List<HistoryItem> lists, Context context) {
            this.historyItemList = lists;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return historyItemList == null ? 0 : historyItemList.size();
        }

        @Override
        public HistoryItem getItem(int i) {
            return historyItemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are positions on the current page, not database keys.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Every call inflates a new row and ignores the recycled view. As a result, each
            // redraw starts with the confirm/cancel panel hidden by the line further down.
            view = inflater.inflate(R.layout.history_item, null, false);
            final HistoryItem historyItem = getItem(i);
            TextView tv_number = view.findViewById(R.id.tv_number);
            TextView tv_name = view.findViewById(R.id.tv_name);
            TextView text_result = view.findViewById(R.id.text_result);
            TextView text_testTime_date = view.findViewById(R.id.text_testTime_date);
            TextView text_testTime_time = view.findViewById(R.id.text_testTime_time);
            ImageView image_head = view.findViewById(R.id.image_head);
            final ImageButton btn_delete = view.findViewById(R.id.listview_delete);
            final SuperImageButton btn_confirm_delete = view.findViewById(R.id.confirm_delete);
            SuperImageButton cancelDeleteButton = view.findViewById(R.id.cancel_delete);
            final LinearLayout item_linear = view.findViewById(R.id.item_linear);

            //设置超级imageButton的属性
            btn_confirm_delete.setColor(Color.WHITE);
            btn_confirm_delete.setSize(16);
            btn_confirm_delete.setText(getContext().getResources().getString(R.string.btn_confirm));
            btn_confirm_delete.isBold(true);

            cancelDeleteButton.setColor(Color.WHITE);
            cancelDeleteButton.setSize(16);
            cancelDeleteButton.setText(getContext().getResources().getString(R.string.superImageBtn_cancel));
            cancelDeleteButton.isBold(true);

            //初始化平移动画
            translateAnimation();

            item_linear.setVisibility(View.INVISIBLE);

            // Sex "1" selects drawable level 1 and any other value selects level 2. The value must
            // not be null.
            if (historyItem.getSex().equals("1")){
                image_head.getDrawable().setLevel(1);
            }else{
                image_head.getDrawable().setLevel(2);
            }
            tv_number.setText(getContext().getResources().getString(R.string.userDialog_tv_number) + historyItem.getNumber());
            tv_name.setText(historyItem.getName());
            // The result text comes from the parsed ValueDTO list, and getValue runs a settings
            // query for every row that is drawn.
            text_result.setText(getValue(historyItem.getTestResult()));
            // The test time is stored in milliseconds. It is split into a date and a 24-hour time
            // in the device's default time zone.
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat time = new SimpleDateFormat("HH:mm");
            text_testTime_date.setText(date.format(historyItem.getTestTime()));
            text_testTime_time.setText(time.format(historyItem.getTestTime()));

            //item的点击事件，弹出结果显示
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowResultDialog showResultDialog = new ShowResultDialog();
                    try {
                        // IO and HL7 failures from the dialog are only printed, and the list is
                        // left as it was.
                        showResultDialog.showFirstDialog(historyItem,getContext());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (HL7Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            //删除按钮事件
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Slides the confirm/cancel panel in and hides the delete button while the
                    // panel is open.
                    item_linear.startAnimation(translateAnimationShow);
                    item_linear.setVisibility(View.VISIBLE);
                    btn_delete.setVisibility(View.INVISIBLE);
                }
            });
            btn_confirm_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn_confirm_delete.setVisibility(View.INVISIBLE);
                    // The item leaves the adapter's list, and then the current page is reloaded
                    // from the database. A row from the next page therefore moves up to fill the
                    // gap.
                    historyItemList.remove(historyItem);
                    // The delete matches KEY_UUID through a bound argument, so every row with that
                    // UUID is removed.
                    db.delete("testTable","KEY_UUID=?",new String[]{historyItem.getUuid()});
                    historyItemList = getHistoryItemList(info, pageNumber, pageSize);
                    // The adapter now holds the reloaded list, so this notification redraws the
                    // page in place.
                    MyAdapter.this.notifyDataSetChanged();
                    if (historyItemList.isEmpty()){
                        tv_no_data.bringToFront();
                        tv_no_data.setVisibility(View.VISIBLE);
                    }else{
                        tv_no_data.setVisibility(View.INVISIBLE);
                    }
                    Cursor cursor = db.rawQuery("select * from testTable order by KEY_TEST_TIME DESC",null);
                    int count = cursor.getCount();
                    cursor.close();
                    // Counts all rows left after the delete and calls the activity's method only
                    // when fewer than 10000 remain. getActivity must return a MainActivity here.
                    if (count < 10000){
                        MainActivity mainActivity = (MainActivity)getActivity();
                        mainActivity.history_to_test_refresh_btn_tun();
                    }
                }
            });

            cancelDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reverses the opening step: slides the panel out, hides it and shows the
                    // delete button again.
                    item_linear.startAnimation(translateAnimationHide);
                    item_linear.setVisibility(View.INVISIBLE);
                    btn_delete.setVisibility(View.VISIBLE);
                }
            });
            return view;
        }
    }


    //根据关键词选择符合条件的所有数据,完成分页操作
    private List<HistoryItem> getHistoryItemList(String keyWord,int page,int perPage){
        List<HistoryItem> historyList = new ArrayList<>();
        String str;
        Cursor historyCursor;
        // page is 1-based and perPage is the page size, so this builds the SQLite
        // "offset,count" LIMIT clause. For example, page 3 with size 10 gives "20,10", which is
        // rows 21 to 30 of the newest-first order.
        str = (page-1)*perPage+","+perPage;
        // Only the exact string "all" means no filter.
        if (keyWord.equals("all")){
            historyCursor = db.rawQuery("select * from testTable order by KEY_TEST_TIME DESC limit "+str,null);
        }else if(keyWord.contains("&&")){
            str = "select * from testTable where KEY_TEST_TIME between "+changeTime(keyWord.substring(0,keyWord.indexOf("&&")))+" and "
                    +changeTime(keyWord.substring(keyWord.indexOf("&&")+2,keyWord.length()))+" order by KEY_TEST_TIME DESC limit "+str;
            historyCursor = db.rawQuery(str,null);
        }
        else{
            // Any other text is matched as a substring of project name, name, sample id or number.
            // The text goes in as bound arguments, and only the limit is joined into the SQL.
            String likeWord = "%"+keyWord+"%";
            historyCursor = db.rawQuery("select * from testTable where KEY_PRO_NAME like ? or KEY_NAME like ? " +
                    "or KEY_SAMPLE_ID like ? or KEY_NUMBER like ? order by KEY_TEST_TIME DESC limit "+str,
                    new String[]{likeWord,likeWord,likeWord,likeWord});
        }

        // On an empty result, moveToFirst leaves the cursor after the last row. The loop then adds
        // nothing and an empty list is returned.
        historyCursor.moveToFirst();

        while (!historyCursor.isAfterLast()){
            HistoryItem item = new HistoryItem();
            // Columns are looked up by name, and getColumnIndex returns -1 for any name not in
            // testTable.
            item.setUuid(historyCursor.getString(historyCursor.getColumnIndex("KEY_UUID")));
            item.setSampleId(historyCursor.getString(historyCursor.getColumnIndex("KEY_SAMPLE_ID")));
            item.setName(historyCursor.getString(historyCursor.getColumnIndex("KEY_NAME")));
            item.setSex(historyCursor.getString(historyCursor.getColumnIndex("KEY_SEX")));
            item.setAge(historyCursor.getString(historyCursor.getColumnIndex("KEY_AGE")));
            item.setNumber(historyCursor.getString(historyCursor.getColumnIndex("KEY_NUMBER")));
            item.setProName(historyCursor.getString(historyCursor.getColumnIndex("KEY_PRO_NAME")));
            item.setProNameNumber(historyCursor.getString(historyCursor.getColumnIndex("KEY_PRO_NAME_NUMBER")));
            item.setSampleType(historyCursor.getString(historyCursor.getColumnIndex("KEY_SAMPLE_TYPE")));
            item.setOperator(historyCursor.getString(historyCursor.getColumnIndex("KEY_OPERATOR")));
            item.setDataResult(historyCursor.getString(historyCursor.getColumnIndex("KEY_DATA_RESULT")));
            // KEY_TEST_RESULT holds a JSON array, which is parsed into the ValueDTO objects that
            // getValue formats.
            String testResultJson = historyCursor.getString(historyCursor.getColumnIndex("KEY_TEST_RESULT"));
            item.setTestResult(parseValueDTOList(testResultJson));

            // KEY_TEST_TIME is read as milliseconds, the same unit that changeTime produces for
            // range queries.
            item.setTestTime(historyCursor.getLong(historyCursor.getColumnIndex("KEY_TEST_TIME")));
            historyList.add(item);
            historyCursor.moveToNext();
        }
        historyCursor.close();
        return historyList;
    }

    //解析测试结果String为List<ValueDTO>
    private List<ValueDTO> parseValueDTOList(String str){

        // The anonymous TypeReference subclass keeps the generic List<ValueDTO> type, so fastjson
        // builds ValueDTO elements rather than generic JSON objects.
        TypeReference<List<ValueDTO>> typeReference = new TypeReference<List<ValueDTO>>() {};
        return JSON.parseObject(str, typeReference);


    }

    //将字符串时间转换为毫秒数
    private long changeTime(String str){
        // Returns 0 after printing the error when str does not match yyyy-MM-dd HH:mm. Parsing
        // uses the device's default time zone.
        long time = 0;
        //获取SimpleDateFormat格式
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try{
            Date date = timeFormat.parse(str);
            time= date.getTime();
        }catch (ParseException e){
            e.printStackTrace();
        }
        return time;
    }

    //格式化时间显示
    private String getFormatDate(long time){
        // Puts the time first and then day.month.year after a slash.
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm/dd.MM.yyyy");
        return format.format(date);
    }
    //获取值
    private String getValue(List<ValueDTO> valueDTOList){
        // Builds one line per ValueDTO, each ending in \r\n. A line holds the name, largeOrSmall,
        // an arrow for low or high, the unit and, unless the arrow is "equal", the reference
        // range. An empty list gives an empty string.
        String string = "";
        // The settings row with this FIXED_UUID must exist, because its KEY_CUSTOM column is read
        // without checking the cursor.
        Cursor cursor = db.rawQuery("select * from settingTable where FIXED_UUID=='b22fe51c91b54f1abc071804dce21b18'",null);
        cursor.moveToFirst();
        String customerType = cursor.getString(cursor.getColumnIndex("KEY_CUSTOM"));
        cursor.close();

        // For this KEY_CUSTOM value, each line also shows the measured value after largeOrSmall
        // and ends with the CT and CT-point lists. The other branch prints neither.
        if ("AT88888".equals(customerType)){
            for( int i = 0;i < valueDTOList.size();i++){
                ValueDTO valueDTO = valueDTOList.get(i);
                string = string+valueDTO.getName()+"  "+valueDTO.getLargeOrSmall()+"  ";

                string = string + valueDTO.getValue();
                // Any arrow other than "low" or "high" gets five spaces in place of an arrow.
                if (valueDTO.getArrow().equals("low")){
                    string = string+"  "+"↓"+"  ";
                }else if (valueDTO.getArrow().equals("high")){
                    string = string+"  "+"↑"+"  ";
                }else{
                    string = string+"     ";
                }
                string = string+valueDTO.getUnit()+"  ";
                if (!valueDTO.getArrow().equals("equal")){
                    // An empty doubleList adds no range, and a two-entry list prints as
                    // (first-second).
                    if (valueDTO.getDoubleList().size() != 0){
                        if (valueDTO.getDoubleList().size() == 2){
                            string = string+"("+valueDTO.getDoubleList().get(0)
                                    +"-"+valueDTO.getDoubleList().get(1)+")";
                        }else{
                            // Longer lists use entries 0 to 3. Entry 0 equal to "0" opens with
                            // "(", otherwise "[". Entry 3 equal to "0" closes with ")", otherwise
                            // "]". Entries 1 and 2 are the bounds, so "0","2.0","8.0","1" gives
                            // "(2.0,8.0]". An entry equal to "-1.0" marks a missing bound.
                            if (!valueDTO.getDoubleList().get(1).equals("-1.0")
                                    &&!valueDTO.getDoubleList().get(2).equals("-1.0")){
                                if (valueDTO.getDoubleList().get(0).equals("0")){
                                    string = string+"(";
                                }else{
                                    string = string+"[";
                                }
                                if (valueDTO.getDoubleList().get(3).equals("0")){
                                    string = string+valueDTO.getDoubleList().get(1)+","
                                            +valueDTO.getDoubleList().get(2)+")";
                                }else{
                                    string = string+valueDTO.getDoubleList().get(1)+","
                                            +valueDTO.getDoubleList().get(2)+"]";
                                }
                            }else{
                                // A missing lower bound prints only the upper one. With entry 2 at
                                // "5.0", entry 3 "0" gives "<5.0" and any other value gives
                                // "<=5.0".
                                if (valueDTO.getDoubleList().get(1).equals("-1.0")){
                                    if (valueDTO.getDoubleList().get(3).equals("0")){
                                        string = string+"<"+valueDTO.getDoubleList().get(2);
                                    }else{
                                        string = string+"<="+valueDTO.getDoubleList().get(2);
                                    }
                                }else{
                                    // Here the upper bound is missing, so entry 1 follows ">" when
                                    // entry 0 is "0", otherwise ">=".
                                    if (valueDTO.getDoubleList().get(0).equals("0")){
                                        string = string+">"+valueDTO.getDoubleList().get(1);
                                    }else{
                                        string = string+">="+valueDTO.getDoubleList().get(1);
                                    }
                                }
                            }
                        }
                    }
                }
                for (int j = 0;j < valueDTO.getcTList().size();j++){
                    // The cast to int drops the fraction, so 27.8 prints as 27, and each number is
                    // followed by a space.
                    string = string+String.valueOf((int)(valueDTO.getcTList().get(j).doubleValue()))+" ";
                }
                for (int j = 0;j < valueDTO.getCtPointList().size();j++){
                    string = string+String.valueOf((int)(valueDTO.getCtPointList().get(j).doubleValue()))+" ";
                }

                string = string+"\r\n";
            }
        }else{
            // Same line layout as above, but without the measured value and the CT lists.
            for (int i = 0;i < valueDTOList.size();i++){
                ValueDTO valueDTO = valueDTOList.get(i);
                string = string + valueDTO.getName()+"  "+valueDTO.getLargeOrSmall()+"  ";
                if(valueDTO.getArrow().equals("low")){
                    string = string+"  "+"↓"+"  ";
                }else if (valueDTO.getArrow().equals("high")){
                    string = string+"  "+"↑"+"  ";
                }else{
                    string = string +"     ";
                }

                string = string + valueDTO.getUnit()+"  ";
                if (!valueDTO.getArrow().equals("equal")){
                    if (valueDTO.getDoubleList().size() != 0){
                        if (valueDTO.getDoubleList().size() == 2){
                            string = string+"("+valueDTO.getDoubleList().get(0)
                                    +"-"+valueDTO.getDoubleList().get(1)+")";
                        }else{
                            if (!valueDTO.getDoubleList().get(1).equals("-1.0")
                                    &&!valueDTO.getDoubleList().get(2).equals("-1.0")){
                                if (valueDTO.getDoubleList().get(0).equals("0")){
                                    string = string+"(";
                                }else{
                                    string = string+"[";
                                }
                                if (valueDTO.getDoubleList().get(3).equals("0")){
                                    string = string+valueDTO.getDoubleList().get(1)+","
                                            +valueDTO.getDoubleList().get(2)+")";
                                }else{
                                    string = string+valueDTO.getDoubleList().get(1)+","
                                            +valueDTO.getDoubleList().get(2)+"]";
                                }
                            }else{
                                if (valueDTO.getDoubleList().get(1).equals("-1.0")){
                                    if (valueDTO.getDoubleList().get(3).equals("0")){
                                        string = string+"<"+valueDTO.getDoubleList().get(2);
                                    }else{
                                        string = string+"<="+valueDTO.getDoubleList().get(2);
                                    }
                                }else{
                                    if (valueDTO.getDoubleList().get(0).equals("0")){
                                        string = string+">"+valueDTO.getDoubleList().get(1);
                                    }else{
                                        string = string+">="+valueDTO.getDoubleList().get(1);
                                    }
                                }
                            }
                        }
                    }
                }
                string = string+"\r\n";
            }
        }
        return string;
    }
    //Item 平移出现
    private void translateAnimation(){
        //第二个和第四个参数是X轴变化，第六个和第八个参数是Y轴变化
        translateAnimationShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
        // Show slides the panel in from one full width to the right, and hide slides it back out.
        // Each takes 100 ms.
        translateAnimationShow.setRepeatMode(Animation.REVERSE);
        translateAnimationShow.setDuration(100);
        //平移隐藏动画
        translateAnimationHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
        // Both animations are replaced on every getView call. The buttons of every row start
        // whichever pair was built last.
        translateAnimationHide.setRepeatMode(Animation.REVERSE);
        translateAnimationHide.setDuration(100);
    }
}
