/*
 * Runs the test screen of an instrument that is driven over a serial port with short text
 * commands, and answers JSON export requests that arrive on a second serial port. Commands are
 * queued in saveMessageList and sent one at a time by messageQueue, which sets type from the
 * command text. receive cuts the incoming bytes into '&'-framed replies, and parsingData reads
 * each reply according to type and posts UI work to testHandler. The reply handling also queues
 * the next command, which forms chains such as RST, RETURN, ABSMOVE, SCAN, code lookup, FLUOST and
 * then the stored result. The threads share type, isSendInstruct, resultLinkedList, codeDTO and
 * testDTO, and onCreate must run before onCreateView because testDTO is created there. The second
 * port runs a parallel path through receiveDb9, parsingDb9Data and db9SendMessageList, which turns
 * rows of testTable into JSON lines.
 */
package com.velvivan.at.myapplication;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import android_serialport_api.SerialPort;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.v24.message.ORU_R01;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.velvivan.at.myapplication.Base.CodeDTO;
import com.velvivan.at.myapplication.Base.DB9ValueDTO;
import com.velvivan.at.myapplication.Base.Db9DataDTO;
import com.velvivan.at.myapplication.Base.LinePositionDTO;
import com.velvivan.at.myapplication.Base.PiecewiseLineDTO;
import com.velvivan.at.myapplication.Base.ResultDTO;
import com.velvivan.at.myapplication.Base.SampleDTO;
import com.velvivan.at.myapplication.Base.SampleTypeDTO;
import com.velvivan.at.myapplication.Base.SortResultDTO;
import com.velvivan.at.myapplication.Base.TestDTO;
import com.velvivan.at.myapplication.Base.ValidIntervalBO;
import com.velvivan.at.myapplication.Base.ValueDTO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.StringUtils;

/**
 * Worker threads and the port-open flags are static, so they outlive one instance of the fragment,
 * and the guard checks in the start methods compare against them rather than against fields of
 * this object.
 */
public class TestFragment extends Fragment{

    /**
     * Numeric text read from DISTANCE_ABSMOVE. It is sent as the argument of the ABSMOVE command
     * after " -", and it is the base from which the scan-retry offsets of ±50 and ±100 are
     * computed.
     */
    public String absmove_distance;
    /**
     * The three FLUOST arguments are read from settingTable and joined as "<cmd> -first -second
     * third\r". The first two are overwritten by the type 12 calibration reply.
     */
    public String fluost_distance_first;
    public String fluost_distance_second;
    public String fluost_distance_third;

    /**
     * Command strings come from settingTable. instruction_rst and instruction_return are queued
     * exactly as stored, with nothing appended, while absmove and fluost get their arguments and
     * "\r" added at the call site.
     */
    public String instruction_rst;
    public String instruction_absmove;
    public String instruction_return;
    public String instruction_fluost;

    /**
     * Device path, baud rate and open flags for the main port, loaded in onCreate before
     * openSerialPort reads them.
     */
    private String path;
    private int baudrate;
    private int flags;

    /**
     * Keeps the code-checking loop in qrCodeThread alive. That thread clears it as soon as it
     * takes a code, so each started thread handles one code and then ends. It is set back to true
     * when a new scan may start.
     */
    private static boolean isScan = true;
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase db;
    private HistoryItem historyItem;

    private String calibrationSlope;
    private String calibrationIntercept;

    /**
     * True while the main port is open. The read, send and parsing loops run only while it holds,
     * and openSerialPort refuses a second open while it is set.
     */
    public static boolean isFlagSerial;

    /**
     * These references are kept only so the start methods can tell whether a thread was already
     * created.
     */
    private static Thread checkPaperThread;
    private static Thread parsingQrCodeThread;
    private static Thread parsingThread;
    private static Thread readThread;
    private static Thread messageQueueThread;
    /**
     * Receives each raw chunk from byteToStr. The read thread empties it element by element and
     * compares the first entry of each element against the frame delimiters.
     */
    private MyQueue myQueue;
    private SerialPort serialPort;
    public InputStream inputStream;
    public OutputStream outputStream;

    /**
     * Second-port counterparts of the main-port fields: the static open flag, the reader and
     * sender threads, and the queue of outgoing export lines. db9SaveLinkList is a deque because
     * lines are appended at the tail and taken from the head.
     */
    private static Thread parsingDb9Thread;
    private static Thread db9ReadThread;
    public static boolean db9IsFlagSerial;
    private MyQueue db9MyQueue;
    private SerialPort db9SerialPort;
    public InputStream db9InputStream;
    public OutputStream db9OutputStream;
    private ConcurrentLinkedDeque<String> db9SaveLinkList = new ConcurrentLinkedDeque<>();
    private static Thread db9SendMessageThread;

    private String strData = "";
    private String completeData = "";

    public String version = "";
    /**
     * Set by the parsing thread when a SCAN reply arrives, and polled by qrCodeThread, which
     * clears it once it has taken the code.
     */
    private boolean isScanQrCode;
    /**
     * The raw SCAN reply, still starting with "&1OK ", which is handed to qrCodeThread.
     */
    private String saveQrCodeInfo = "";

    /**
     * True when no command is waiting for a reply. Only the reply handling and a few handler cases
     * set it back to true. Other threads set it and the sending thread reads it, so it is volatile.
     */
    private volatile boolean isSendInstruct;
    /**
     * Lets a "&1CODE 0" reply start the GETGLOBAL chain only once. It is cleared when the chain
     * starts or a code error is shown, and set again when the ID-card or code-error dialog is
     * dismissed.
     */
    private boolean isReadCodeOk = true;

    /**
     * While qcFlag is set, the scan, scan-debug and QC steps append report lines to
     * qcCheckPrintList instead of showing dialogs. The list is printed in reverse order once QC
     * finishes.
     */
    public boolean qcFlag = false;
    public List<String> qcCheckPrintList;

    /**
     * Complete reply frames, each starting with '&' and without the trailing '\r'. The read thread
     * offers and the parsing thread polls, so the queue is a concurrent one.
     */
    private ConcurrentLinkedQueue<String> dataLinkedList = new ConcurrentLinkedQueue<>();
    /**
     * Complete second-port frames, each starting with '@' and without the closing '%'. The db9
     * read thread offers them and the db9 parsing thread polls them.
     */
    private ConcurrentLinkedQueue<String> dataDb9LinkedList = new ConcurrentLinkedQueue<>();
    /**
     * Raw readings taken from "&1AD" frames, in the order they arrive, as decimal strings. They
     * are consumed by the FLUOST OK handling of types 1, 12 and 13 and then cleared, and handler
     * case 20 clears them as well.
     */
    private LinkedList<String> resultLinkedList = new LinkedList<>();
    /**
     * Outgoing commands, each normally ending with "\r". An entry may carry a PAGE5, PAGEX or
     * CONTROL tag that messageQueue removes. The UI and parsing threads offer while the sending
     * thread polls, so the queue is a concurrent one.
     */
    public ConcurrentLinkedQueue<String> saveMessageList = new ConcurrentLinkedQueue<>();
    /**
     * Tells the parsing thread how to read the next "&1OK" reply. messageQueue sets it from the
     * keywords of each command it sends, and several handler cases set it before queuing a command
     * that has no recognised keyword.
     */
    public int type;

    private MainActivity mainActivity;
    private SuperImageButton btn_true;
    private CustomCircleProgressBar cycle;

    private ImageView imageHead;
    private LinearLayout user_info_click;
    private TextView textView_name_show;
    private TextView textView_sex_show;
    private TextView textView_age_show;

    private LinearLayout test_info_click;
    private TextView textView_proName_show;
    private TextView textView_sampleType_show;
    private TextView textView_testWay_show;

    /**
     * Sequence number of the next test. It is loaded from settingTable, raised by one and written
     * back after each accepted test, and set to 1 in memory by handler case 24.
     */
    private int autoNumber;

    private ImageButton button_run;
    ProgressBar progressBar;
    private LinearLayout linear_time;
    /**
     * Seconds left in the incubation countdown. Handler case 13 loads it from codeDTO, and each
     * chronometer tick lowers it by one.
     */
    private int incubationTime;
    private Chronometer chronometer;

    public TestDTO testDTO;
    private ResultDTO resultDTO;
    private List<ResultDTO> resultDTOList;
    private SampleDTO sampleDTO;
    private List<SampleDTO> sampleDTOList;
    private List<PiecewiseLineDTO> piecewiseLineDTOList;
    private CodeDTO codeDTO;
    private CalculateUtil calculateUtil = new CalculateUtil();

    /**
     * Counts RETURN acknowledgements. The first one enables the run button through handler case 1,
     * and every later one goes to case 8.
     */
    private int selfFlag = 0;

    /**
     * State of the frame being assembled, kept in fields so that a frame split across two reads is
     * joined. The flag tells whether characters are currently being collected.
     */
    private String frameStr = "";
    private String db9FrameStr = "";
    private boolean isInFrame = false;
    private boolean isInDb9Frame = false;

    /**
     * Current position in the GETSAMPLE walk, as result index and sample index. Both are reset to
     * 0 when the GETGLOBAL chain ends and are advanced after each sample's last field.
     */
    private int resultNumber;
    private int sampleNumber;

    /**
     * HL7 result message built by handler case 0 before testHL7 starts. The upload thread reads it
     * from this field.
     */
    private ORU_R01 oru_r01  = null;

    private String snNumber = "";

    private boolean debugFlag = false;

    /**
     * Number of SCAN retries made so far at shifted positions. It goes from 0 to 4 and is reset
     * after a successful scan or after the last retry fails.
     */
    private int errCount = 0;

    /**
     * Loads the fixed settings row and the serial-number row, opens both ports and starts their
     * worker threads. The order of the steps matters because the threads read the fields filled
     * above them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        databaseHelper = new DatabaseHelper(getActivity());
        db = databaseHelper.getWritableDatabase();

        mainActivity = (MainActivity) getActivity();

        //获取自动编号
        Cursor cursor2 = db.rawQuery("select * from settingTable where FIXED_UUID=='" + "b22fe51c91b54f1abc071804dce21b18" + "'", null);
        try {
            cursor2.moveToFirst();

            // AUTO_NUMBER is stored as text and parsed here, so a non-numeric value throws
            // NumberFormatException. The baud rate and flags below follow the same rule.
            autoNumber = Integer.valueOf(cursor2.getString(cursor2.getColumnIndex("AUTO_NUMBER")));

            path = cursor2.getString(cursor2.getColumnIndex("SERIAL_PORT_PATH"));
            baudrate = Integer.valueOf(cursor2.getString(cursor2.getColumnIndex("SERIAL_PORT_BAUDRATE")));
            flags = Integer.valueOf(cursor2.getString(cursor2.getColumnIndex("SERIAL_PORT_FLAGS")));
            instruction_rst = cursor2.getString(cursor2.getColumnIndex("ISC_RST"));
            instruction_absmove = cursor2.getString(cursor2.getColumnIndex("ISC_ABSMOVE"));
            instruction_return = cursor2.getString(cursor2.getColumnIndex("ISC_RETURN"));

            //absmove 距离
            absmove_distance = cursor2.getString(cursor2.getColumnIndex("DISTANCE_ABSMOVE"));

            //fluost 距离
            instruction_fluost = cursor2.getString(cursor2.getColumnIndex("ISC_FLUOST"));
            fluost_distance_first = cursor2.getString(cursor2.getColumnIndex("DISTANCE_FLUOST_FIRST"));
            fluost_distance_second = cursor2.getString(cursor2.getColumnIndex("DISTANCE_FLUOST_SECOND"));
            fluost_distance_third = cursor2.getString(cursor2.getColumnIndex("DISTANCE_FLUOST_THIRD"));

            // The calibration slope and intercept are kept as text. They are passed to
            // CalculateUtil for each test and parsed with Double.valueOf in the QC branch, where
            // concentration = cT × K + B.
            calibrationSlope = cursor2.getString(cursor2.getColumnIndex("VALUE_K"));
            calibrationIntercept = cursor2.getString(cursor2.getColumnIndex("VALUE_B"));


            //存储操作员姓名
            testDTO = new TestDTO();
            if (!StringUtils.isEmpty(cursor2.getString(cursor2.getColumnIndex("KEY_OPERATOR")))) {
                testDTO.setOperator(cursor2.getString(cursor2.getColumnIndex("KEY_OPERATOR")));
            }

        }finally {
            if (cursor2 != null) {
                cursor2.close();
            }
        }

        // Reads the instrument serial number, which is added to each exported record and to the QC
        // report.
        Cursor cursor = db.rawQuery("select * from snTable where SN_UUID=='" + "42bbda9f92e44b1b80286a4f41d6bd68" + "'", null);
        try {
            cursor.moveToFirst();
            snNumber = cursor.getString(cursor.getColumnIndex("SN_NUMBER"));
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        // Starts with no command in flight, so the sending thread can send the first queued
        // command at once.
        isSendInstruct = true;

        // Each thread started below loops only while isFlagSerial is true, so if the port fails to
        // open they end as soon as they start.
        openSerialPort();

        messageQueue();

        receive();

        parsingData();

        // myQueue is created after the read thread has started. The thread first touches it when
        // its first blocking read returns.
        myQueue = new MyQueue();
        myQueue.initQueue(1000);

        // The second port always opens the same device at 115200 baud. Its reader and sender
        // threads follow the same open-flag rule as the main port.
        openDb9SerialPort();
        db9MyQueue = new MyQueue();
        db9MyQueue.initQueue(1000);
        receiveDb9();
        db9SendMessageList();
    }

    /**
     * Binds the views, fills testDTO from the labels' initial text and disables the run button
     * until the self-check finishes. It then queues the reset command that starts the RST and
     * RETURN chain.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test,container,false);

        user_info_click = view.findViewById(R.id.user_info);
        textView_name_show = view.findViewById(R.id.textView_name_show);
        textView_sex_show = view.findViewById(R.id.textView_sex_show);
        textView_age_show = view.findViewById(R.id.textView_age_show);
        imageHead = view.findViewById(R.id.image_head);

        test_info_click = view.findViewById(R.id.test_info);
        textView_proName_show = view.findViewById(R.id.textView_proName_show);
        textView_sampleType_show = view.findViewById(R.id.textView_ybType_show);
        textView_testWay_show = view.findViewById(R.id.textView_testWay_show);

        // Age is shown as "<number> <unit>". The type 1 handling later splits it on the space and
        // needs both parts.
        textView_age_show.setText("0 " + getContext().getResources().getString(R.string.userDialog_imgBtn_year));

        testDTO.setName(textView_name_show.getText().toString());

        // The sex code is "1" when the label matches the male string and "0" for any other text.
        if (textView_sex_show.getText().toString().equals(getContext().getResources().getString(R.string.sex_male))) {
            testDTO.setSex("1");
        }else {
            testDTO.setSex("0");
        }

        testDTO.setAge(textView_age_show.getText().toString());

        testDTO.setProName(textView_proName_show.getText().toString());
        testDTO.setSampleType(textView_sampleType_show.getText().toString());
        testDTO.setTestWay(textView_testWay_show.getText().toString());
        testDTO.setNumber(String.valueOf(autoNumber));
        List<SampleTypeDTO> sampleTypeDTOList = new ArrayList<>();

        testDTO.setSampleTypeList(sampleTypeDTOList);

        // The run button stays off until handler case 1 reacts to the first RETURN
        // acknowledgement.
        button_run = view.findViewById(R.id.button_run);
        button_run.setImageResource(R.drawable.button_run_off);
        button_run.setEnabled(false);

        progressBar = view.findViewById(R.id.loading);
        progressBar.setVisibility(View.INVISIBLE);

        //实例化控件
        linear_time = view.findViewById(R.id.linear_time);
        linear_time.setVisibility(View.INVISIBLE);

        chronometer = view.findViewById(R.id.chronometer);

        // setCountDown exists only on API 24 and later. On older versions the shown text still
        // counts down, because setChronometerText overwrites it on every tick.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            chronometer.setCountDown(true);
        }

        // Chronometer ticks about once per second, and each tick lowers incubationTime by one and
        // redraws mm:ss. At zero the timer stops and message 15 queues the FLUOST measurement, so
        // an incubation of 300 ends after about 300 ticks.
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                incubationTime--;
                setChronometerText();
                if (incubationTime == 0) {
                    chronometer.stop();

                    Message message = new Message();
                    message.what = 15;
                    testHandler.sendMessage(message);
                    return;
                }
            }
        });

        btn_true = view.findViewById(R.id.btn_true);
        btn_true.setColor(Color.WHITE);
        btn_true.isBold(true);
        btn_true.setSize(20);
        btn_true.setText(getContext().getResources().getString(R.string.superImageBtn_return));

        // Cancels an incubation from the timer screen: it hides the countdown, disables the run
        // button, queues a reset and reopens code scanning before returning to the control view.
        btn_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linear_time.setVisibility(View.INVISIBLE);

                button_run.setVisibility(View.VISIBLE);
                button_run.setImageResource(R.drawable.button_run_off);
                button_run.setEnabled(false);

                saveMessageList.offer(instruction_rst);
                isScan = true;
                mainActivity.test_to_control();

            }
        });

        user_info_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowUserInfoEditDialog showUserInfoEditDialog = new ShowUserInfoEditDialog();
                showUserInfoEditDialog.showUserInfoEditDialog(getContext(), testDTO);
            }
        });

        test_info_click.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                ShowTestInfoEditDialog showTestInfoEditDialog = new ShowTestInfoEditDialog();
                showTestInfoEditDialog.showTestInfoEditDialog(getContext(),testDTO,0);
            }
        });

        button_run.setEnabled(false);
        // Starts a run by moving to the scan position, with the limit on stored tests checked
        // first. Below 8000 rows, or from 8001 to 9999, the move is queued. At exactly 8000 it is
        // queued with a warning, and at 10000 only a "full" warning is shown. Above 10000 none of
        // the branches match and nothing happens.
        button_run.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Cursor cursor = db.rawQuery("select * from testTable order by KEY_TEST_TIME DESC", null);
                int recordCount = cursor.getCount();

                if (recordCount < 8000 || (recordCount > 8000 && recordCount < 10000)) {
                    //Fluo 检测
                    saveMessageList.clear();
                    saveMessageList.offer(instruction_absmove+" -"+absmove_distance+"\r");
                    button_run.setImageResource(R.drawable.button_run_off);
                    button_run.setEnabled(false);
                    user_info_click.setClickable(false);
                    test_info_click.setClickable(false);
                    mainActivity.test_to_control_un_click();

                }

                if (recordCount == 8000) {
                    saveMessageList.clear();
                    saveMessageList.offer(instruction_absmove+" -"+absmove_distance+"\r");
                    button_run.setImageResource(R.drawable.button_run_off);
                    button_run.setEnabled(false);
                    user_info_click.setClickable(false);
                    test_info_click.setClickable(false);
                    mainActivity.test_to_control_un_click();

                    showPopWarningWindowDialog(getContext(), getContext().getResources().getString(R.string.record_80));
                }
                if (recordCount == 10000) {
                    showPopWarningWindowDialog(getContext(), getContext().getResources().getString(R.string.record_full));
                    button_run.setImageResource(R.drawable.button_run_off);
                    button_run.setEnabled(false);
                }

            }
        });

        // The first command queued is the reset. Its OK reply queues RETURN, and the first RETURN
        // OK enables the run button.
        saveMessageList.offer(instruction_rst);

        return view;
    }

    /**
     * handleMessage runs on the looper of the thread that constructs the fragment. The worker
     * threads post message codes here so views and dialogs change on that thread, and several
     * cases also queue commands or set type before queuing.
     */
    @SuppressLint("HandlerLeak")
    public Handler testHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A test result is ready and msg.obj holds its HistoryItem. The case shows the
                // result dialog, re-enables input, then reads the voice, auto-print and upload
                // settings.
                case 0:
                    ShowResultDialog showResultDialog = new ShowResultDialog();

                    try {
                        showResultDialog.showFirstDialog((HistoryItem) msg.obj, getContext());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (HL7Exception e) {
                        e.printStackTrace();
                    }

                    progressBar.setVisibility(View.INVISIBLE);

                    button_run.setVisibility(View.VISIBLE);
                    button_run.setImageResource(R.drawable.button_run);
                    user_info_click.setClickable(true);
                    test_info_click.setClickable(true);
                    testDTO.setNumber(String.valueOf(autoNumber));
                    isScan = true;

                    // The settings page is found by the tag the pager gives page 3 and its child
                    // page 1. Both fragments must already exist, or the field reads below throw.
                    SettingFragment settingFragment = (SettingFragment) getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPaper + ":3");
                    SettingPage2 settingPage2 = (SettingPage2) settingFragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.setting_view_paper + ":" + 1);

                    if (settingPage2.isOpenVoice == 1) {
                        // The beep command is sent as written. messageQueue maps "BEEP" to type
                        // 16, whose reply only frees the sender.
                        saveMessageList.offer("&1BEEP 1,200,100,1\r");
                    }

                    if (settingPage2.isAutoPrint == 1) {
                        showResultDialog.saveMessageToPrintList((HistoryItem) msg.obj, getContext());
                    }

                    mainActivity.test_to_control();

                    String isAuto = "";
                    String hl7_or_astm = "";
                    Cursor cursor = db.rawQuery("select * from settingTable where FIXED_UUID=='" + "b22fe51c91b54f1abc071804dce21b18" + "'", null);
                    try {
                        cursor.moveToFirst();
                        isAuto = cursor.getString(cursor.getColumnIndex("KEY_IS_AUTO"));
                        hl7_or_astm = cursor.getString(cursor.getColumnIndex("KEY_HL7_OR_ASTM"));
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // Results are uploaded only when KEY_IS_AUTO is "1". KEY_HL7_OR_ASTM "0"
                    // selects HL7 and any other value selects ASTM. oru_r01 is built before
                    // testHL7 starts its thread, because that thread reads the field.
                    if (isAuto.equals("1")) {
                        try {
                            if (hl7_or_astm.equals("0")) {
                                oru_r01 = (ORU_R01) AdtMessageFactory.createMessage("R01", (HistoryItem) msg.obj);
                                testHL7();
                            }else {
                                testASTM();
                            }
                        } catch (HL7Exception e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                // First RETURN acknowledgement. type is set to 15 before queuing because
                // messageQueue finds no known keyword in "AIMLED" and leaves type unchanged, so
                // the reply is read as type 15.
                case 1:
                    button_run.setImageResource(R.drawable.button_run);
                    button_run.setEnabled(true);

                    type = 15;
                    saveMessageList.offer("&1AIMLED 0\r");
                    break;
                // Restores the project, sample type and test way saved by the last accepted test.
                // An empty saved value resets that field instead: no project, an empty sample-type
                // list, or quick test. A reset is then queued and scanning reopened.
                case 2:
                    button_run.setVisibility(View.VISIBLE);
                    button_run.setImageResource(R.drawable.button_run_off);
                    button_run.setEnabled(false);

                    testDTO.setProNameNumber(testDTO.getOldProNameNumber());

                    if (StringUtils.isEmpty(testDTO.getOldProName())) {
                        testDTO.setProName(null);
                    }else {
                        testDTO.setProName(testDTO.getOldProName());
                        textView_proName_show.setText(testDTO.getProName());
                    }

                    if (StringUtils.isEmpty(testDTO.getOldSampleType())) {
                        testDTO.setSampleType(null);
                        List<SampleTypeDTO> sampleTypeDTOS = new ArrayList<>();
                        testDTO.setSampleTypeList(sampleTypeDTOS);
                    }else {
                        testDTO.setSampleTypeList(testDTO.getOldSampleTypeList());
                        testDTO.setSampleType(testDTO.getOldSampleType());
                        textView_sampleType_show.setText(testDTO.getOldSampleType());
                    }

                    if (StringUtils.isEmpty(testDTO.getOldTestWay())) {
                        testDTO.setTestWay(getContext().getResources().getString(R.string.testMode_quickTest));
                        textView_testWay_show.setText(getContext().getResources().getString(R.string.testMode_quickTest));
                    }else {
                        testDTO.setTestWay(testDTO.getOldTestWay());
                    }

                    saveMessageList.offer(instruction_rst);
                    isScan = true;
                    mainActivity.test_to_control();

                    break;
                // Copies patient data from testDTO to the labels. The head image's drawable level
                // is 1 for sex "1" and 2 otherwise.
                case 3:

                    textView_name_show.setText(testDTO.getName());

                    if (testDTO.getSex().equals("1")) {
                        textView_sex_show.setText(getContext().getResources().getString(R.string.sex_male));
                    }else {
                        textView_sex_show.setText(getContext().getResources().getString(R.string.sex_female));
                    }

                    textView_age_show.setText(testDTO.getAge());

                    if (testDTO.getSex().equals("1")) {
                        imageHead.getDrawable().setLevel(1);
                    }else {
                        imageHead.getDrawable().setLevel(2);
                    }

                    break;
                case 4:
                    isScan = true;
                    testDTO.setOldTestWay(testDTO.getTestWay());

                    textView_sampleType_show.setText(testDTO.getSampleType());
                    textView_testWay_show.setText(testDTO.getTestWay());

                    break;
                // Cases 5 and 6 both show the ID-card dialog with msg.obj as its text. Case 5
                // comes after a reagent code has been saved and carries "<full project name>
                // <batch>".
                case 5:
                    showIDCardDialog(getContext(),msg.obj.toString());
                    break;
                case 6:
                    showIDCardDialog(getContext(),msg.obj.toString());
                    break;
                // Errors that need no reset, such as ERR 2 to 6, 12 and 27, disable the run button
                // and show a dialog that only closes.
                case 7:
                    button_run.setImageResource(R.drawable.button_run_off);
                    button_run.setEnabled(false);

                    showPopErrorWindowDialog(getContext(),msg.obj.toString());
                    break;
                // A later RETURN acknowledgement re-enables input. In QC mode it logs step 1 and
                // queues the scan-position move, so QC goes on without user input.
                case 8:

                    button_run.setVisibility(View.VISIBLE);
                    button_run.setImageResource(R.drawable.button_run);
                    button_run.setEnabled(true);
                    progressBar.setVisibility(View.INVISIBLE);
                    user_info_click.setClickable(true);
                    test_info_click.setClickable(true);

                    if (qcFlag) {
                        qcCheckPrintList.add("Step1:扫码器初始化完成"+"\r\n");
                        saveMessageList.offer(instruction_absmove+" -"+absmove_distance+"\r");
                    }

                    break;
                case 9:
                    textView_sampleType_show.setText(testDTO.getSampleType());
                    textView_testWay_show.setText(testDTO.getTestWay());
                    textView_proName_show.setText(testDTO.getProName());

                    saveMessageList.offer(instruction_fluost+" -"+fluost_distance_first+" -"+fluost_distance_second+" "+fluost_distance_third+"\r");
                    progressBar.setVisibility(View.VISIBLE);

                    break;
                // The command in msg.obj is queued with type 10. A command with no recognised
                // keyword keeps that type, and one with ABSMOVE and a PAGE5 tag gets type 10
                // anyway.
                case 10:
                    type = 10;
                    saveMessageList.offer(msg.obj.toString());
                    break;
                // Fixed-position FLUOST tagged PAGE5. messageQueue removes the tag and sets type
                // 12, whose reply stores new FLUOST distances.
                case 11:
                    type = 12;
                    saveMessageList.offer("PAGE5&1FLUOST -1500 -2750 100\r");
                    break;
                // Reloads the scan distance after the type 7 handling has written a corrected
                // DISTANCE_ABSMOVE, so the next ABSMOVE uses it.
                case 12:
                    Cursor cursor2 = db.rawQuery("select * from settingTable where FIXED_UUID=='" + "b22fe51c91b54f1abc071804dce21b18" + "'", null);
                    try {
                        cursor2.moveToFirst();

                        absmove_distance = cursor2.getString(cursor2.getColumnIndex("DISTANCE_ABSMOVE"));

                    }finally {
                        if (cursor2 != null) {
                            cursor2.close();
                        }
                    }

                    break;
                // Starts the incubation countdown from the code's incubation time in seconds. The
                // base is set that many milliseconds ahead, so for 300 it is now + 300000 ms, and
                // the ticks count down from there.
                case 13:
                    incubationTime = codeDTO.getIncubationTime();

                    progressBar.setVisibility(View.INVISIBLE);

                    linear_time.setVisibility(View.VISIBLE);

                    textView_sampleType_show.setText(testDTO.getSampleType());
                    textView_testWay_show.setText(testDTO.getTestWay());
                    textView_proName_show.setText(testDTO.getProName());
                    chronometer.setVisibility(View.VISIBLE);

                    chronometer.setBase(SystemClock.elapsedRealtime() + incubationTime * 1000);

                    setChronometerText();
                    chronometer.start();
                    break;
                // The countdown reached zero, so the measurement command is queued and the
                // progress bar shown. Its OK reply is read as type 1.
                case 15:
                    linear_time.setVisibility(View.INVISIBLE);

                    progressBar.setVisibility(View.VISIBLE);

                    saveMessageList.offer(instruction_fluost+" -"+fluost_distance_first+" -"+fluost_distance_second+" "+fluost_distance_third+"\r");
                    break;
                // The CONTROL tag makes messageQueue remove it and set type 13, so the reply is
                // evaluated as a QC measurement.
                case 16:
                    button_run.setImageResource(R.drawable.button_run_off);
                    button_run.setEnabled(false);

                    type = 13;
                    saveMessageList.offer("CONTROL"+instruction_fluost+" -"+fluost_distance_first+" -"+fluost_distance_second+" "+fluost_distance_third+"\r");
                    break;
                // Errors that need the mechanism reset show a dialog that queues the reset command
                // when closed, unless the text is error 27's.
                case 17:
                    showPopErrorWindowDialogAndRst(getContext(),msg.obj.toString());
                    break;
                case 18:
                    button_run.setVisibility(View.INVISIBLE);
                    button_run.setEnabled(true);
                    break;
                case 19:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                // The measured value fell below the code's minimum. The readings are dropped and
                // the sender freed before the error dialog is shown.
                case 20:
                    resultLinkedList.clear();
                    isSendInstruct = true;

                    showPopErrorWindowDialogAndRst(getContext(),getContext().getResources().getString(R.string.testFragment_c_value_invalid));
                    break;
                // Cases 21 and 22 queue msg.obj with type 15, so a command with no recognised
                // keyword gets the AIMLED-style reply handling.
                case 21:
                    type = 15;
                    saveMessageList.offer(msg.obj.toString());
                    break;
                case 22:
                    type = 15;
                    saveMessageList.offer(msg.obj.toString());
                    break;
                case 23:
                    showErrorIDCardWindowDialog(getContext(),msg.obj.toString());
                    break;
                // Resets the sequence number to 1 in memory only. The next accepted test writes 2
                // back to settingTable when it increments.
                case 24:
                    autoNumber = 1;
                    testDTO.setNumber(String.valueOf(autoNumber));
                    break;
                // Runs after a test has been saved. Sample id and name are cleared and age goes
                // back to "0 <year unit>", the format the type 1 handling splits.
                case 25:
                    testDTO.setSampleId(null);
                    testDTO.setName(null);
                    testDTO.setAge("0 " + getContext().getResources().getString(R.string.userDialog_imgBtn_year));

                    textView_age_show.setText(testDTO.getAge());
                    textView_name_show.setText(testDTO.getName());
                    break;
                case 26:
                    showPopGoodWindowDialogAndRst(getContext(),String.valueOf(msg.obj));
                    break;
                case 27:
                    button_run.setImageResource(R.drawable.button_run);
                    button_run.setEnabled(true);
                    showPopGoodWindowDialog(getContext(),getContext().getResources().getString(R.string.testFragment_qc_pass));
                    break;
                case 28:
                    button_run.setImageResource(R.drawable.button_run);
                    button_run.setEnabled(true);
                    showPopErrorWindowDialog(getContext(),getContext().getResources().getString(R.string.testFragment_qc_no_pass));
                    break;
                // Reply to a SCANDEBUG command outside QC mode, shown with a dialog that queues a
                // reset when closed.
                case 29:
                    showPopGoodWindowDialogAndRst(getContext(),"SCANDEBUG:OK");
                    break;
            }
        }
    };

    /**
     * Reads the upload address and port from the settings row on a new thread and sends oru_r01
     * through HapiConnection. oru_r01 must be built before this runs.
     */
    public void testHL7() {
        new Thread() {
            @Override
            public void run() {
                String ip = null;
                int port = 0;

                Cursor cursor = db.rawQuery("select * from settingTable where FIXED_UUID=='" + "b22fe51c91b54f1abc071804dce21b18" + "'", null);

                try {
                    cursor.moveToFirst();

                    ip = cursor.getString(cursor.getColumnIndex("KEY_IP"));
                    port = cursor.getInt(cursor.getColumnIndex("KEY_PORT"));
                }finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                Log.i("ip",ip);
                Log.i("port",String.valueOf(port));

                HapiConnection hapiConnection = new HapiConnection();
                hapiConnection.setContext(getContext());
                hapiConnection.send(ip, port, oru_r01);

            }
        }.start();
    }

    /**
     * Sends the last HistoryItem built by the type 1 handling to the configured address through
     * AstmHandler. I/O and interrupt errors are logged and dropped.
     */
    public void testASTM() {

        new Thread(){
            @Override
            public void run() {
                String ip = null;
                int port = 0;

                Cursor cursor = db.rawQuery("select * from settingTable where FIXED_UUID=='" + "b22fe51c91b54f1abc071804dce21b18" + "'", null);

                try {
                    cursor.moveToFirst();

                    ip = cursor.getString(cursor.getColumnIndex("KEY_IP"));
                    port = cursor.getInt(cursor.getColumnIndex("KEY_PORT"));
                }finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                Log.i("ip",ip);
                Log.i("port",String.valueOf(port));

                AstmHandler astmHandler = new AstmHandler();

                try {
                    astmHandler.send(ip,port, historyItem);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


            }
        }.start();

    }

    /**
     * Opens the main port once. It returns false when the static flag shows the port already open
     * or when opening throws, and it sets the flag only after both streams are obtained.
     */
    public boolean openSerialPort() {
        if (isFlagSerial) {
            Log.i("TestFragment","串口已经打开，打开失败");
            return false;
        }
        try {
            serialPort = new SerialPort(new File(path), baudrate, flags);
            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();
            isFlagSerial = true;
            Log.i("TestFragment","串口打开成功");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Same as openSerialPort for the second port, which uses a fixed device path and baud rate
     * instead of the stored settings.
     */
    public boolean openDb9SerialPort() {
        if (db9IsFlagSerial) {
            Log.i("TestFragment","db9串口已经打开，打开失败");
            return false;
        }
        try {
            db9SerialPort = new SerialPort(new File("/dev/ttyS5"), 115200, 0);
            db9InputStream = db9SerialPort.getInputStream();
            db9OutputStream = db9SerialPort.getOutputStream();
            db9IsFlagSerial = true;
            Log.i("TestFragment","db9串口打开成功");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Writes one string on the calling thread, so lines written one after another go out whole and
     * in order.
     */
    public void sendDb9Data(final String data) {
        final byte[] bytes = data.getBytes();
        try {
            Log.i("TestFragment","sendDb9SerialData:"+data);
            db9OutputStream.write(bytes);
            db9OutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the list on a new thread, one string after another. Lines from separate calls, and
     * from db9SendMessageThread, run on different threads, so their order across calls is not
     * fixed.
     */
    public void sendDb9DataList(final List<String> sendList) {
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < sendList.size(); i++) {
                    final byte[] bytes = sendList.get(i).getBytes();
                    try {
                        Log.i("TestFragment","sendDb9SerialData:"+sendList.get(i));
                        db9OutputStream.write(bytes);
                        db9OutputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Drains the outgoing export lines while the db9 port is open. Each line is written on this
     * thread, so lines go out whole and in order.
     */
    public void db9SendMessageList() {
        db9SendMessageThread = new Thread() {
            @Override
            public void run() {
                while (db9IsFlagSerial) {
                    if (db9SaveLinkList.size() > 0) {
                        String sendData = db9SaveLinkList.pollFirst();
                        sendDb9Data(sendData);
                    }else {
                        try {
                            sleep(10);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        };
        db9SendMessageThread.start();
    }


    /**
     * Closes the main-port streams only when isFlagSerial is already false. While it is true the
     * call logs and returns false without closing anything.
     */
    public boolean close() {
        if (isFlagSerial) {
            Log.i("TestFragment","串口关闭失败");
            return false;
        }
        Log.i("TestFragment","关闭串口");
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            isFlagSerial = false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Each call writes on its own new thread, so the sending loop never blocks on the port. An
     * IOException is logged and the command is not retried.
     */
    public void sendData(final String data) {
        new Thread() {
            @Override
            public void run() {
                final byte[] bytes = data.getBytes();
                try {
                    Log.i("TestFragment","sendSerialData:"+data);
                    outputStream.write(bytes);
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Starts the reader unless a reader exists and the port is closed. The loop reads, pushes the
     * chunk into myQueue, then frames characters: '&' opens a frame and '\r' closes a non-empty
     * one.
     */
    public void receive() {
        if (readThread != null && !isFlagSerial) return;

        readThread = new Thread() {
            @Override
            public void run() {
                while (isFlagSerial) {
                    try {
                        // At most 128 bytes are taken per read. A reply split across reads is
                        // rejoined, because frameStr and isInFrame carry over between iterations.
                        byte[] readBytes = new byte[128];

                        if (inputStream == null) return;

                        // read blocks until bytes arrive and returns -1 at end of stream.
                        // byteToStr then adds an empty string and the framing loop finds nothing.
                        int length = inputStream.read(readBytes);

                        byteToStr(readBytes, length);

                        while (!myQueue.queueEmpty()){
                            String[] st = myQueue.deleteAndShowHeadQueue();

                            // The three checks run in this order so that '&' is added to the
                            // frame, because the flag is set before the append, while '\r' is not,
                            // because the flag is cleared first. For example, "&1OK\r" queues
                            // "&1OK". A second '&' inside a frame is simply added.
                            if (st[0].equals("&")) {
                                isInFrame = true;
                            }

                            if (st[0].equals("\r") && frameStr.length() > 0) {
                                isInFrame = false;
                                dataLinkedList.offer(frameStr);
                                frameStr = "";
                            }

                            if (isInFrame) {
                                frameStr = frameStr + st[0];
                            }

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("TestFragment","数据接收错误");
                    }
                }
            }
        };
        readThread.start();
    }

    /**
     * Reader for the second port, where '@' opens a frame and '%' closes a non-empty one. The '@'
     * is kept in the frame and the '%' is not.
     */
    public void receiveDb9() {
        if (db9ReadThread != null && !db9IsFlagSerial) return;

        db9ReadThread = new Thread() {
            @Override
            public void run() {
                while (db9IsFlagSerial) {
                    try {
                        byte[] readBytes = new byte[128];

                        if (db9InputStream == null) return;

                        int length = db9InputStream.read(readBytes);

                        byteToDb9Str(readBytes, length);

                        while (!db9MyQueue.queueEmpty()){
                            String[] st = db9MyQueue.deleteAndShowHeadQueue();

                            if (st[0].equals("@")) {
                                isInDb9Frame = true;
                            }

                            if (st[0].equals("%") && db9FrameStr.length() > 0) {
                                isInDb9Frame = false;
                                dataDb9LinkedList.offer(db9FrameStr);
                                db9FrameStr = "";
                                // Called after every frame. parsingDb9Data starts a thread only
                                // when none is alive, so later calls just leave the frame in the
                                // queue for the running thread.
                                parsingDb9Data();
                            }

                            if (isInDb9Frame) {
                                db9FrameStr = db9FrameStr + st[0];
                            }

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("TestFragment","数据接收错误");
                    }
                }
            }
        };
        db9ReadThread.start();
    }



    /**
     * Starts a thread that waits for a scanned code while isScan holds, checks it against
     * settingTable and codeTable, and then starts the measurement, starts the countdown or asks
     * for the project. Every outcome ends with continue, and because isScan is cleared first, the
     * thread ends after one code.
     */
    public void qrCodeThread() {
        if (parsingQrCodeThread != null && !isScan) return;

        parsingQrCodeThread = new Thread() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void run() {
                while (isScan) {
                    if (isScanQrCode) {
                        isScan = false;
                        isScanQrCode = false;

                        // The code must be 16 characters once the reply prefix is removed: 7 for
                        // the customer id, 3 for the item number and 6 for the batch. For
                        // "AAAAAAA007123456" that gives "AAAAAAA", item "007" (looked up as "7")
                        // and batch "123456".
                        String qrResult = saveQrCodeInfo.replace("&1OK ","");

                        Cursor cursor6 = db.rawQuery("select * from settingTable where FIXED_UUID=='" + "b22fe51c91b54f1abc071804dce21b18" + "'", null);
                        cursor6.moveToFirst();

                        String custom = cursor6.getString(cursor6.getColumnIndex("KEY_CUSTOM"));
                        Log.i("二维码信息:", qrResult);
                        if (qrResult.length() == 16) {
                            String custom_qr = qrResult.substring(0, 7);
                            String itemNumber_qr = qrResult.substring(7, 10);
                            String batchCode_qr = qrResult.substring(10, 16);

                            // A customer id that differs from KEY_CUSTOM is rejected with E2, or
                            // with E3 when the configured value is one particular customer string.
                            if (custom.equals(custom_qr)) {
                                String strLong = String.valueOf(Integer.valueOf(itemNumber_qr).intValue());
                                // The item number is parsed as an integer and turned back into
                                // text, so leading zeros are dropped before the lookup. No
                                // matching row gives error E1.
                                Cursor cursor = db.rawQuery("select * from codeTable where CODE_ITEM_NUMBER=? and CODE_BATCHCODE=?", new String[]{strLong, batchCode_qr});

                                if (cursor.getCount() == 0) {
                                    Message message = new Message();
                                    message.what = 17;
                                    message.obj = getContext().getResources().getString(R.string.testFragment_qr_code_invalid) + " E1";
                                    testHandler.sendMessage(message);
                                    continue;
                                }

                                cursor.moveToFirst();
                                String expiryTime = cursor.getString(cursor.getColumnIndex("CODE_EXPIRY_DATE"));

                                long nowTime = System.currentTimeMillis();
                                Date now = new Date(nowTime);
                                SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
                                String timeNow = sf.format(now);

                                // Both dates are compared as yyyyMMdd integers, so the code is
                                // accepted only when its expiry number is strictly greater than
                                // today's. An expiry equal to today's date is rejected.
                                if (Integer.parseInt(expiryTime) > Integer.parseInt(timeNow)) {
                                    isScanQrCode = false;

                                    cursor.moveToFirst();

                                    // codeDTO is rebuilt from the stored row. The line-position,
                                    // sample-type and result-list columns are JSON and are parsed
                                    // back into lists.
                                    codeDTO = new CodeDTO();
                                    codeDTO.setFitModel(cursor.getInt(cursor.getColumnIndex("CODE_FIT_MODEL")));
                                    codeDTO.setItemNumber(cursor.getString(cursor.getColumnIndex("CODE_ITEM_NUMBER")));
                                    codeDTO.setBatchCode(cursor.getString(cursor.getColumnIndex("CODE_BATCHCODE")));
                                    codeDTO.setIncubationTime(cursor.getInt(cursor.getColumnIndex("CODE_INCUBATION_TIME")));
                                    codeDTO.setExpiryDate(cursor.getString(cursor.getColumnIndex("CODE_EXPIRY_DATE")));
                                    codeDTO.setMinValidValue(cursor.getInt(cursor.getColumnIndex("CODE_MIN_VALID_VALUE")));
                                    codeDTO.setScanLineCount(cursor.getInt(cursor.getColumnIndex("CODE_SCAN_LINE_COUNT")));
                                    codeDTO.setLinePosList(parseCodeLinePosition(cursor.getString(cursor.getColumnIndex("CODE_LINE_POS_LIST"))));
                                    codeDTO.setSampleCount(cursor.getInt(cursor.getColumnIndex("CODE_SAMPLE_COUNT")));
                                    codeDTO.setSampleTypeList(parseCodeSampleTypeList(cursor.getString(cursor.getColumnIndex("CODE_SAMPLE_TYPE_LIST"))));
                                    codeDTO.setResultCount(cursor.getInt(cursor.getColumnIndex("CODE_RESULT_COUNT")));
                                    codeDTO.setDoubleT(cursor.getString(cursor.getColumnIndex("CODE_DOUBLE_T")));
                                    codeDTO.setFullProName(cursor.getString(cursor.getColumnIndex("CODE_FULL_PRO_NAME")));
                                    codeDTO.setResultList (parseCodeResultDTOList(cursor.getString(cursor.getColumnIndex("CODE_RESULT_LIST"))));
                                    codeDTO.setGain(cursor.getInt(cursor.getColumnIndex("CODE_GAIN")));

                                    testDTO.setSampleTypeList(codeDTO.getSampleTypeList());

                                    // The code's item number must match the project chosen for
                                    // this test. For quick test the measurement is queued at once
                                    // and the spinner shown, and any other test way starts the
                                    // incubation countdown (13).
                                    if (codeDTO.getItemNumber().equals(String.valueOf(testDTO.getProNameNumber()))) {
                                        if (testDTO.getTestWay().equals(getContext().getResources().getString(R.string.testMode_quickTest))) {
                                            saveMessageList.offer(instruction_fluost + " -" + fluost_distance_first + " -" + fluost_distance_second + " " + fluost_distance_third + "\r");

                                            Message message = new Message();
                                            message.what = 19;
                                            testHandler.sendMessage(message);
                                            continue;
                                        } else {
                                            Message message = new Message();
                                            message.what = 13;
                                            testHandler.sendMessage(message);
                                            continue;
                                        }
                                    }else {
                                        // On a mismatch the project is taken from the code and the
                                        // edit dialog is opened on this worker thread.
                                        // Looper.prepare gives the thread a message loop so the
                                        // dialog can be built here, and Looper.loop then blocks
                                        // the thread until that loop quits.
                                        int pro_name = Integer.valueOf(codeDTO.getItemNumber());
                                        testDTO.setProNameNumber(pro_name);
                                        testDTO.setProName(codeDTO.getFullProName());

                                        //显示测试信息对话框
                                        Looper.prepare();
                                        ShowTestInfoEditDialog showTestInfoEditDialog = new ShowTestInfoEditDialog();
                                        showTestInfoEditDialog.showTestInfoEditDialog(getContext(), testDTO, 1);
                                        Looper.loop();
                                        continue;
                                    }
                                } else {
                                    Message message = new Message();
                                    message.what = 17;
                                    message.obj = getContext().getResources().getString(R.string.testFragment_cassette_past_expiration_date);
                                    testHandler.sendMessage(message);
                                    continue;
                                }
                            } else {
                                Message message = new Message();
                                message.what = 17;
                                if (custom.equals("AT88888")) {
                                    message.obj = getResources().getString(R.string.testFragment_qr_code_invalid) + " E3";
                                }else {
                                    message.obj = getResources().getString(R.string.testFragment_qr_code_invalid) + " E2";
                                }
                                testHandler.sendMessage(message);
                                continue;
                            }
                        } else {
                            Message message = new Message();
                            message.what = 17;
                            message.obj = getContext().getResources().getString(R.string.testFragment_qr_code_length);
                            testHandler.sendMessage(message);
                            continue;
                        }
                    }

                    try {
                        sleep(10);
                    } catch (InterruptedException e) {

                    }
                }
            }
        };
        parsingQrCodeThread.start();
    }


    /**
     * Sends queued commands one at a time. A command is taken only when isSendInstruct is true,
     * and the flag is cleared before polling, so the next command waits until reply handling sets
     * it again.
     */
    public void messageQueue() {
        if (messageQueueThread != null && !isFlagSerial) return;

        messageQueueThread = new Thread() {
            @Override
            public void run() {
                while (isFlagSerial) {
                    if (saveMessageList.size() > 0 && isSendInstruct) {
                        isSendInstruct = false;
                        String sendData = saveMessageList.poll();

                        if (StringUtils.isEmpty(sendData)) continue;

                        // The keyword checks run in sequence and a later match overwrites type. So
                        // "SCANDEBUG" ends as 18, and a command containing "VER" ends as 14
                        // because the second VER check runs last.
                        if (sendData.contains("RST")) {
                            type = 0;
                        }
                        if (sendData.contains("FLUOST")) {
                            // A tag only marks which handling the reply gets and is removed before
                            // the command is written. For example "PAGE5&1FLUOST -1500 -2750
                            // 100\r" is sent as "&1FLUOST -1500 -2750 100\r" with type 12.
                            if (sendData.contains("PAGE5")) {
                                sendData = sendData.replace("PAGE5","");
                                type = 12;
                            }else if (sendData.contains("CONTROL")) {
                                sendData = sendData.replace("CONTROL","");
                                type = 13;
                            }else {
                                type = 1;
                            }
                        }

                        if (sendData.contains("ABSMOVE")) {
                            if (sendData.contains("PAGE5")) {
                                sendData = sendData.replace("PAGE5","");
                                type = 10;
                            }else if (sendData.contains("PAGEX")) {
                                sendData = sendData.replace("PAGEX","");
                                type = 19;
                            }else {
                                type = 2;
                            }
                        }
                        if (sendData.contains("RELMOVE")) {
                            type = 3;
                        }
                        if (sendData.contains("RETURN")) {
                            type = 4;
                        }
                        if (sendData.contains("STOP")) {
                            type = 5;
                        }
                        if (sendData.contains("VER")) {
                            type = 6;
                        }
                        if (sendData.contains("SCAN")) {
                            if (sendData.contains("PAGE5")) {
                                sendData = sendData.replace("PAGE5","");
                                type = 11;
                            }else if (sendData.contains("SCANDEBUG")) {
                                type = 18;
                            }else {
                                type = 7;
                            }
                        }
                        if (sendData.contains("GETGLOBAL")) {
                            type = 8;
                        }
                        if (sendData.contains("GETSAMPLE")) {
                            type = 9;
                        }
                        if (sendData.contains("VER")) {
                            type = 14;
                        }
                        if (sendData.contains("BEEP")) {
                            type = 16;
                        }

                        Log.i("TYPE:",String.valueOf(type));

                        sendData(sendData);
                        continue;
                    }
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {

                    }
                }
            }
        };
        messageQueueThread.start();
    }



    /**
     * Reads reply frames in order. "&1AD" frames add readings, "CODE" frames start the
     * code-reading chain, "&1ERR" frames show errors or retry the scan, and "&1OK" frames are read
     * by type. Most handled replies set isSendInstruct so the next command can go out, and many
     * queue the follow-up command themselves.
     */
    public void parsingData() {
        if (parsingThread != null && !isFlagSerial) return;

        parsingThread = new Thread() {
            @Override
            public void run() {
                while (isFlagSerial) {
                    if (dataLinkedList.size() > 0) {
                        String parseString = dataLinkedList.poll();
                        if (StringUtils.isEmpty(parseString)) continue;

                        // A reading frame adds its field after the first comma to
                        // resultLinkedList, so "&1AD x,12345" adds "12345". These frames leave
                        // isSendInstruct alone, because the reply to the measurement command comes
                        // after them.
                        if (parseString.contains("&1AD")) {
                            String[] result = parseString.split(",");
                            resultLinkedList.offer(result[1]);
                            continue;
                        }

                        if (parseString.contains("CODE")) {
                            // "&1CODE 0" starts reading a reagent code with GETGLOBAL index 0, but
                            // only while isReadCodeOk allows it. "&1CODE 1" is logged as jitter
                            // and ignored, and any other CODE reply shows the invalid-code dialog.
                            if (parseString.equals("&1CODE 0")) {
                                isSendInstruct = true;

                                if (isReadCodeOk) {
                                    isReadCodeOk = false;
                                    codeDTO = new CodeDTO();
                                    saveMessageList.offer("&1GETGLOBAL 0\r");
                                }
                            }else if (parseString.equals("&1CODE 1")) {
                                isSendInstruct = true;
                                Log.i("code","code抖动");
                            }else {
                                isReadCodeOk = false;
                                isSendInstruct = true;
                                Message message = new Message();
                                message.what = 23;
                                message.obj = getContext().getResources().getString(R.string.testFragment_code_invalid);
                                testHandler.sendMessage(message);
                            }
                        }else if (parseString.contains("&1ERR")) {
                            // ERR codes 2 to 6, 12 and 27 go to handler case 7, which shows a
                            // dialog with no reset. Codes 7, 8, 9 and 11 go to case 17, which
                            // resets when the dialog closes.
                            if (parseString.equals("&1ERR 2")) {
                                isSendInstruct = true;
                                Message message = new Message();
                                message.what = 7;
                                message.obj = getContext().getResources().getString(R.string.testFragment_error_2);
                                testHandler.sendMessage(message);
                            }else if (parseString.equals("&1ERR 3")) {
                                isSendInstruct = true;
                                Message message = new Message();
                                message.what = 7;
                                message.obj = getContext().getResources().getString(R.string.testFragment_error_3);
                                testHandler.sendMessage(message);
                            }else if (parseString.equals("&1ERR 4")) {
                                isSendInstruct = true;
                                Message message = new Message();
                                message.what = 7;
                                message.obj = getContext().getResources().getString(R.string.testFragment_error_4);
                                testHandler.sendMessage(message);
                            }else if (parseString.equals("&1ERR 5")) {
                                isSendInstruct = true;
                                Message message = new Message();
                                message.what = 7;
                                message.obj = getContext().getResources().getString(R.string.testFragment_error_5);
                                testHandler.sendMessage(message);
                            }else if (parseString.equals("&1ERR 6")) {
                                isSendInstruct = true;
                                Message message = new Message();
                                message.what = 7;
                                message.obj = getContext().getResources().getString(R.string.testFragment_error_6);
                                testHandler.sendMessage(message);
                            }else if (parseString.equals("&1ERR 7")) {
                                isSendInstruct = true;
                                Message message = new Message();
                                message.what = 17;
                                message.obj = getContext().getResources().getString(R.string.testFragment_error_7);
                                testHandler.sendMessage(message);
                            }else if (parseString.equals("&1ERR 8")) {
                                isSendInstruct = true;
                                Message message = new Message();
                                message.what = 17;
                                message.obj = getContext().getResources().getString(R.string.testFragment_error_8);
                                testHandler.sendMessage(message);
                            }else if (parseString.equals("&1ERR 9")) {
                                isSendInstruct = true;
                                Message message = new Message();
                                message.what = 17;
                                message.obj = getContext().getResources().getString(R.string.testFragment_error_9);
                                testHandler.sendMessage(message);
                            }else if (parseString.equals("&1ERR 11")) {
                                isSendInstruct = true;
                                Message message = new Message();
                                message.what = 17;
                                message.obj = getContext().getResources().getString(R.string.testFragment_error_11);
                                testHandler.sendMessage(message);
                            }else if (parseString.equals("&1ERR 12")) {
                                isSendInstruct = true;
                                Message message = new Message();
                                message.what = 7;
                                message.obj = getContext().getResources().getString(R.string.testFragment_error_12);
                                testHandler.sendMessage(message);
                            }else if (parseString.equals("&1ERR 19")) {
                                // In QC mode a failed scan is logged and control goes back to the
                                // test view without retrying.
                                if (qcFlag) {
                                    isSendInstruct = true;
                                    qcCheckPrintList.add("Step2:扫码失败"+"\r\n");
                                    mainActivity.control_to_test();
                                    continue;
                                }

                                // A failed scan is retried up to four times around the stored
                                // distance. With a distance of 2700 the retries move to 2750,
                                // 2800, 2650 and 2600, and each ABSMOVE OK queues SCAN again.
                                // After the fourth failure errCount returns to 0 and error E0 is
                                // shown.
                                if (errCount < 4) {
                                    int fineMove = 0;
                                    if (errCount == 0) {
                                        fineMove = Integer.valueOf(absmove_distance) + 50;
                                    }else if (errCount == 1) {
                                        fineMove = Integer.valueOf(absmove_distance) + 100;
                                    }else if (errCount == 2) {
                                        fineMove = Integer.valueOf(absmove_distance) - 50;
                                    }else if (errCount == 3) {
                                        fineMove = Integer.valueOf(absmove_distance) - 100;
                                    }
                                    errCount = errCount + 1;

                                    isSendInstruct = true;
                                    saveMessageList.offer(instruction_absmove+" -"+fineMove+"\r");
                                }else {
                                    errCount = 0;

                                    isSendInstruct = true;
                                    Message message = new Message();
                                    message.what = 17;
                                    message.obj = getContext().getResources().getString(R.string.testFragment_qr_code_invalid) + " E0";
                                    testHandler.sendMessage(message);
                                }

                            }else if (parseString.equals("&1ERR 27")) {
                                isSendInstruct = true;
                                Message message = new Message();
                                message.what = 7;
                                message.obj = getContext().getResources().getString(R.string.testFragment_error_27);
                                testHandler.sendMessage(message);
                            }else if (parseString.equals("&1ERR 60")) {
                                isReadCodeOk = false;
                                isSendInstruct = true;
                                Message message = new Message();
                                message.what = 23;
                                message.obj = getContext().getResources().getString(R.string.testFragment_code_failed);
                                testHandler.sendMessage(message);
                            }else if (parseString.equals("&1ERR 61")) {
                                isReadCodeOk = false;
                                isSendInstruct = true;
                                Message message = new Message();
                                message.what = 23;
                                message.obj = getContext().getResources().getString(R.string.testFragment_code_failed);
                                testHandler.sendMessage(message);
                            }else if (parseString.equals("&1ERR 62")) {
                                isReadCodeOk = false;
                                isSendInstruct = true;
                                Message message = new Message();
                                message.what = 23;
                                message.obj = getContext().getResources().getString(R.string.testFragment_code_failed);
                                testHandler.sendMessage(message);
                            }

                        }else if (parseString.contains("&1OK")) {
                            // The reset finished, so the return command is queued. Its OK reply is
                            // read as type 4.
                            if (type == 0) {
                                isSendInstruct = true;
                                saveMessageList.offer(instruction_return);
                            }else if (type == 1) {
                                Log.i("一共多少个数据",String.valueOf(resultLinkedList.size()));

                                testDTO.setOldProName(testDTO.getProName());
                                testDTO.setOldProNameNumber(testDTO.getProNameNumber());
                                testDTO.setOldSampleType(testDTO.getSampleType());
                                testDTO.setOldSampleTypeList(testDTO.getSampleTypeList());
                                testDTO.setOldTestWay(testDTO.getTestWay());

                                //得到随机数
                                UUID mUUID = UUID.randomUUID();
                                //得到当前测试时间
                                long nowTime = System.currentTimeMillis();

                                historyItem = new HistoryItem();
                                historyItem.setUuid(mUUID.toString().replace("-",""));
                                historyItem.setSampleId(testDTO.getSampleId());
                                historyItem.setProNameNumber(String.valueOf(testDTO.getProNameNumber()));
                                historyItem.setName(testDTO.getName());
                                historyItem.setSex(testDTO.getSex());

                                // The age label "<n> <unit>" is stored as "<n> <code>", where the
                                // year unit gives 0, the month unit gives 1 and anything else
                                // gives 2. For example "35 <year unit>" becomes "35 0". A label
                                // without a space throws on get(1).
                                List<String> age = Arrays.asList(testDTO.getAge().split(" "));
                                String age_first = age.get(0).toString();
                                String age_second = age.get(1).toString();
                                if (age_second.equals(getContext().getResources().getString(R.string.userDialog_imgBtn_year))) {
                                    age_second = "0";
                                }else if (age_second.equals(getContext().getResources().getString(R.string.userDialog_imgBtn_month))) {
                                    age_second = "1";
                                }else {
                                    age_second = "2";
                                }
                                historyItem.setAge(age_first+" "+age_second);

                                historyItem.setNumber(testDTO.getNumber());
                                historyItem.setProName(testDTO.getProName());
                                historyItem.setSampleType(testDTO.getSampleType());
                                historyItem.setOperator(testDTO.getOperator());
                                historyItem.setTestTime(nowTime);
                                historyItem.setDataResult(JSON.toJSONString(resultLinkedList));

                                // Results are computed from the readings, the code and the stored
                                // K and B. The test is rejected through handler case 20 when the
                                // first value of the first cT list is below the code's minimum
                                // times 10000, so a minimum of 5 gives a threshold of 50000.
                                List<ValueDTO> valueDTOList = calculateUtil.getResult(testDTO,codeDTO,resultLinkedList,calibrationSlope,calibrationIntercept);

                                if (valueDTOList.get(0).getcTList().get(0) < codeDTO.getMinValidValue() * 10000) {
                                    Message message = new Message();
                                    message.what = 20;
                                    testHandler.sendMessage(message);
                                    continue;
                                }

                                historyItem.setTestResult(valueDTOList);

                                //数据自动编号
                                ContentValues values = new ContentValues();
                                values.put("KEY_OPERATOR", testDTO.getOperator());
                                // The number is raised and saved before the record is written, so
                                // the next test gets the next number even if the insert below
                                // fails.
                                autoNumber = autoNumber+1;
                                values.put("AUTO_NUMBER", autoNumber);
                                db.update("settingTable",values,"FIXED_UUID = ?", new String[]{"b22fe51c91b54f1abc071804dce21b18"});


                                // The result message goes out before the readings are cleared.
                                // historyItem already holds a JSON string of them, so clearing the
                                // list below does not change what the dialog shows.
                                Message message = new Message();
                                message.what = 0;
                                message.obj = historyItem;
                                testHandler.sendMessage(message);

                                //保存到数据库
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("KEY_UUID",mUUID.toString().replace("-",""));
                                contentValues.put("KEY_SAMPLE_ID",testDTO.getSampleId());
                                contentValues.put("KEY_NAME",testDTO.getName());
                                contentValues.put("KEY_SEX",testDTO.getSex());
                                contentValues.put("KEY_AGE",age_first+" "+age_second);
                                contentValues.put("KEY_NUMBER",testDTO.getNumber());
                                contentValues.put("KEY_PRO_NAME",testDTO.getProName());
                                contentValues.put("KEY_PRO_NAME_NUMBER",testDTO.getProNameNumber());
                                contentValues.put("KEY_SAMPLE_TYPE",testDTO.getSampleType());
                                contentValues.put("KEY_TEST_TIME",nowTime);
                                // The raw readings are stored with the list's toString form, "[a,
                                // b, …]", while historyItem holds the JSON form. Both lists hold
                                // the same values.
                                contentValues.put("KEY_DATA_RESULT",resultLinkedList.toString());
                                contentValues.put("KEY_TEST_RESULT",saveValueDTOList(valueDTOList));
                                contentValues.put("KEY_OPERATOR",testDTO.getOperator());
                                db.insert("testTable",null,contentValues);

                                mainActivity.refreshHistory();
                                resultLinkedList.clear();
                                isSendInstruct = true;

                                Message message2 = new Message();
                                message2.what = 25;
                                testHandler.sendMessage(message2);

                                Log.i("TestFragment","&1FLUOST:OK");

                            }else if (type == 2) {
                                isSendInstruct = true;
                                isScan = true;
                                saveMessageList.offer("&1SCAN\r");
                                Log.i("TestFragment","&1ABSMOVE:OK");
                            }else if (type == 3) {
                                isSendInstruct = true;
                                Log.i("TestFragment","&1RELMOVE:OK");
                            }else if (type == 4) {
                                isSendInstruct = true;
                                if (selfFlag == 0) {
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = "self-inspection ok";
                                    testHandler.sendMessage(message);
                                    selfFlag = selfFlag + 1;
                                }else {
                                    Message message = new Message();
                                    message.what = 8;
                                    testHandler.sendMessage(message);
                                }
                                Log.i("TestFragment","&1RETURN:OK");
                            }else if (type == 5) {
                                isSendInstruct = true;
                                Log.i("TestFragment","&1STOP:OK");
                            }else if (type == 6) {
                                parseString = parseString.replace("&1OK ","");
                                isSendInstruct = true;
                                Log.i("TestFragment","&1VER:OK"+parseString);
                            }else if (type == 7) {
                                if (errCount > 0) {
                                    int fineMove = 0;
                                    if (errCount == 1) {
                                        fineMove = Integer.valueOf(absmove_distance) + 50;
                                    }else if (errCount == 2) {
                                        fineMove = Integer.valueOf(absmove_distance) + 100;
                                    }else if (errCount == 3) {
                                        fineMove = Integer.valueOf(absmove_distance) - 50;
                                    }else if (errCount == 4) {
                                        fineMove = Integer.valueOf(absmove_distance) - 100;
                                    }

                                    if (fineMove > 2790) {
                                        fineMove = 2790;
                                    }

                                    //DISTANCE_ABSMOVE
                                    ContentValues values = new ContentValues();
                                    values.put("DISTANCE_ABSMOVE", fineMove);
                                    db.update("settingTable",values,"FIXED_UUID = ?", new String[]{"b22fe51c91b54f1abc071804dce21b18"});
                                    testHandler.sendEmptyMessage(12);
                                }
                                errCount = 0;

                                isSendInstruct = true;
                                isScanQrCode = true;

                                // In QC mode the code text goes into the report. Otherwise the run
                                // button is hidden, the reply is saved and qrCodeThread is started
                                // to check it.
                                if (qcFlag) {
                                    String qrCodeContent = parseString.replace("&1OK ","");
                                    qcCheckPrintList.add("Step2:扫码完成,二维码内容:"+"\r\n");
                                    qcCheckPrintList.add(qrCodeContent+"\r\n");
                                    mainActivity.control_to_test();
                                }else {
                                    Message message = new Message();
                                    message.what = 18;
                                    testHandler.sendMessage(message);
                                    saveQrCodeInfo = parseString;
                                    qrCodeThread();
                                }

                                Log.i("TestFragment","&1SCAN:OK");
                            }else if (type == 8) {
                                // Each test includes the comma, so "&1OK 1," does not match the
                                // replies for indexes 10 to 12.
                                if (parseString.contains("&1OK 0,")) {
                                    String fitModel = parseString.substring(7);
                                    int fit_model = Integer.parseInt(fitModel);
                                    codeDTO.setFitModel(fit_model);

                                    saveMessageList.offer("&1GETGLOBAL 1\r");
                                }else if (parseString.contains("&1OK 1,")) {
                                    String itemNumber = parseString.substring(7);

                                    codeDTO.setItemNumber(itemNumber);

                                    saveMessageList.offer("&1GETGLOBAL 2\r");
                                }else if (parseString.contains("&1OK 2,")) {
                                    String batchCode = parseString.substring(7);
                                    codeDTO.setBatchCode(batchCode);
                                    saveMessageList.offer("&1GETGLOBAL 3\r");
                                }else if (parseString.contains("&1OK 3,")) {
                                    String incubationTime = parseString.substring(7);
                                    int i_incubationTime = Integer.parseInt(incubationTime);
                                    codeDTO.setIncubationTime(i_incubationTime);
                                    saveMessageList.offer("&1GETGLOBAL 4\r");

                                }else if (parseString.contains("&1OK 4,")) {

                                    long nowTime = System.currentTimeMillis();
                                    Date now = new Date(nowTime);
                                    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
                                    String timeNow = sf.format(now);

                                    String expiryDate = parseString.substring(7).substring(0, (parseString.substring(7)).length());

                                    // An expiry number not after today's stops the chain with the
                                    // invalid-code dialog, so no further GETGLOBAL is queued.
                                    if (Integer.parseInt(expiryDate) > Integer.parseInt(timeNow.substring(0,timeNow.length()))) {
                                        codeDTO.setExpiryDate(expiryDate);
                                        saveMessageList.offer("&1GETGLOBAL 5\r");
                                    }else {
                                        Message message = new Message();
                                        message.what = 23;
                                        message.obj = getContext().getResources().getString(R.string.testFragment_code_invalid);
                                        testHandler.sendMessage(message);
                                    }

                                }else if (parseString.contains("&1OK 5,")) {

                                    String minValidValue = parseString.substring(7);

                                    int i_minValidValue = Integer.parseInt(minValidValue);
                                    codeDTO.setMinValidValue(i_minValidValue);
                                    saveMessageList.offer("&1GETGLOBAL 6\r");
                                }else if (parseString.contains("&1OK 6,")) {
                                    String scanLineCount = parseString.substring(7);

                                    int i_scanLineCount = Integer.parseInt(scanLineCount);
                                    codeDTO.setScanLineCount(i_scanLineCount);
                                    saveMessageList.offer("&1GETGLOBAL 7\r");
                                }else if (parseString.contains("&1OK 7,")) {
                                    String linePosList = parseString.substring(7);

                                    List<LinePositionDTO> linePositionDTOList = new ArrayList<>();

                                    // A single line position is parsed as one number, and more
                                    // than one is read as a comma list. For example, a count of 3
                                    // with "120,240,360" gives three LinePositionDTOs.
                                    if (codeDTO.getScanLineCount() == 1) {
                                        LinePositionDTO linePositionDTO = new LinePositionDTO();
                                        int i_linePos = Integer.parseInt(linePosList);
                                        linePositionDTO.setLinePos(i_linePos);
                                        linePositionDTOList.add(linePositionDTO);
                                    }else {
                                        String[] linePosListArray = linePosList.split(",");
                                        for (int i = 0; i < linePosListArray.length; i++) {
                                            LinePositionDTO linePositionDTO = new LinePositionDTO();
                                            int i_linePos = Integer.parseInt(linePosListArray[i]);
                                            linePositionDTO.setLinePos(i_linePos);
                                            linePositionDTOList.add(linePositionDTO);
                                        }
                                    }


                                    codeDTO.setLinePosList(linePositionDTOList);
                                    saveMessageList.offer("&1GETGLOBAL 8\r");
                                }else if (parseString.contains("&1OK 8,")) {
                                    String sampleCount = parseString.substring(7);
                                    int i_sampleCount = Integer.parseInt(sampleCount);
                                    codeDTO.setSampleCount(i_sampleCount);
                                    saveMessageList.offer("&1GETGLOBAL 9\r");

                                }else if (parseString.contains("&1OK 9,")) {
                                    String sampleTypeList = parseString.substring(7);

                                    List<SampleTypeDTO> sampleTypeDTOList = new ArrayList<>();
                                    if (codeDTO.getSampleCount() == 1) {
                                        SampleTypeDTO sampleTypeDTO = new SampleTypeDTO();
                                        int i_sampleTypeList = Integer.parseInt(sampleTypeList);
                                        sampleTypeDTO.setSampleType(i_sampleTypeList);
                                        sampleTypeDTOList.add(sampleTypeDTO);
                                    }else {
                                        String[] sampleTypeListArray = sampleTypeList.split(",");
                                        for (int i = 0; i < sampleTypeListArray.length; i++) {
                                            SampleTypeDTO sampleTypeDTO = new SampleTypeDTO();
                                            int i_sampleTypeList = Integer.parseInt(sampleTypeListArray[i]);
                                            sampleTypeDTO.setSampleType(i_sampleTypeList);
                                            sampleTypeDTOList.add(sampleTypeDTO);
                                        }
                                    }

                                    codeDTO.setSampleTypeList(sampleTypeDTOList);
                                    saveMessageList.offer("&1GETGLOBAL 10\r");

                                }else if (parseString.contains("&1OK 10,")) {
                                    String resultCount = parseString.substring(8);
                                    int i_resultCount = Integer.parseInt(resultCount);
                                    codeDTO.setResultCount(i_resultCount);
                                    saveMessageList.offer("&1GETGLOBAL 11\r");
                                }else if (parseString.contains("&1OK 11,")) {
                                    String doubleT = parseString.substring(8);
                                    codeDTO.setDoubleT(doubleT);
                                    saveMessageList.offer("&1GETGLOBAL 12\r");
                                }else if (parseString.contains("&1OK 12,")) {
                                    codeDTO.setFullProName(parseString.substring(8));

                                    resultNumber = 0;
                                    sampleNumber = 0;

                                    resultDTO = new ResultDTO();
                                    resultDTOList = new ArrayList<>();
                                    sampleDTOList = new ArrayList<>();

                                    saveMessageList.offer("&1GETSAMPLE "+resultNumber+","+sampleNumber+",0\r");
                                }

                                isSendInstruct = true;
                                Log.i("TestFragment","&1GETGLOBAL:OK");
                            }else if (type == 9) {
                                if (parseString.contains("&1OK "+resultNumber+","+sampleNumber+",0,")) {
                                    sampleDTO = new SampleDTO();

                                    String[] modeArray = parseString.split(",");
                                    sampleDTO.setMode(Integer.parseInt(modeArray[3]));

                                    saveMessageList.offer("&1GETSAMPLE "+resultNumber+","+sampleNumber+",1\r");
                                }else if (parseString.contains("&1OK "+resultNumber+","+sampleNumber+",1,")) {
                                    String[] proNameArray = parseString.split(",");
                                    sampleDTO.setProName(proNameArray[3]);

                                    saveMessageList.offer("&1GETSAMPLE "+resultNumber+","+sampleNumber+",2\r");
                                }else if (parseString.contains("&1OK "+resultNumber+","+sampleNumber+",2,")) {
                                    String[] unitArray = parseString.split(",");
                                    sampleDTO.setUnit(unitArray[3]);

                                    saveMessageList.offer("&1GETSAMPLE "+resultNumber+","+sampleNumber+",3\r");
                                }else if (parseString.contains("&1OK "+resultNumber+","+sampleNumber+",3,")) {
                                    String[] decimalNumberArray = parseString.split(",");
                                    sampleDTO.setDecimalNumber(Integer.parseInt(decimalNumberArray[3]));

                                    saveMessageList.offer("&1GETSAMPLE "+resultNumber+","+sampleNumber+",4\r");
                                }else if (parseString.contains("&1OK "+resultNumber+","+sampleNumber+",4,")) {
                                    String[] callDataCount = parseString.split(",");
                                    int i_callDataCount = Integer.parseInt(callDataCount[3]);
                                    sampleDTO.setCallDataCount(i_callDataCount);

                                    // With no calibration points, field 5 is skipped. Otherwise
                                    // field 5 is fetched once per point, with the point index as a
                                    // fourth argument.
                                    if (i_callDataCount == 0) {
                                        saveMessageList.offer("&1GETSAMPLE "+resultNumber+","+sampleNumber+",6\r");
                                    }else {
                                        saveMessageList.offer("&1GETSAMPLE "+resultNumber+","+sampleNumber+",5,"+"0\r");
                                    }

                                }else if (parseString.contains("&1OK "+resultNumber+","+sampleNumber+",5,")) {
                                    String[] piecewiseLineArray = parseString.split(",");
                                    int pointIndex = Integer.parseInt(piecewiseLineArray[3]);

                                    PiecewiseLineDTO piecewiseLineDTO = new PiecewiseLineDTO();
                                    piecewiseLineDTO.setTestValue(Double.parseDouble(piecewiseLineArray[4])/10000);
                                    piecewiseLineDTO.setConcentration(Double.parseDouble(piecewiseLineArray[5])/10000);

                                    // Point 0 starts a new list. The next index is requested until
                                    // index count−1, and then the list is copied through a JSON
                                    // round trip into the sample and field 6 is requested.
                                    if (pointIndex == 0) {
                                        piecewiseLineDTOList = new ArrayList<>();
                                    }

                                    piecewiseLineDTOList.add(piecewiseLineDTO);

                                    if (pointIndex < sampleDTO.getCallDataCount()-1 ) {
                                        saveMessageList.offer("&1GETSAMPLE "+resultNumber+","+sampleNumber+",5,"+(pointIndex+1)+"\r");
                                    }

                                    if (pointIndex == sampleDTO.getCallDataCount()-1) {
                                        List<PiecewiseLineDTO> piecewiseLineDTOS = JSON.parseArray(JSON.toJSONString(piecewiseLineDTOList) ,PiecewiseLineDTO.class );
                                        sampleDTO.setPiecewiseLineList(piecewiseLineDTOS);
                                        saveMessageList.offer("&1GETSAMPLE "+resultNumber+","+sampleNumber+",6\r");
                                    }
                                }else if (parseString.contains("&1OK "+resultNumber+","+sampleNumber+",6,")) {
                                    String[] paramArray = parseString.split(",");
                                    sampleDTO.setParamA(Double.parseDouble(paramArray[3])/1000000);
                                    sampleDTO.setParamB(Double.parseDouble(paramArray[4])/1000000);
                                    sampleDTO.setParamC(Double.parseDouble(paramArray[5])/1000000);
                                    sampleDTO.setParamD(Double.parseDouble(paramArray[6])/1000000);

                                    saveMessageList.offer("&1GETSAMPLE "+resultNumber+","+sampleNumber+",7\r");
                                }else if (parseString.contains("&1OK "+resultNumber+","+sampleNumber+",7,")) {
                                    String[] validIntervalArray = parseString.split(",");

                                    ValidIntervalBO validIntervalBO = new ValidIntervalBO();
                                    validIntervalBO.setMinValue(Double.parseDouble(validIntervalArray[3])/10000);
                                    validIntervalBO.setMaxValue(Double.parseDouble(validIntervalArray[4])/10000);

                                    sampleDTO.setValidInterval(validIntervalBO);

                                    saveMessageList.offer("&1GETSAMPLE "+resultNumber+","+sampleNumber+",8\r");
                                }else if (parseString.contains("&1OK "+resultNumber+","+sampleNumber+",8,")) {
                                    String[] kArray = parseString.split(",");

                                    sampleDTO.setK(Double.parseDouble(kArray[3])/10000);

                                    saveMessageList.offer("&1GETSAMPLE "+resultNumber+","+sampleNumber+",9\r");
                                }else if (parseString.contains("&1OK "+resultNumber+","+sampleNumber+",9,")) {
                                    String[] concentrationArray = parseString.split(",");

                                    sampleDTO.setConcentrationOne(concentrationArray[3]);
                                    sampleDTO.setConcentrationTwo(Double.parseDouble(concentrationArray[4])/10000);
                                    sampleDTO.setConcentrationThree(Double.parseDouble(concentrationArray[5])/10000);
                                    sampleDTO.setConcentrationFour(concentrationArray[6]);

                                    saveMessageList.offer("&1GETSAMPLE "+resultNumber+","+sampleNumber+",10\r");
                                }else if (parseString.contains("&1OK "+resultNumber+","+sampleNumber+",10,")) {
                                    String[] doubleTValueArray = parseString.split(",");

                                    sampleDTO.setDoubleTValue(Double.parseDouble(doubleTValueArray[3])/10000);
                                    sampleDTOList.add(sampleDTO);

                                    int sampleNumberNew = sampleNumber;
                                    int resultNumberNew = resultNumber;

                                    if (sampleNumber < codeDTO.getSampleCount()-1) {
                                        sampleNumberNew = sampleNumber+1;
                                        saveMessageList.offer("&1GETSAMPLE "+resultNumber+","+sampleNumberNew+",0\r");
                                    }

                                    if (sampleNumber == codeDTO.getSampleCount()-1) {
                                        // The JSON round trips make separate copies, so resetting
                                        // sampleDTOList and resultDTO afterwards does not change
                                        // the stored results.
                                        List<SampleDTO> newSampleDTOList = JSON.parseArray(JSON.toJSONString(sampleDTOList) ,SampleDTO.class );
                                        resultDTO.setSampleList(newSampleDTOList);
                                        ResultDTO newResultDTO = JSON.parseObject(JSON.toJSONString(resultDTO),ResultDTO.class);
                                        resultDTOList.add(newResultDTO);
                                        sampleDTOList = new ArrayList<>();
                                        resultDTO = new ResultDTO();

                                        if (resultNumber < codeDTO.getResultCount()-1) {
                                            resultNumberNew = resultNumber+1;
                                            sampleNumber = 0;
                                            sampleNumberNew = 0;
                                            saveMessageList.offer("&1GETSAMPLE "+resultNumberNew+","+sampleNumber+",0\r");
                                        }
                                    }

                                    if (resultNumber == codeDTO.getResultCount()-1 && sampleNumber == codeDTO.getSampleCount()-1) {

                                        codeDTO.setResultList(resultDTOList);

                                        // A gain already stored for the same item and batch is
                                        // kept. The old row is deleted and a new one inserted, and
                                        // the code's own gain is used only when the stored gain is
                                        // 0 or there was no row.
                                        int gain = 0;
                                        Cursor cursor = db.rawQuery("select * from codeTable where CODE_ITEM_NUMBER=? and CODE_BATCHCODE=?", new String[]{codeDTO.getItemNumber(), codeDTO.getBatchCode()});
                                        try {
                                            if (cursor.getCount() != 0) {
                                                cursor.moveToFirst();
                                                gain = Integer.valueOf(cursor.getString(cursor.getColumnIndex("CODE_GAIN")));
                                            }
                                        }finally {
                                            if (cursor != null) {
                                                cursor.close();
                                            }
                                        }

                                        db.delete("codeTable", "CODE_ITEM_NUMBER=? and CODE_BATCHCODE=?", new String[]{codeDTO.getItemNumber(), codeDTO.getBatchCode()});

                                        UUID mUUID = UUID.randomUUID();
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("CODE_UUID",mUUID.toString().replace("-",""));
                                        contentValues.put("CODE_FIT_MODEL",codeDTO.getFitModel());
                                        contentValues.put("CODE_ITEM_NUMBER",codeDTO.getItemNumber());
                                        contentValues.put("CODE_BATCHCODE",codeDTO.getBatchCode());
                                        contentValues.put("CODE_INCUBATION_TIME",codeDTO.getIncubationTime());
                                        contentValues.put("CODE_EXPIRY_DATE",codeDTO.getExpiryDate());
                                        contentValues.put("CODE_MIN_VALID_VALUE",codeDTO.getMinValidValue());
                                        contentValues.put("CODE_SCAN_LINE_COUNT",codeDTO.getScanLineCount());
                                        contentValues.put("CODE_LINE_POS_LIST",saveCodeLinePosList(codeDTO.getLinePosList()));
                                        contentValues.put("CODE_SAMPLE_COUNT",codeDTO.getSampleCount());
                                        contentValues.put("CODE_SAMPLE_TYPE_LIST",saveCodeSampleTypeList(codeDTO.getSampleTypeList()));
                                        contentValues.put("CODE_RESULT_COUNT",codeDTO.getResultCount());
                                        contentValues.put("CODE_DOUBLE_T",codeDTO.getDoubleT());
                                        contentValues.put("CODE_FULL_PRO_NAME",codeDTO.getFullProName());
                                        contentValues.put("CODE_RESULT_LIST",saveCodeResultList(codeDTO.getResultList()));
                                        if (gain == 0) {
                                            contentValues.put("CODE_GAIN",codeDTO.getGain());
                                        }else {
                                            contentValues.put("CODE_GAIN",gain);
                                        }

                                        db.insert("codeTable",null,contentValues);
                                        Log.i("数据保存:","成功");

                                        Message message = new Message();
                                        message.what = 5;
                                        message.obj = codeDTO.getFullProName() + " " + codeDTO.getBatchCode();
                                        testHandler.sendMessage(message);

                                    }

                                    sampleNumber = sampleNumberNew;
                                    resultNumber = resultNumberNew;
                                }
                                isSendInstruct = true;
                            }else if (type == 10) {
                                isSendInstruct = true;
                                Log.i("TestFragment","&1PAGE51ABSMOVE:OK");
                                type = 11;
                                saveMessageList.offer("PAGE5&1SCAN\r");
                            }else if (type == 11) {
                                isSendInstruct = true;
                                Log.i("TestFragment","&1PAGE52SCAN:OK");

                                String qrCodeString = parseString.replace("&1OK ","");
                                Message message = new Message();
                                message.what = 26;
                                message.obj = qrCodeString;
                                testHandler.sendMessage(message);
                            }else if (type == 12) {
                                // Calibration measurement. The peak index in each window of
                                // getMaxPos plus 1500 becomes the new FLUOST first and second
                                // distance, so a peak at 400 stores 1900. The values are saved,
                                // the fields updated and settings page 5 notified.
                                List<Double> maxPosition = getMaxPos(resultLinkedList);

                                ContentValues values = new ContentValues();
                                //DISTANCE_FLUOST_FIRST
                                //DISTANCE_FLUOST_SECOND
                                int firstPosition = (int)(maxPosition.get(0)+1500);
                                int secondPosition = (int)(maxPosition.get(1)+1500);
                                values.put("DISTANCE_FLUOST_FIRST", String.valueOf(firstPosition));
                                values.put("DISTANCE_FLUOST_SECOND", String.valueOf(secondPosition));
                                db.update("settingTable",values,"FIXED_UUID = ?", new String[]{"b22fe51c91b54f1abc071804dce21b18"});

                                fluost_distance_first =  String.valueOf(firstPosition);
                                fluost_distance_second = String.valueOf(secondPosition);

                                SettingFragment settingFragment = (SettingFragment) getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPaper +":"+3);
                                SettingPage5 settingPage5 = (SettingPage5) settingFragment.getChildFragmentManager().findFragmentByTag("android:switcher:"+R.id.setting_view_paper+":"+4);
                                Message message = new Message();
                                message.what = 0;
                                settingPage5.debugHandler.sendMessage(message);

                                resultLinkedList.clear();
                                isSendInstruct = true;
                                Log.i("TestFragment","&1PAGE53FLUOST:OK");
                            }else if (type == 13) {
                                // QC measurement, which needs at least 495 readings. The C peak is
                                // searched in [165,315) and the B peak in [345,495), and A is read
                                // at their midpoint index. Because the test uses >=, the last
                                // equal maximum wins. With an empty list nothing happens and the
                                // sender stays blocked.
                                if (resultLinkedList.size() != 0) {
                                    double cValue = 0;
                                    double aValue = 0;
                                    double bValue = 0;
                                    int cPosition = 0;

                                    for (int i = 165; i < 315; i++) {
                                        double result = Double.valueOf(resultLinkedList.get(i))/10000;
                                        if (result >= cValue) {
                                            cValue = result;
                                            cPosition = i;
                                        }
                                    }

                                    Log.i("c_max_coordinate",String.valueOf(cPosition));

                                    int bPosition = 0;

                                    for (int i = 345; i < 495; i++) {
                                        double result = Double.valueOf(resultLinkedList.get(i))/10000;
                                        if (result >= bValue) {
                                            bValue = result;
                                            bPosition = i;
                                        }
                                    }

                                    int aPosition = (cPosition+bPosition)/2;
                                    aValue = Double.valueOf(resultLinkedList.get(aPosition))/10000;

                                    // For example, C=2.0, B=1.8 and A=0.2 give cT=1.8 and
                                    // tc=1.6/1.8≈0.89. With K=40 and B=0 the concentration is 72,
                                    // which passes because it is above 50 and tc lies in (0.6,
                                    // 1.4).
                                    double cT = cValue - aValue;
                                    double tc = (bValue-aValue)/cT;

                                    double concentration = cT * (Double.valueOf(calibrationSlope)) + Double.valueOf(calibrationIntercept);

                                    String state = null;
                                    if (concentration > 50 && tc > 0.6 && tc < 1.4) {
                                        state = getContext().getResources().getString(R.string.testFragment_state_pass);
                                    }else {
                                        state = getContext().getResources().getString(R.string.testFragment_state_no_pass);
                                    }

                                    //得到当前测试时间
                                    long nowTime = System.currentTimeMillis();
                                    //格式化
                                    SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                    String recordDataList = JSON.toJSONString(resultLinkedList);
                                    resultLinkedList.clear();
                                    isSendInstruct = true;
                                    Log.i("TestFragment","QC-TEST:OK");
                                    mainActivity.test_to_control();

                                    // In QC mode a report is built instead of a record. It adds
                                    // the result, time, customer data, scan positions, K, B and
                                    // whether testTable, codeTable and recordTable are all empty,
                                    // then queues it for printing in reverse order between
                                    // underline markers and tells settings page 6 it is done.
                                    if (qcFlag) {
                                        String qcResult = null;
                                        if (concentration > 50 && tc > 0.6 && tc < 1.4) {
                                            qcResult = "通过";
                                        }else {
                                            qcResult = "未通过";
                                        }

                                        qcCheckPrintList.add("Step3:质控结果:"+qcResult+"\r\n");
                                        qcCheckPrintList.add("Step4:时间:"+sdfNow.format(nowTime)+"\r\n");


                                        Cursor cursor = db.rawQuery("select * from settingTable where FIXED_UUID=='" + "b22fe51c91b54f1abc071804dce21b18" + "'", null);
                                        cursor.moveToFirst();

                                        String custom = cursor.getString(cursor.getColumnIndex("KEY_CUSTOM"));

                                        String lcd_language = cursor.getString(cursor.getColumnIndex("KEY_LANGUAGE"));

                                        String scandistance = cursor.getString(cursor.getColumnIndex("DISTANCE_ABSMOVE"));
                                        String scandistance_a = cursor.getString(cursor.getColumnIndex("DISTANCE_FLUOST_FIRST"));
                                        String scandistance_b = cursor.getString(cursor.getColumnIndex("DISTANCE_FLUOST_SECOND"));

                                        String kValue = cursor.getString(cursor.getColumnIndex("VALUE_K"));
                                        String bValue1 = cursor.getString(cursor.getColumnIndex("VALUE_B"));

                                        qcCheckPrintList.add("Step5:客户号长度:"+custom.length()+"\r\n");
                                        qcCheckPrintList.add("Step6:客户号:"+custom+"\r\n");
                                        qcCheckPrintList.add("Step7:SN号:"+snNumber+"\r\n");

                                        Cursor cursor2 = db.rawQuery("select * from qrcodeTable where QR_UUID=='24ace00f19ec77134a555fb1afda9467'", null);
                                        try {
                                            cursor2.moveToFirst();
                                            qcCheckPrintList.add("Step8:品牌:"+cursor2.getString(cursor2.getColumnIndex("BRAND_NAME"))+"\r\n");
                                        }finally {
                                            if (cursor2 != null) {
                                                cursor2.close();
                                            }
                                        }

                                        qcCheckPrintList.add("Step9:软件版本号:v1.0.61"+"\r\n");

                                        if (lcd_language.equals("0")) {
                                            lcd_language = "英语";
                                        }else if (lcd_language.equals("1")) {
                                            lcd_language = "德语";
                                        }else if (lcd_language.equals("2")) {
                                            lcd_language = "西班牙语";
                                        }else if (lcd_language.equals("3")) {
                                            lcd_language = "葡萄牙语";
                                        }else if (lcd_language.equals("4")) {
                                            lcd_language = "法语";
                                        }else if (lcd_language.equals("5")) {
                                            lcd_language = "意大利语";
                                        }else if (lcd_language.equals("6")) {
                                            lcd_language = "中文";
                                        }else if (lcd_language.equals("7")) {
                                            lcd_language = "斯洛伐克语";
                                        }else if (lcd_language.equals("8")) {
                                            lcd_language = "捷克语";
                                        }else {
                                            lcd_language = "";
                                        }

                                        qcCheckPrintList.add("Step10:语言:"+lcd_language+"\r\n");
                                        qcCheckPrintList.add("Step11:扫码位置:"+scandistance+"\r\n");
                                        qcCheckPrintList.add("Step12:起止位置:"+scandistance_a+"-"+scandistance_b+"\r\n");
                                        qcCheckPrintList.add("Step13:K:"+kValue+"\r\n");
                                        qcCheckPrintList.add("Step14:B:"+bValue1+"\r\n");

                                        int count = 0;
                                        Cursor cursor3 = db.rawQuery("select * from testTable", null);
                                        try {
                                            if (cursor3.getCount() != 0) {
                                                cursor3.moveToFirst();
                                                count = count + cursor3.getCount();
                                            }
                                        }finally {
                                            if (cursor3 != null) {
                                                cursor3.close();
                                            }
                                        }

                                        Cursor cursor4 = db.rawQuery("select * from codeTable", null);
                                        try {
                                            if (cursor4.getCount() != 0) {
                                                cursor4.moveToFirst();
                                                count = count + cursor4.getCount();
                                            }
                                        }finally {
                                            if (cursor4 != null) {
                                                cursor4.close();
                                            }
                                        }

                                        Cursor cursor5 = db.rawQuery("select * from recordTable", null);
                                        try {
                                            if (cursor5.getCount() != 0) {
                                                cursor5.moveToFirst();
                                                count = count + cursor5.getCount();
                                            }
                                        }finally {
                                            if (cursor5 != null) {
                                                cursor5.close();
                                            }
                                        }

                                        if (count == 0) {
                                            qcCheckPrintList.add("Step15:仪器是否恢复出厂设置:是"+"\n");
                                        }else {
                                            qcCheckPrintList.add("Step15:仪器是否恢复出厂设置:否"+"\r\n");
                                        }

                                        qcFlag = false;

                                        mainActivity.printMessageList.offer("Underline");
                                        mainActivity.printMessageList.offer("Underline");

                                        for (int i = qcCheckPrintList.size()-1; i >= 0; i--) {
                                            mainActivity.printMessageList.offer(qcCheckPrintList.get(i));
                                        }

                                        mainActivity.printMessageList.offer("Underline");
                                        mainActivity.printMessageList.offer("Underline");


                                        SettingFragment settingFragment2 = (SettingFragment) getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPaper +":"+3);
                                        SettingPage6 settingPage6 = (SettingPage6) settingFragment2.getChildFragmentManager().findFragmentByTag("android:switcher:"+R.id.setting_view_paper+":"+5);
                                        settingPage6.qcHandler.sendEmptyMessage(0);


                                        testHandler.sendEmptyMessage(1);
                                        continue;
                                    }

                                    // Outside QC the result is stored in recordTable. The readings
                                    // column is added first when the table lacks it, and the pass
                                    // state selects handler case 27 or 28.
                                    UUID mUUID = UUID.randomUUID();
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("RECORD_UUID",mUUID.toString().replace("-",""));
                                    contentValues.put("TIME",sdfNow.format(nowTime));
                                    contentValues.put("STATE",state);


                                    if (!SqliteColumnChecker.isColumnExists(db, "recordTable", "RECORD_DATA_LIST")) {
                                        SqliteColumnChecker.addColumnIfNotExists(db,"recordTable","RECORD_DATA_LIST","varchar(3000)");
                                    }

                                    contentValues.put("RECORD_DATA_LIST",recordDataList);

                                    db.insert("recordTable",null,contentValues);

                                    Message message = new Message();
                                    if (state.equals(getContext().getResources().getString(R.string.testFragment_state_pass))) {
                                        message.what = 27;
                                        testHandler.sendMessage(message);
                                    }else {
                                        message.what = 28;
                                        testHandler.sendMessage(message);
                                    }

                                }

                            }else if (type == 14) {
                                ContentValues values = new ContentValues();
                                parseString = parseString.substring(5);
                                values.put("KEY_VERSION", parseString);
                                db.update("settingTable",values,"FIXED_UUID = ?", new String[]{"b22fe51c91b54f1abc071804dce21b18"});

                                SettingFragment settingFragment = (SettingFragment) getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPaper +":"+3);
                                SettingPage5 settingPage5 = (SettingPage5) settingFragment.getChildFragmentManager().findFragmentByTag("android:switcher:"+R.id.setting_view_paper+":"+4);
                                Message message = new Message();
                                message.what = 1;
                                message.obj = parseString;

                                settingPage5.debugHandler.sendMessage(message);

                                isSendInstruct = true;
                                Log.i("TestFragment","&1VER:OK");
                            }else if (type == 15) {
                                isSendInstruct = true;
                                Log.i("TestFragment","&1AIMLED:OK");
                            }else if (type == 16) {
                                isSendInstruct = true;
                                Log.i("TestFragment","&1BEEP:OK");
                            }else if (type == 18) {
                                isSendInstruct = true;

                                if (qcFlag) {
                                    qcCheckPrintList.add("QC检验报告:"+"\r\n");
                                    saveMessageList.offer(instruction_rst);
                                }else {
                                    Message message = new Message();
                                    message.what = 29;
                                    testHandler.sendMessage(message);
                                }

                                Log.i("TestFragment","&1SCANDEBUG:OK");
                            }else if (type == 19) {
                                isSendInstruct = true;
                                Log.i("TestFragment","&1PAGE5ABSMOVE:OK");
                            }
                        }
                    }else {
                        try {
                            sleep(10);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        };
        parsingThread.start();
    }

    /**
     * Sorts in place by getNumber, ascending, with adjacent swaps. Only a strictly greater number
     * is swapped, so entries with equal numbers keep their order.
     */
    private void sortResultList(List<SortResultDTO> sortResultDTOList) {
        for (int i = 0; i < sortResultDTOList.size() - 1; i++) {
            for (int j = 0; j < sortResultDTOList.size() - 1 - i; j++) {
                SortResultDTO sortResultDTOOne = sortResultDTOList.get(j);
                SortResultDTO sortResultDTOTwo = sortResultDTOList.get(j+1);
                if (sortResultDTOOne.getNumber() > sortResultDTOTwo.getNumber()) {
                    sortResultDTOList.set(j,sortResultDTOTwo);
                    sortResultDTOList.set(j+1, sortResultDTOOne);
                }
            }
        }
    }

    /**
     * Answers second-port requests. A frame is the request's JSON after its first two characters,
     * with backslashes removed. A "Debug" request toggles debugFlag, and an "import" request
     * selects testTable rows and queues one JSON line per row for db9SendMessageThread.
     */
    public void parsingDb9Data() {
        // One parsing thread serves every request while the port is open.
        if (parsingDb9Thread != null && parsingDb9Thread.isAlive()) return;

        parsingDb9Thread = new Thread() {
            @Override
            public void run() {
                while (db9IsFlagSerial) {

                    if (dataDb9LinkedList.size() > 0) {
                        String parseString = dataDb9LinkedList.poll();
                        if (StringUtils.isEmpty(parseString)) continue;

                        String requestJson = parseString.substring(2).replace("\\","");

                        if (requestJson.contains("Debug")) {
                            String debugData = JSONObject.parseObject(requestJson).getString("Debug");

                            if (debugData.contains("Open")) {
                                debugFlag = true;
                            }else if (debugData.contains("Close")) {
                                debugFlag = false;
                            }

                            continue;
                        }


                        String importData = JSONObject.parseObject(requestJson).getString("import");

                        Cursor cursor = null;

                        // The import value selects the rows. A value containing "all" takes every
                        // test, one containing "number" takes the part after ':' as a KEY_NUMBER,
                        // and anything else is read as "start,end" test times in milliseconds,
                        // both inclusive. For example "number:12" selects KEY_NUMBER "12".
                        if (importData.contains("all")) {
                            cursor = db.rawQuery("select * from testTable order by KEY_TEST_TIME DESC", null);
                        }else if (importData.contains("number")) {
                            String[] number = importData.split(":");
                            String s_number = number[1];
                            cursor = db.rawQuery("select * from testTable where KEY_NUMBER == ?", new String[]{s_number});
                        }else {
                            String[] importDataArray = importData.split(",");
                            long startTime = Long.valueOf(importDataArray[0]);
                            long endTime = Long.valueOf(importDataArray[1]);
                            cursor = db.rawQuery("select * from testTable where KEY_TEST_TIME between " + startTime + " and " + endTime + " order by KEY_TEST_TIME DESC ", null);
                        }

                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            Db9DataDTO db9DataDTO = new Db9DataDTO();

                            String uuid = cursor.getString(cursor.getColumnIndex("KEY_UUID"));
                            db9DataDTO.setUuid(uuid);

                            String sampleId = cursor.getString(cursor.getColumnIndex("KEY_SAMPLE_ID"));
                            db9DataDTO.setSampleId(sampleId);

                            String name = cursor.getString(cursor.getColumnIndex("KEY_NAME"));
                            db9DataDTO.setName(name);

                            String sex = cursor.getString(cursor.getColumnIndex("KEY_SEX"));
                            // Stored sex "1" becomes "Male" and any other value "Female". Stored
                            // age "35 0" becomes "35Y", with code 1 giving M and any other code
                            // giving D.
                            if (sex.equals("1")) {
                                sex = "Male";
                            }else {
                                sex = "Female";
                            }
                            db9DataDTO.setSex(sex);

                            String age = cursor.getString(cursor.getColumnIndex("KEY_AGE"));
                            List<String> ageArray = Arrays.asList(age.split(" "));
                            String age_first = ageArray.get(0).toString();
                            String age_second = ageArray.get(1).toString();
                            if (age_second.equals("0")) {
                                age_second = "Y";
                            }else if (age_second.equals("1")) {
                                age_second = "M";
                            }else {
                                age_second = "D";
                            }
                            age = age_first+age_second;
                            db9DataDTO.setAge(age);

                            String number = cursor.getString(cursor.getColumnIndex("KEY_NUMBER"));
                            db9DataDTO.setNumber(number);

                            String proName = cursor.getString(cursor.getColumnIndex("KEY_PRO_NAME"));
                            db9DataDTO.setProName(proName);

                            String sampleType = cursor.getString(cursor.getColumnIndex("KEY_SAMPLE_TYPE"));
                            db9DataDTO.setSampleType(sampleType);

                            long longTime = cursor.getLong(cursor.getColumnIndex("KEY_TEST_TIME"));
                            Date testTime = new Date(longTime);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            db9DataDTO.setTestTime(sdf.format(testTime));

                            List<DB9ValueDTO> db9ValueDTOList = new ArrayList<>();
                            String testResult = cursor.getString(cursor.getColumnIndex("KEY_TEST_RESULT"));
                            List<ValueDTO> valueDTOList = parseValueDTOList(testResult);
                            for (int i = 0; i < valueDTOList.size(); i++) {
                                //名称\结果\单位\L  H\参考
                                DB9ValueDTO db9ValueDTO = new DB9ValueDTO();
                                db9ValueDTO.setName(valueDTOList.get(i).getName());
                                db9ValueDTO.setResult(valueDTOList.get(i).getLargeOrSmall());
                                db9ValueDTO.setUnit(valueDTOList.get(i).getUnit());
                                db9ValueDTO.setConclusion(valueDTOList.get(i).getArrow());
                                String referenceRange = null;


                                ValueDTO valueDTO = valueDTOList.get(i);
                                // The reference range is built from doubleList. Two entries give
                                // "(a-b)". With four entries, index 1 or 2 equal to "-1.0" marks
                                // an open side, and indexes 0 and 3 choose strict or inclusive
                                // bounds. For example ["0","-1.0","5","1"] gives "<=5" and
                                // ["1","0.5","10","0"] gives "[0.5,10)".
                                if (valueDTO.getDoubleList().size() == 2) {
                                    referenceRange = "(" + valueDTO.getDoubleList().get(0) + "-" + valueDTO.getDoubleList().get(1) + ")";
                                }else {
                                    if (valueDTO.getDoubleList().get(1).equals("-1.0") || valueDTO.getDoubleList().get(2).equals("-1.0")) {

                                        if (valueDTO.getDoubleList().get(1).equals("-1.0")) {

                                            if (valueDTO.getDoubleList().get(3).equals("0")) {
                                                referenceRange = "<"+valueDTO.getDoubleList().get(2);
                                            }else {
                                                referenceRange = "<="+valueDTO.getDoubleList().get(2);
                                            }

                                        }else {
                                            if (valueDTO.getDoubleList().get(0).equals("0")) {
                                                referenceRange = ">"+valueDTO.getDoubleList().get(1);
                                            }else {
                                                referenceRange = ">="+valueDTO.getDoubleList().get(1);
                                            }

                                        }

                                    }else {
                                        if (valueDTO.getDoubleList().get(0).equals("0")) {
                                            referenceRange = "("+valueDTO.getDoubleList().get(1)+","+valueDTO.getDoubleList().get(2);
                                        }else {
                                            referenceRange = "["+valueDTO.getDoubleList().get(1)+","+valueDTO.getDoubleList().get(2);
                                        }

                                        if (valueDTO.getDoubleList().get(3).equals("0")) {
                                            referenceRange = referenceRange+")";
                                        }else {
                                            referenceRange = referenceRange+"]";
                                        }
                                    }
                                }


                                db9ValueDTO.setReferenceRange(referenceRange);

                                db9ValueDTOList.add(db9ValueDTO);
                            }
                            db9DataDTO.setTestResult(db9ValueDTOList);

                            String operator = cursor.getString(cursor.getColumnIndex("KEY_OPERATOR"));
                            db9DataDTO.setOperator(operator);

                            db9DataDTO.setSnNumber(snNumber);

                            // Each record is framed as "Db9Data:<json>DataEnd" plus CRLF and added
                            // at the tail, so records go out in cursor order.
                            String resultST = "Db9Data:" + JSON.toJSONString(db9DataDTO) + "DataEnd";
                            db9SaveLinkList.offerLast(resultST + "\r\n");

                            cursor.moveToNext();
                        }

                        cursor.close();

                    }else {
                        try {
                            sleep(10);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        };
        parsingDb9Thread.start();
    }

    /**
     * Stores line positions as pretty-printed JSON. parseCodeLinePosition reads that text back
     * into a list of LinePositionDTO.
     */
    private String saveCodeLinePosList(List<LinePositionDTO> linePositionDTOList) {
        return JSON.toJSONString(linePositionDTOList,true);
    }

    private List<LinePositionDTO> parseCodeLinePosition(String linePositionDTO) {
        return JSON.parseObject(linePositionDTO, new TypeReference<List<LinePositionDTO>>(){} );
    }

    /**
     * The code table keeps its lists as JSON text. Each save method here has a matching parse
     * method that reads the text back into typed lists through TypeReference.
     */
    private String saveCodeSampleTypeList(List<SampleTypeDTO> sampleTypeDTOList) {
        return JSON.toJSONString(sampleTypeDTOList);
    }

    private List<SampleTypeDTO> parseCodeSampleTypeList(String sampleTypeDTOList) {
        return JSON.parseObject(sampleTypeDTOList, new TypeReference<List<SampleTypeDTO>>(){} );
    }

    private String saveCodeResultList(List<ResultDTO> resultDTOList) {
        return JSON.toJSONString(resultDTOList);
    }

    private List<ResultDTO> parseCodeResultDTOList(String resultDTOList) {
        return JSON.parseObject(resultDTOList, new TypeReference<List<ResultDTO>>(){} );
    }


    private String saveValueDTOList(List<ValueDTO> valueDTOList) {
        return JSON.toJSONString(valueDTOList);
    }

    private List<ValueDTO> parseValueDTOList(String valueDTOList) {
        return JSON.parseObject(valueDTOList, new TypeReference<List<ValueDTO>>(){} );
    }

    /**
     * Each byte becomes the char with the same unsigned value, so 0xE9 becomes U+00E9 instead of a
     * negative number. The whole chunk is added to myQueue, and a count of −1 adds an empty
     * string.
     */
    public void byteToStr(byte[] byteArray, int count) {
        String data = "";
        char result;
        for (int i = 0; i < count; i++) {
            int temp = byteArray[i] & 0xff;
            result = (char) temp;
            data = data + result;
        }
        Log.i("ret",data);
        myQueue.addEndQueue(data);
    }

    public void byteToDb9Str(byte[] byteArray, int count) {
        String data = "";
        char result;
        for (int i = 0; i < count; i++) {
            int temp = byteArray[i] & 0xff;
            result = (char) temp;
            data = data + result;
        }
        Log.i("ret",data);
        db9MyQueue.addEndQueue(data);
    }

    //=======================对话框显示================================//
    public void showPopErrorWindowDialogAndRst(Context context,String errorContent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);
        View view = inflater.inflate(R.layout.pop_warning_window, null);
        SuperEllipseImageButton btn_true = view.findViewById(R.id.btn_ok);
        btn_true.setText(context.getResources().getString(R.string.superImageBtn_ok));
        btn_true.setSize(24);
        btn_true.setColor(Color.WHITE);

        TextView message = view.findViewById(R.id.message);
        message.setText(errorContent);

        btn_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.test_to_control();
                if(!context.getResources().getString(R.string.testFragment_error_27).equals(errorContent)){
                    saveMessageList.offer(instruction_rst);
                }
                dialog.dismiss();
            }
        });

        dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(view);

        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Non-cancellable notice with one OK button that only closes it. The run click uses it for the
     * stored-test limit warnings.
     */
    public void showPopWarningWindowDialog(Context context,String errorContent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);

        View view = inflater.inflate(R.layout.pop_warning_window, null);

        SuperEllipseImageButton btn_true = view.findViewById(R.id.btn_ok);
        btn_true.setText(context.getResources().getString(R.string.superImageBtn_ok));
        btn_true.setSize(24);
        btn_true.setColor(Color.WHITE);

        TextView message = view.findViewById(R.id.message);

        message.setText(errorContent);

        btn_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(view);

        dialog.setCancelable(false);

        dialog.show();

    }


    public void showPopErrorWindowDialog(Context context,String errorContent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);

        View view = inflater.inflate(R.layout.pop_warning_window, null);

        SuperEllipseImageButton btn_true = view.findViewById(R.id.btn_ok);
        btn_true.setText(context.getResources().getString(R.string.superImageBtn_ok));

        btn_true.setSize(24);
        btn_true.setColor(Color.WHITE);


        TextView message = view.findViewById(R.id.message);


        message.setText(errorContent);

        btn_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(view);

        dialog.setCancelable(false);

        dialog.show();

    }

    /**
     * Code-error dialog. Closing it sets isReadCodeOk again, so the next "&1CODE 0" reply can
     * start another code read.
     */
    public void showErrorIDCardWindowDialog(Context context,String errorContent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);

        View view = inflater.inflate(R.layout.pop_warning_window, null);

        SuperEllipseImageButton btn_true = view.findViewById(R.id.btn_ok);
        btn_true.setText(context.getResources().getString(R.string.superImageBtn_ok));


        btn_true.setSize(24);
        btn_true.setColor(Color.WHITE);


        TextView message = view.findViewById(R.id.message);


        message.setText(errorContent);

        btn_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isReadCodeOk = true;
                dialog.dismiss();
            }
        });
        dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(view);

        dialog.setCancelable(false);

        dialog.show();

    }

    public void showPopGoodWindowDialog(Context context,String errorContent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);

        View view = inflater.inflate(R.layout.pop_good_window, null);

        SuperEllipseImageButton btn_true = view.findViewById(R.id.btn_ok);
        btn_true.setText(context.getResources().getString(R.string.superImageBtn_ok));


        btn_true.setSize(24);
        btn_true.setColor(Color.WHITE);


        TextView message = view.findViewById(R.id.message);


        message.setText(errorContent);

        btn_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(view);

        dialog.setCancelable(false);

        dialog.show();

    }

    /**
     * Success dialog whose OK button queues the reset command. Case 26 uses it to show a scanned
     * code and case 29 to show the scan-debug result.
     */
    public void showPopGoodWindowDialogAndRst(Context context,String errorContent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);

        View view = inflater.inflate(R.layout.pop_good_window, null);

        SuperEllipseImageButton btn_true = view.findViewById(R.id.btn_ok);
        btn_true.setText(context.getResources().getString(R.string.superImageBtn_ok));
        btn_true.setSize(24);
        btn_true.setColor(Color.WHITE);

        TextView message = view.findViewById(R.id.message);

        message.setText(errorContent);

        btn_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMessageList.offer(instruction_rst);
                dialog.dismiss();
            }
        });

        dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(view);

        dialog.setCancelable(false);

        dialog.show();

    }

    /**
     * Shows the given text with the success caption. Closing it sets isReadCodeOk so another code
     * read can start.
     */
    public void showIDCardDialog(Context context,String errorContent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);

        View view = inflater.inflate(R.layout.id_card_dialog, null);

        TextView tv_id_card_info = view.findViewById(R.id.tv_id_card_info);
        tv_id_card_info.setText(errorContent);

        TextView tv_id_card_message = view.findViewById(R.id.tv_id_card_message);
        tv_id_card_message.setText(context.getResources().getString(R.string.id_card_success));

        SuperEllipseImageButton btn_true = view.findViewById(R.id.btn_ok);
        btn_true.setColor(Color.WHITE);
        btn_true.setSize(24);
        btn_true.setText(context.getResources().getString(R.string.superImageBtn_ok));

        btn_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isReadCodeOk = true;
                dialog.dismiss();
            }
        });

        dialog.addContentView(view,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(view);

        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Returns the peak indexes, as doubles, of the readings in [200,600) and [800,1200), so the
     * list needs at least 1200 entries. The strict < keeps the first of equal maxima, and if no
     * reading is above 0 the index stays 0.
     */
    private List<Double> getMaxPos(LinkedList<String> linkedList) {
        List<Double> resultList = new ArrayList<>();

        double value_max = 0;
        double max_coordinate = 0;

        for (int i = 200; i < 600; i++) {
            double result = Double.valueOf(linkedList.get(i))/10000;

            if (value_max < result) {
                value_max = result;
                max_coordinate = i;
            }
        }

        double value_max_second = 0;
        double max_coordinate_second = 0;

        for (int i = 800; i < 1200; i++) {
            double result = Double.valueOf(linkedList.get(i))/10000;
            if (value_max_second < result) {
                value_max_second = result;
                max_coordinate_second = i;
            }
        }

        resultList.add(max_coordinate);
        resultList.add(max_coordinate_second);

        return resultList;
    }

    /**
     * Formats the remaining seconds as minutes and seconds of a Date at that many milliseconds.
     * For example 125 shows "02:05", and whole hours are not shown, so 3725 also shows "02:05".
     */
    public void setChronometerText() {
        Date date = new Date(incubationTime * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        chronometer.setText(sdf.format(date));
    }


    /**
     * Returns the fixed comma-separated readings as a LinkedList of strings, the same shape that
     * resultLinkedList takes from "&1AD" frames.
     */
    private LinkedList<String> testList() {
        LinkedList<String> linkedList = new LinkedList<>();

        List<String> linkList = Arrays.asList("50000,50000,49866,49379,48670,47976,47064,45780,44571,43613,42615,41776,41360,40996,40420,39994,39963,40076,40286,40684,40927,40780,40636,40634,40332,39835,39629,39505,39177,38857,38561,38029,37494,37387,37452,37366,37313,37286,37011,36577,36189,35720,35219,34989,34963,34813,34584,34579,34732,34853,35080,35368,35416,35295,35194,34979,34696,34647,34765,34727,34582,34635,34692,34348,33874,33603,33353,33133,33078,32875,32312,31794,31602,31515,31507,31688,31725,31391,31083,31076,31147,31270,31555,31671,31396,31129,31149,31235,31362,31780,32378,32938,33573,34229,34596,34741,34990,35299,35499,35747,36014,36013,35825,35649,35224,34379,33553,33052,32537,31907,31497,31130,30545,30106,29926,29670,29508,29689,29831,29673,29580,29671,29618,29602,29879,30213,30435,30702,31118,31484,31795,32317,32960,33520,34125,34729,35034,35112,35160,35052,34840,34834,34971,34936,34781,34817,34986,35106,35317,35582,35603,35451,35455,35567,35615,35883,36558,37348,38178,39257,40454,41536,42613,43763,44902,46106,47559,49108,50509,51998,53737,55423,56984,58639,60407,62292,64559,67241,70069,73116,76689,80839,85574,91266,98261,106596,116494,128428,142621,159242,178814,201680,227769,257129,290151,326915,367275,411606,459959,511619,565909,622348,680217,738800,797959,857568,917112,976100,1033951,1089918,1143710,1195243,1244039,1289514,1331432,1369821,1404217,1434112,1459655,1480916,1497639,1510021,1518564,1523293,1524161,1521741,1516612,1508790,1498162,1484799,1468631,1449356,1427064,1401977,1373869,1342605,1308397,1271414,1231657,1189408,1145267,1099485,1052328,1004190,954862,904132,852323,799722,746436,692981,640259,588598,537768,488100,440164,393999,349940,308776,270771,235944,204669,177023,152594,131192,112788,97068,83802,73098,64762,58264,53402,50079,47746,45964,44797,44124,43565,43116,43036,43218,43308,43327,43430,43453,43417,43477,43333,42787,42255,42029,41762,41214,40631,40055,39381,38942,38958,39025,38990,39287,39934,40524,41044,41619,42069,42408,42918,43519,44020,44691,45712,46790,47985,49731,51905,54128,56668,59828,63255,66819,70956,75809,81170,87137,93877,101065,108585,116870,125917,135415,145523,156454,168046,180283,193386,207199,221438,236285,251965,268195,284743,301832,319457,337449,356075,375618,395962,417117,439445,463007,487643,513587,540930,569263,598512,629245,661915,696867,734892,776778,823408,876616,939205,1014510,1106459,1219857,1359461,1528809,1730396,1966650,2240895,2558374,2926730,3354345,3848204,4412733,5048729,5753332,6523009,7357016,8257140,9224570,10256281,11342571,12468117,13616872,14776751,15941227,17108819,18281397,19460403,20643300,21824360,22997665,24158678,25305009,26436703,27553908,28653891,29730183,30773636,31774650,32724891,33618559,34451805,35220085,35917406,36537348,37073001,37516945,37862733,38105483,38241134,38266415,38179991,37983554,37681631,37280627,36786986,36205099,35537681,34787334,33957371,33053970,32087522,31069749,30009736,28913307,27785150,26630650,25456990,24273972,23093239,21925369,20776554,19647442,18533697,17428518,16327616,15232297,14148123,13081468,12037602,11019799,10029232,9067136,8136863,7243738,6394050,5594696,4851427,4167146,3543409,2981677,2482601,2045827,1670314,1353532,1090966,877493,708099,577049,478140,405708,354636,320061,297695,284146,276565,272504,270325,269048,267535,264870,261006,255972,249453,241573,232760,222962,212329,201412,190346,179097,168055,157480,147131,136958,127318,118300,109666,101494,93950,86848,80169,74276,69116,64210,59611,55608,51967,48509,45497,42958,40620,38547,36905,35385,33898,32915,32337,31674,31119,30804,30273,29486,28828,28296,27613,26861,26368,26083,25826,25734,25765,25612,25338,25128,24841,24514,24445,24559,24529,24400,24341,24202,24013,24067,24288,24348,24291,24289,24192,24033,24107,24341,24406,24349,24345,24243,24078,24146,24372,24431,24369,24359,24253,24085,24149,24374,24431,24367,24357,24250,24082,24147,24371,24429,24366,24355,24115,23594,23303,23324,23294,23231,23415,23762,24071,24471,24914,25094,25083,25070,24924,24692,24679,24821,24796,24656,24576,24410,24191,24214,24406,24438,24358,24335,24222,24050,24114,24206,23912,23497,23287,23097,22932,23061,23388,23570,23640,23762,23780,23724".split(","));

        for (int i = 0; i < linkList.size(); i++) {
            linkedList.offer(linkList.get(i).toString());
        }

        return linkedList;
    }


    /**
     * Maps a project item number to its display name. 33 and 35 give the same text, and 50 or any
     * other number not listed gives "Other".
     */
    private String getProNameText(int pro_name_int) {
        String pro_name = null;

        switch (pro_name_int) {
            case 1:
                pro_name = "CRP";
                break;
            case 2:
                pro_name = "PCT";
                break;
            case 3:
                pro_name = "PSA";
                break;
            case 4:
                pro_name = "AFP";
                break;
            case 5:
                pro_name = "CEA";
                break;
            case 6:
                pro_name = "D-Dimer";
                break;
            case 7:
                pro_name = "MYO";
                break;
            case 8:
                pro_name = "TSH";
                break;
            case 9:
                pro_name = "ALB";
                break;
            case 10:
                pro_name = "HbA1c";
                break;
            case 11:
                pro_name = "cTnI";
                break;
            case 12:
                pro_name = "CysC";
                break;
            case 13:
                pro_name = "β2MG";
                break;
            case 14:
                pro_name = "Strep.A";
                break;
            case 15:
                pro_name = "NT-proBNP";
                break;
            case 16:
                pro_name = "CK-MB";
                break;
            case 17:
                pro_name = "hFABP";
                break;
            case 18:
                pro_name = "NGAL";
                break;
            case 19:
                pro_name = "COVID-19/ FLU A+B";
                break;
            case 20:
                pro_name = "T4";
                break;
            case 21:
                pro_name = "FLU A+B";
                break;
            case 22:
                pro_name = "β-HCG";
                break;
            case 23:
                pro_name = "FSH";
                break;
            case 24:
                pro_name = "FOB";
                break;
            case 25:
                pro_name = "LH";
                break;
            case 26:
                pro_name = "PRL";
                break;
            case 27:
                pro_name = "IgE";
                break;
            case 28:
                pro_name = "Dengue IgG/IgM";
                break;
            case 29:
                pro_name = "RSV";
                break;
            case 30:
                pro_name = "Dengue NSl";
                break;
            case 31:
                pro_name = "P4";
                break;
            case 32:
                pro_name = "TES";
                break;
            case 33:
                pro_name = "COVID-19 Ag";
                break;
            case 34:
                pro_name = "COVID-19 IgG/IgM";
                break;
            case 35:
                pro_name = "COVID-19 Ag";
                break;
            case 36:
                pro_name = "COVID-19 IgG";
                break;
            case 37:
                pro_name = "cTnT";
                break;
            case 38:
                pro_name = "T3";
                break;
            case 39:
                pro_name = "Ferritin";
                break;
            case 40:
                pro_name = "cTnI/MYO/CK-MB";
                break;
            case 41:
                pro_name = "IL-6";
                break;
            case 42:
                pro_name = "SAA";
                break;
            case 43:
                pro_name = "cTnT/MYO/CK-MB";
                break;
            case 44:
                pro_name = "cTnI/NBNP/DDM";
                break;
            case 45:
                pro_name = "AMH";
                break;
            case 46:
                pro_name = "HCV";
                break;
            case 47:
                pro_name = "Syphillis";
                break;
            case 48:
                pro_name = "Vitamin D";
                break;
            case 49:
                pro_name = "FT4";
                break;
            case 51:
                pro_name = "FT3";
                break;
            case 52:
                pro_name = "H.pylori Ag";
                break;
            case 53:
                pro_name = "HBsAb";
                break;
            default:
                pro_name = "Other";
                break;
        }

        return pro_name;
    }
}
