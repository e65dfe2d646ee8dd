/*
 * Shows a settings page that imports calibration "code" files from removable storage into the
 * local SQLite table codeTable, and lets the user edit the stored gain of an imported product and
 * batch. Searching lists the matching files into a spinner, and reading one runs saveFile on a
 * worker thread. That method XORs, Base64-decodes and parses the file, checks the checksum of
 * every block, and then inserts or replaces the row for that item number and batch. Worker threads
 * report back through page7Handler message codes, which show dialogs or fill the gain field. The
 * read button stays disabled until an OK press on a dialog posts code 0.
 */
package com.velvivan.at.myapplication;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSON;
import com.velvivan.at.myapplication.Base.CodeDTO;
import com.velvivan.at.myapplication.Base.LinePositionDTO;
import com.velvivan.at.myapplication.Base.PiecewiseLineDTO;
import com.velvivan.at.myapplication.Base.ResultDTO;
import com.velvivan.at.myapplication.Base.SampleDTO;
import com.velvivan.at.myapplication.Base.SampleTypeDTO;
import com.velvivan.at.myapplication.Base.ValidIntervalBO;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Everything is wired in onCreateView; the fragment's fields are shared between UI listeners, the
 * file threads and the handler.
 */
public class SettingPage7 extends Fragment {

    private View view;
    private Button btnRead;
    private Button btnSearch;
    private Spinner spinnerFile;

    /**
     * Written by the search thread and read back inside its runOnUiThread block; it holds only the
     * names that passed the CODE*.bin filter.
     */
    private List<String> fileList = new ArrayList<String>();

    /**
     * Opened once in onCreateView; db is the writable handle used by every query, update, insert
     * and delete on this page.
     */
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase db;

    private Spinner spinnerProName;
    private Spinner spinnerBatchNumber;
    private EditText etGain;
    private Button btnSave;
    private Button btnRefresh;
    /**
     * Back the product and batch spinners; they are cleared and refilled in place before a new
     * adapter is built over them.
     */
    List<String> proNameList = new ArrayList<>();
    List<String> batchNumberList = new ArrayList<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * worker threads reach the UI by sending these codes: 0 re-enables the read button, 1 reports
     * a checksum mismatch, 2 reports a successful save, 3 reports an invalid code, and 4 puts
     * msg.obj into the gain field.
     */
    @SuppressLint("HandlerLeak")
    public Handler page7Handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //按键恢复
                    btnRead.setClickable(true);
                    btnRead.setSelected(false);
                    break;
                case 1: //提示信息
                    showPopErrorWindowDialog(getContext(), getContext().getResources().getString(R.string.page7_checksum_error));
                    break;
                // Sent by saveFile after a row has been inserted; the OK button of this dialog
                // posts code 0, which frees the read button.
                case 2:
                    showPopGoodWindowDialog(getContext(), getContext().getResources().getString(R.string.resultDialog_save_success));
                    break;
                case 3:
                    showPopErrorWindowDialog(getContext(), getContext().getResources().getString(R.string.testFragment_code_invalid));
                    break;
                // Sent by the batch spinner listener with the stored CODE_GAIN string in msg.obj.
                case 4:
                    etGain.setText(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setting_page7, container, false);
        btnRead = view.findViewById(R.id.btn_read);
        btnSearch = view.findViewById(R.id.btn_search);
        spinnerFile = view.findViewById(R.id.spinner_file);

        // The database is opened before any listener is set, because the spinner loading below and
        // every handler use db.
        databaseHelper = new DatabaseHelper(getActivity());
        db = databaseHelper.getWritableDatabase();

        /**
         * 查找按钮监听事件
         */
        btnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getFileList();
            }
        });

        /**
         * .bin文件读取按钮监听事件
         */
        btnRead.setOnClickListener(new View.OnClickListener() {

            // An empty spinner (no search yet, or no matching files) leaves the button untouched
            // and starts no thread.
            public void onClick(View view) {
                if (spinnerFile.getCount() != 0) {
                    String selectFile = spinnerFile.getSelectedItem().toString();
                    if (!StringUtils.isEmpty(selectFile)) {
                        // The button is locked before the thread starts so a second press cannot
                        // start a parallel import; only handler code 0 unlocks it.
                        btnRead.setClickable(false);
                        btnRead.setSelected(true);
                        saveFile(selectFile);
                    }
                }
            }
        });
        spinnerProName = view.findViewById(R.id.page7_sp_proName);
        spinnerBatchNumber = view.findViewById(R.id.page7_sp_batchNumber);
        etGain = view.findViewById(R.id.page7_et_gain);
        btnSave = view.findViewById(R.id.page7_btn_save);
        btnRefresh = view.findViewById(R.id.page7_btn_refresh);
        // Fills the product spinner with one entry per distinct CODE_FULL_PRO_NAME, in the order
        // the rows come back; an empty table gives an empty spinner.
        Cursor cs = db.rawQuery("select * from codeTable", null);
        cs.moveToFirst();
        proNameList.clear();
        while (!cs.isAfterLast()) {
            String proName = cs.getString(cs.getColumnIndex("CODE_FULL_PRO_NAME"));
            proNameList.add(proName);
            cs.moveToNext();
        }
        // Works in place on proNameList, so the adapter below sees the list without duplicates.
        removeDuplicateProNames(proNameList);
        ArrayAdapter<String> proNameAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_page7, R.id.page7_row, proNameList);
        spinnerProName.setAdapter(proNameAdapter);
        spinnerProName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes proNameList, which is the same list the adapter was built
                // on.
                String proName = proNameList.get(i);
                batchNumberList.clear();
                // Lists every batch code stored under the chosen product; each import keeps one
                // row per item number and batch, so one product can show several batches.
                Cursor cs = db.rawQuery("select * from codeTable where CODE_FULL_PRO_NAME = ?", new String[]{String.valueOf(proName)});
                cs.moveToFirst();
                while (!cs.isAfterLast()) {
                    String batchCode = cs.getString(cs.getColumnIndex("CODE_BATCHCODE"));
                    batchNumberList.add(batchCode);
                    cs.moveToNext();
                }
                ArrayAdapter<String> batchCodeAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_page7, R.id.page7_row, batchNumberList);
                spinnerBatchNumber.setAdapter(batchCodeAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerBatchNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Both spinners' current selections identify one row; its gain is shown so it can
                // be edited and saved.
                Cursor cs = db.rawQuery("select * from codeTable where CODE_BATCHCODE=? and CODE_FULL_PRO_NAME=?", new String[]{spinnerBatchNumber.getSelectedItem().toString(), spinnerProName.getSelectedItem().toString()});
                cs.moveToFirst();
                // Assumes the query found a row; the gain is read as text and displayed unchanged.
                String gainStr = cs.getString(cs.getColumnIndex("CODE_GAIN"));
                Message msg = new Message();
                msg.what = 4;
                msg.obj = gainStr;
                page7Handler.sendMessage(msg);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty code table no batch is selected and there is nothing to save.
                if (spinnerBatchNumber.getSelectedItem() == null) {
                    return;
                }
                // The row is looked up again by batch and product name so that its UUID can key
                // the update.
                Cursor cs = db.rawQuery("select * from codeTable where CODE_BATCHCODE=? and CODE_FULL_PRO_NAME=?", new String[]{spinnerBatchNumber.getSelectedItem().toString(), spinnerProName.getSelectedItem().toString()});
                if (!cs.moveToFirst()) {
                    return;
                }
                // The update uses CODE_UUID rather than the names, which changes only the row
                // found first.
                String uuid = cs.getString(cs.getColumnIndex("CODE_UUID"));
                ContentValues contentValue = new ContentValues();
                contentValue.put("CODE_GAIN", etGain.getText().toString());
                // The edit text is stored as entered; saveFile later reads this column back with
                // Integer.valueOf when the same item and batch are re-imported.
                db.update("codeTable", contentValue, "CODE_UUID = ?", new String[]{uuid}); //更新数据库中对应uuid的数据
            }
        });
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same loading as in onCreateView, repeated so rows imported since the page opened
                // appear in the product spinner.
                Cursor cs = db.rawQuery("select * from codeTable", null);
                cs.moveToFirst();
                proNameList.clear();
                while (!cs.isAfterLast()) {
                    String proName = cs.getString(cs.getColumnIndex("CODE_FULL_PRO_NAME"));
                    proNameList.add(proName);
                    cs.moveToNext();
                }
                removeDuplicateProNames(proNameList);
                ArrayAdapter<String> proNameAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_page7, R.id.page7_row, proNameList);
                spinnerProName.setAdapter(proNameAdapter);
            }
        });
        return view;
    }

    /**
     * Keeps the first occurrence of each value and drops the later ones, comparing with equals.
     * The inner loop runs from the end toward i, so a removal never shifts an index still to be
     * visited. Example: [A, B, A, C, B] loses index 2 for i=0, giving [A, B, C, B], then index 3
     * for i=1, giving [A, B, C]. The list passed in is changed and returned; null elements are not
     * allowed at position j.
     */
    private List<String> removeDuplicateProNames(List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
        return list;
    }


    /**
     * 获取.bin文件列表
     */

    public void getFileList() {
        // File access runs off the UI thread; the spinner is updated back on the UI thread through
        // runOnUiThread.
        new Thread() {
            public void run() {
                String usbpath = FileToolsUtil.getStoragePaths(getContext());
                Log.i("usbpath", usbpath);
                // With no storage path, the worker makes its own Looper so it can show the error
                // dialog. Looper.loop blocks until the dialog's OK quits that looper, and then the
                // thread returns.
                if (TextUtils.isEmpty(usbpath)) {
                    Looper.prepare();
                    showPopErrorWindowDialog(getContext(), getContext().getResources().getString(R.string.page2_u_disk_error));
                    Looper.loop();
                    return;
                } else {
                    try {
                        // Cleared on the worker before refilling, so each search replaces the
                        // previous results instead of adding to them.
                        fileList.clear();
                        List<String> list = FileUtil.listFileNames(usbpath);
                        for (int k = 0; k < list.size(); k++) {
                            String fileName = list.get(k);
                            // Keeps names that start with "CODE" and end with ".bin". Example:
                            // "CODE01.bin" has length 10 and ".bin" at index 6, which equals 10 -
                            // 4.
                            if (fileName.indexOf("CODE") == 0 && fileName.lastIndexOf(".bin") == fileName.length() - 4) {
                                fileList.add(fileName);
                            }
                        }
                        // The spinner is filled once the folder has been read.
                        getActivity().runOnUiThread(new Runnable() {
                            // Views may only be touched on the UI thread, so the adapter is built
                            // here from a copy of fileList.
                            public void run() {
                                if (fileList.size() != 0) {
                                    String[] str = new String[fileList.size()];
                                    for (int i = 0; i < fileList.size(); i++) {
                                        str[i] = fileList.get(i);
                                    }
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner, R.id.row, str);
                                    spinnerFile.setAdapter(adapter);
                                } else {
                                    // An empty adapter replaces any older list, so the read
                                    // button's getCount check sees 0 and does nothing.
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner, R.id.row);
                                    spinnerFile.setAdapter(adapter);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }


    /**
     * 保存.bin文件数据到本地数据库
     */

    private void saveFile(final String fileName) {
        // Parses and stores one file on a worker thread. Every outcome ends in a dialog, shown
        // either here on the worker's own looper or through page7Handler, and the dialog's OK is
        // what re-enables the read button.
        new Thread() {
            public void run() {
                String usbpath = FileToolsUtil.getStoragePaths(getContext());
                Log.i("usbpath", usbpath);
                if (TextUtils.isEmpty(usbpath)) {
                    Looper.prepare();
                    showPopErrorWindowDialog(getContext(), getContext().getResources().getString(R.string.page2_u_disk_error));
                    Looper.loop();
                    return;
                } else {
                    try {
                        // A file can vanish between the search and the read, so existence is
                        // checked again; the dialog blocks the thread the same way as the missing
                        // storage case.
                        if (!FileUtil.exist(usbpath + "/" + fileName)) {
                            Looper.prepare();
                            showPopErrorWindowDialog(getContext(), getContext().getResources().getString(R.string.page7_file_not_exist));
                            Looper.loop();
                            return;
                        }
                        // Each byte is XORed with 76 before Base64 decoding; the decoded bytes are
                        // read as a String in the platform default charset.
                        byte[] fileBytes = FileUtil.readBytes(usbpath + "/" + fileName);
                        byte[] base64Bytes = new byte[fileBytes.length];
                        for (int i = 0; i < fileBytes.length; i++) {
                            base64Bytes[i] = (byte) (fileBytes[i] ^ 76);
                        }
                        byte[] decodedBytes = Base64.decode(base64Bytes);
                        String codeText = new String(decodedBytes);
                        Log.i("ddd", codeText);
                        // Lines must end in CRLF; each value sits after the first ':' of its line,
                        // and each checksum after the first ']'.
                        String[] lines = codeText.split("\r\n");
                        int checkSum = 0;
                        // Only true when the sample just parsed closes the last result; any
                        // checksum failure or malformed block breaks out with it false, which
                        // leads to code 3.
                        boolean isEndTag = false; // set once the last sample of the last result is read
                        CodeDTO codeDTO = new CodeDTO();
                        List<ResultDTO> resultList = new ArrayList<>();
                        ResultDTO resultDTO = new ResultDTO();
                        List<SampleDTO> sampleList = new ArrayList<>();
                        int resultCount = 0;
                        int sampleCount = 0;
                        // Blocks are found by marker lines, and after each block the index jumps
                        // past it. Lines that match neither marker are skipped.
                        for (int i = 0; i < lines.length; i++) {
                            if (lines[i].contains("Global Param")) {
                                // The global block is fixed: FitMode, item number, batch,
                                // incubation time, expiry, minimum valid value, scan line count,
                                // line positions, sample count, sample types, result count, double
                                // T, full name, then the checksum on line i+14.
                                if (!lines[i + 1].split(":")[0].equals("FitMode")) {
                                    isEndTag = false;
                                    break;
                                }
                                // The checksum is 55 plus every numeric field of the block, plus
                                // each line position and sample type, plus the character sum of
                                // the full name.
                                int fitMode = Integer.parseInt(lines[i + 1].split(":")[1]); //拟合方式
                                codeDTO.setFitModel(fitMode);
                                checkSum = 55 + fitMode; //校验和从55起算
                                checkSum = checkSum + Integer.parseInt(lines[i + 2].split(":")[1]); //项目编号
                                codeDTO.setItemNumber(lines[i + 2].split(":")[1]);
                                checkSum = checkSum + Integer.parseInt(lines[i + 3].split(":")[1]); //批号
                                codeDTO.setBatchCode(lines[i + 3].split(":")[1]);
                                int temp = Integer.parseInt(lines[i + 4].split(":")[1]);
                                checkSum = checkSum + temp;
                                codeDTO.setIncubationTime(temp);
                                checkSum = checkSum + Integer.parseInt(lines[i + 5].split(":")[1]); //有效期
                                codeDTO.setExpiryDate(lines[i + 5].split(":")[1]);
                                temp = Integer.parseInt(lines[i + 6].split(":")[1]); //最小有效值
                                checkSum = checkSum + temp;
                                codeDTO.setMinValidValue(temp);
                                temp = Integer.parseInt(lines[i + 7].split(":")[1]);
                                checkSum = checkSum + temp;
                                codeDTO.setScanLineCount(temp);
                                // Only the first scanLineCount comma-separated positions are read
                                // and summed; extra entries are ignored, and too few throw into
                                // the catch.
                                String[] linePos = lines[i + 8].split(":")[1].split(",");
                                List<LinePositionDTO> linePositionList = new ArrayList<>();
                                for (int j = 0; j < temp; j++) {
                                    LinePositionDTO linePositionDTO = new LinePositionDTO();
                                    checkSum = checkSum + Integer.parseInt(linePos[j]);
                                    linePositionDTO.setLinePos(Integer.parseInt(linePos[j]));
                                    linePositionList.add(linePositionDTO);
                                }
                                codeDTO.setLinePosList(linePositionList);
                                // sampleCount is kept for the loop below, because it also decides
                                // which sample number closes a result in the sample blocks.
                                sampleCount = Integer.parseInt(lines[i + 9].split(":")[1]);
                                checkSum = checkSum + sampleCount;
                                codeDTO.setSampleCount(sampleCount);
                                // As with the line positions, the number of sample types read
                                // equals sampleCount.
                                String[] sampleType = lines[i + 10].split(":")[1].split(",");
                                List<SampleTypeDTO> sampleTypeList = new ArrayList<>();
                                for (int j = 0; j < sampleCount; j++) {
                                    SampleTypeDTO sampleTypeDTO = new SampleTypeDTO();
                                    checkSum = checkSum + Integer.parseInt(sampleType[j]);
                                    sampleTypeDTO.setSampleType(Integer.parseInt(sampleType[j]));
                                    sampleTypeList.add(sampleTypeDTO);
                                }
                                codeDTO.setSampleTypeList(sampleTypeList);
                                resultCount = Integer.parseInt(lines[i + 11].split(":")[1]);
                                codeDTO.setResultCount(resultCount);
                                checkSum = checkSum + resultCount;
                                checkSum = checkSum + Integer.parseInt(lines[i + 12].split(":")[1]); //双T值
                                codeDTO.setDoubleT(lines[i + 12].split(":")[1]);
                                // The name is added to the checksum through charCodeSum; for
                                // example, "AB" adds 65 + 66 = 131.
                                String fullProName = lines[i + 13].split(":")[1]; //项目名称
                                checkSum = checkSum + charCodeSum(fullProName);
                                codeDTO.setFullProName(fullProName);
                                // On a mismatch code 1 is posted, and because isEndTag is false,
                                // code 3 is posted after the loop as well, so two error dialogs
                                // appear.
                                if (checkSum != Integer.parseInt(lines[i + 14].split("]")[1])) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    page7Handler.sendMessage(msg);
                                    isEndTag = false;
                                    break;
                                }
                                // Index i+14 is the checksum line; with the loop's i++ the scan
                                // resumes on the line after it.
                                i = i + 14;
                            } else if (lines[i].contains("ResultNO, SampleNO")) {
                                SampleDTO sampleDTO = new SampleDTO();
                                // The header's text after ']' holds resultNO and sampleNO,
                                // separated by a comma; the block checksum restarts at 55 plus
                                // both numbers.
                                String resultNO = lines[i].split("]")[1].split(",")[0];
                                checkSum = 55 + Integer.parseInt(resultNO); //校验和从55起算
                                String sampleNO = lines[i].split("]")[1].split(",")[1];
                                // Sample number 0 starts a new ResultDTO and sample list, so the
                                // samples of one result must arrive in order starting at 0.
                                if (Integer.parseInt(sampleNO) == 0) {
                                    resultDTO = new ResultDTO();
                                    sampleList = new ArrayList<>();
                                }
                                checkSum = checkSum + Integer.parseInt(sampleNO);
                                int sampleMode = Integer.parseInt(lines[i + 1].split(":")[1]);
                                sampleDTO.setMode(sampleMode);
                                checkSum = checkSum + sampleMode;
                                String proName = lines[i + 2].split(":")[1];
                                checkSum = checkSum + charCodeSum(proName);
                                sampleDTO.setProName(proName);
                                String unit = lines[i + 3].split(":")[1];
                                checkSum = checkSum + charCodeSum(unit);
                                sampleDTO.setUnit(unit);
                                int decimalNumber = Integer.parseInt(lines[i + 4].split(":")[1]);
                                sampleDTO.setDecimalNumber(decimalNumber);
                                // callDataCount sets how many piecewise lines follow at i+6
                                // onward, and so it shifts the position of every later line in the
                                // block.
                                int callDataCount = Integer.parseInt(lines[i + 5].split(":")[1]);
                                sampleDTO.setCallDataCount(callDataCount);
                                checkSum = checkSum + decimalNumber + callDataCount;
                                List<PiecewiseLineDTO> callDataList = new ArrayList<>();
                                for (int j = 0; j < callDataCount; j++) {
                                    PiecewiseLineDTO piecewiseLineDTO = new PiecewiseLineDTO();
                                    // Fields 1 and 2 of each line hold the test value and
                                    // concentration scaled by 10000; for example, 12500 becomes
                                    // 1.25. The raw integers go into the checksum.
                                    String[] split = lines[i + 6 + j].split(":")[1].split(",");
                                    piecewiseLineDTO.setTestValue(Double.parseDouble(split[1]) / 10000.0);
                                    piecewiseLineDTO.setConcentration(Double.parseDouble(split[2]) / 10000.0);
                                    checkSum = checkSum + Integer.parseInt(split[1]) + Integer.parseInt(split[2]);
                                    callDataList.add(piecewiseLineDTO);
                                }
                                sampleDTO.setPiecewiseLineList(callDataList);
                                // The four fit parameters are scaled by 1000000, so 2500000
                                // becomes 2.5; the valid interval, k and double-T value below use
                                // 10000.
                                String[] paramList = lines[i + 6 + callDataCount].split(":")[1].split(",");
                                sampleDTO.setParamA(Double.parseDouble(paramList[0]) / 1000000.0);
                                sampleDTO.setParamB(Double.parseDouble(paramList[1]) / 1000000.0);
                                sampleDTO.setParamC(Double.parseDouble(paramList[2]) / 1000000.0);
                                sampleDTO.setParamD(Double.parseDouble(paramList[3]) / 1000000.0);
                                checkSum = checkSum + Integer.parseInt(paramList[0]) + Integer.parseInt(paramList[1]) + Integer.parseInt(paramList[2]) + Integer.parseInt(paramList[3]);
                                String[] interval = lines[i + 7 + callDataCount].split(":")[1].split(",");
                                ValidIntervalBO validIntervalBO = new ValidIntervalBO();
                                validIntervalBO.setMinValue(Double.parseDouble(interval[0]) / 10000.0);
                                validIntervalBO.setMaxValue(Double.parseDouble(interval[1]) / 10000.0);
                                sampleDTO.setValidInterval(validIntervalBO);
                                checkSum = checkSum + Integer.parseInt(interval[0]) + Integer.parseInt(interval[1]);
                                String k = lines[i + 8 + callDataCount].split(":")[1];
                                sampleDTO.setK(Double.parseDouble(k) / 10000.0);
                                checkSum = checkSum + Integer.parseInt(k);
                                // The first and fourth concentration fields are stored as raw
                                // strings, and only the second and third are scaled by 10000. All
                                // four are summed as integers.
                                String[] concentration = lines[i + 9 + callDataCount].split(":")[1].split(",");
                                sampleDTO.setConcentrationOne(concentration[0]);
                                sampleDTO.setConcentrationTwo(Double.parseDouble(concentration[1]) / 10000);
                                sampleDTO.setConcentrationThree(Double.parseDouble(concentration[2]) / 10000);
                                sampleDTO.setConcentrationFour(concentration[3]);
                                checkSum = checkSum + Integer.parseInt(concentration[0]) + Integer.parseInt(concentration[1]) + Integer.parseInt(concentration[2]) + Integer.parseInt(concentration[3]);
                                String ratio = lines[i + 10 + callDataCount].split(":")[1];
                                sampleDTO.setDoubleTValue(Double.parseDouble(ratio) / 10000.0);
                                checkSum = checkSum + Integer.parseInt(ratio);
                                // The block's checksum line sits at i+11+callDataCount; a mismatch
                                // posts code 1 and ends parsing.
                                if (checkSum != Integer.parseInt(lines[i + 11 + callDataCount].split("]")[1])) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    page7Handler.sendMessage(msg);
                                    isEndTag = false;
                                    break;
                                }
                                // Index i then points just before the checksum line; the loop's
                                // i++ visits that line, which matches neither marker and is passed
                                // over.
                                i = i + 10 + callDataCount;
                                sampleList.add(sampleDTO);
                                // A result is complete when its sample number reaches
                                // sampleCount-1, and the file is complete when that result is
                                // number resultCount-1. Example: with 2 samples and 3 results, the
                                // header "2,1" sets isEndTag.
                                if (Integer.parseInt(sampleNO) == sampleCount - 1) {
                                    resultDTO.setSampleList(sampleList);
                                    resultList.add(resultDTO);
                                    if (Integer.parseInt(resultNO) == resultCount - 1) {
                                        codeDTO.setResultList(resultList);
                                        isEndTag = true;
                                    }
                                }
                            }
                        }
                        // Nothing is written unless the whole file parsed and passed its
                        // checksums; codes 1, 3 or an exception leave the table unchanged.
                        if (isEndTag) {
                            // A code is identified by item number and batch, and the count decides
                            // between a plain insert and a replacement.
                            Cursor cs = db.rawQuery("select * from codeTable where CODE_ITEM_NUMBER=? and CODE_BATCHCODE=?", new String[]{String.valueOf(codeDTO.getItemNumber()), String.valueOf(codeDTO.getBatchCode())});
                            if (cs.getCount() == 0) {
                                // The new row gets a random UUID with its dashes removed (32 hex
                                // characters), which the gain Save button uses as its key.
                                UUID uuid = UUID.randomUUID();
                                ContentValues cv = new ContentValues();
                                cv.put("CODE_UUID", uuid.toString().replace("-", ""));
                                cv.put("CODE_FIT_MODEL", codeDTO.getFitModel());
                                cv.put("CODE_ITEM_NUMBER", codeDTO.getItemNumber());
                                cv.put("CODE_BATCHCODE", codeDTO.getBatchCode());
                                cv.put("CODE_INCUBATION_TIME", codeDTO.getIncubationTime());
                                cv.put("CODE_EXPIRY_DATE", codeDTO.getExpiryDate());
                                cv.put("CODE_MIN_VALID_VALUE", codeDTO.getMinValidValue());
                                cv.put("CODE_SCAN_LINE_COUNT", codeDTO.getScanLineCount());
                                cv.put("CODE_LINE_POS_LIST", saveCodeLinePosList(codeDTO.getLinePosList()));
                                cv.put("CODE_SAMPLE_COUNT", codeDTO.getSampleCount());
                                cv.put("CODE_SAMPLE_TYPE_LIST", saveCodeSampleTypeList(codeDTO.getSampleTypeList()));
                                cv.put("CODE_RESULT_COUNT", codeDTO.getResultCount());
                                cv.put("CODE_DOUBLE_T", codeDTO.getDoubleT());
                                cv.put("CODE_FULL_PRO_NAME", codeDTO.getFullProName());
                                cv.put("CODE_RESULT_LIST", saveCodeResultList(codeDTO.getResultList()));
                                // On a first import the gain comes from codeDTO, which the parser
                                // above never sets.
                                cv.put("CODE_GAIN", codeDTO.getGain());
                                db.insert("codeTable", null, cv);
                                Log.i("page7数据保存:", "成功");
                                Message msg = new Message();
                                msg.what = 2;
                                page7Handler.sendMessage(msg);
                            } else {
                                // On a re-import the stored gain is read first, because the delete
                                // below removes the row that holds it.
                                cs.moveToFirst();
                                int gain = Integer.valueOf(cs.getString(cs.getColumnIndex("CODE_GAIN")));
                                // The old row or rows for this item and batch are removed and a
                                // fresh row is inserted with a new UUID, so there is one row per
                                // pair afterwards.
                                db.execSQL("delete from codeTable where CODE_ITEM_NUMBER=? and CODE_BATCHCODE=?", new Object[]{codeDTO.getItemNumber(), codeDTO.getBatchCode()});
                                UUID uuid = UUID.randomUUID();
                                ContentValues cv = new ContentValues();
                                cv.put("CODE_UUID", uuid.toString().replace("-", ""));
                                cv.put("CODE_FIT_MODEL", codeDTO.getFitModel());
                                cv.put("CODE_ITEM_NUMBER", codeDTO.getItemNumber());
                                cv.put("CODE_BATCHCODE", codeDTO.getBatchCode());
                                cv.put("CODE_INCUBATION_TIME", codeDTO.getIncubationTime());
                                cv.put("CODE_EXPIRY_DATE", codeDTO.getExpiryDate());
                                cv.put("CODE_MIN_VALID_VALUE", codeDTO.getMinValidValue());
                                cv.put("CODE_SCAN_LINE_COUNT", codeDTO.getScanLineCount());
                                cv.put("CODE_LINE_POS_LIST", saveCodeLinePosList(codeDTO.getLinePosList()));
                                cv.put("CODE_SAMPLE_COUNT", codeDTO.getSampleCount());
                                cv.put("CODE_SAMPLE_TYPE_LIST", saveCodeSampleTypeList(codeDTO.getSampleTypeList()));
                                cv.put("CODE_RESULT_COUNT", codeDTO.getResultCount());
                                cv.put("CODE_DOUBLE_T", codeDTO.getDoubleT());
                                cv.put("CODE_FULL_PRO_NAME", codeDTO.getFullProName());
                                cv.put("CODE_RESULT_LIST", saveCodeResultList(codeDTO.getResultList()));
                                // A stored gain of 0 is treated as unset and replaced by codeDTO's
                                // gain; any other value carries over from the old row.
                                if (gain == 0) {
                                    cv.put("CODE_GAIN", codeDTO.getGain());
                                } else {
                                    cv.put("CODE_GAIN", gain);
                                }
                                db.insert("codeTable", null, cv);
                                Log.i("page7数据保存:", "成功");
                                Message msg = new Message();
                                msg.what = 2;
                                page7Handler.sendMessage(msg);
                            }
                        } else {
                            // Reached when the loop ended without closing the last result,
                            // including after a checksum failure.
                            Message msg = new Message();
                            msg.what = 3;
                            page7Handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        page7Handler.sendEmptyMessage(3); // a file that does not parse is an invalid code; its OK frees the button
                    }
                }
            }
        }.start();
    }

    //保存测试结果
    private String saveCodeResultList(List<ResultDTO> list) {
        // Results and their nested samples are stored as one JSON string in CODE_RESULT_LIST.
        return JSON.toJSONString(list);
    }

    //保存样品类型
    private String saveCodeSampleTypeList(List<SampleTypeDTO> list) {
        return JSON.toJSONString(list);
    }

    //保存线位置列表
    private String saveCodeLinePosList(List<LinePositionDTO> list) {
        // The true argument asks fastjson for pretty-printed output, so this column holds
        // formatted JSON, unlike the other two lists.
        return JSON.toJSONString(list, true);
    }

    //计算字符串各字符码值之和
    public static int charCodeSum(String value) {
        // Adds each character's UTF-16 code unit value; an empty string gives 0. It feeds the name
        // and unit terms of the checksums.
        char[] chars = value.toCharArray();
        int sum = 0;
        for (int i = 0; i < chars.length; i++) {
            sum += chars[i];
        }
        return sum;
    }

    //异常信息提示框
    public void showPopErrorWindowDialog(Context context, String info) {
        // Called either on the main thread by page7Handler or on a file thread between
        // Looper.prepare and Looper.loop; the looper captured below tells the two apart.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);
        final Looper looper = Looper.myLooper(); // the thread that shows the dialog
        View layout = inflater.inflate(R.layout.pop_warning_window, null);
        SuperEllipseImageButton bt = layout.findViewById(R.id.btn_ok);
        bt.setText(context.getResources().getString(R.string.superImageBtn_ok));
        bt.setSize(24);
        bt.setColor(Color.WHITE);
        TextView t = layout.findViewById(R.id.message);
        t.setText(info);
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Message msg = new Message();
                msg.what = 0;
                page7Handler.sendMessage(msg);
                if (looper != Looper.getMainLooper()) {
                    looper.quitSafely(); // ends the file thread's Looper.loop once its dialog is closed
                }
            }
        });
        dialog.addContentView(layout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        // Cancelling is disabled, so the OK button is the only exit. That keeps the code 0 message
        // and the looper quit from being skipped, which would leave the read button locked or the
        // thread waiting.
        dialog.setCancelable(false);
        dialog.show();
    }

    //成功信息提示框
    public void showPopGoodWindowDialog(Context context, String info) {
        // Only page7Handler code 2 shows this dialog, on the handler's thread, so it has no looper
        // to quit.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);
        View layout = inflater.inflate(R.layout.pop_good_window, null);
        SuperEllipseImageButton bt = layout.findViewById(R.id.btn_ok);
        bt.setText(context.getResources().getString(R.string.superImageBtn_ok));
        bt.setSize(24);
        bt.setColor(Color.WHITE);
        TextView t = layout.findViewById(R.id.message);
        t.setText(info);
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Posting code 0 unlocks the read button after a successful import.
                dialog.dismiss();
                Message msg = new Message();
                msg.what = 0;
                page7Handler.sendMessage(msg);
            }
        });
        dialog.addContentView(layout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
    }
}
