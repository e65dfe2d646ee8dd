/*
 * Creates and migrates the app's local SQLite database through Android's SQLiteOpenHelper. On a
 * fresh file, onCreate builds every table at the current schema and seeds fixed rows: one
 * serial-number row, one settings row, six reference-range rows and one brand row. When the stored
 * version is below dbVersion, onUpgrade starts at the case for the old version and falls through
 * every later case, so each case moves the schema one version forward. The settings row is always
 * addressed by the same FIXED_UUID literal, in the seed insert and in both upgrade updates, so
 * those literals must stay identical.
 */
package com.velvivan.at.myapplication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the two framework callbacks are defined here; callers open the database through the
 * inherited getReadableDatabase or getWritableDatabase, which run onCreate or onUpgrade on first
 * open as needed.
 */
public class DatabaseHelper extends SQLiteOpenHelper{
    /**
     * File name of the database; changing it makes the helper open a new, empty database and
     * leaves the old file untouched.
     */
    static String dbName="fluorescentDatabase.db";
    /**
     * Schema version stored in the file. Raising it makes the framework call onUpgrade with the
     * stored value, so each increase needs a new case below and the same change in onCreate.
     * Lowering it reaches onDowngrade, which is not overridden here and by default throws.
     */
    static int dbVersion=7;
    public DatabaseHelper(Context context){
        super(context, dbName,null,dbVersion);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite does not enforce varchar(n) sizes, so longer values are stored whole;
        // KEY_TEST_TIME, declared long, gets numeric affinity while the other columns are text.
        // KEY_UUID is the key the version-4 upgrade uses to address rows one by one.
        db.execSQL("create table testTable(KEY_UUID varchar(32) not null, KEY_SAMPLE_ID varchar(20),KEY_NAME varchar(20),KEY_SEX varchar(20),KEY_AGE varchar(20),KEY_NUMBER varchar(20),KEY_PRO_NAME varchar(20),KEY_PRO_NAME_NUMBER varchar(20),KEY_SAMPLE_TYPE varchar(20),KEY_DATA_RESULT varchar(3000),KEY_TEST_RESULT varchar(2000),KEY_OPERATOR varchar(20),KEY_TEST_TIME long(20),primary key(KEY_UUID))");
        db.execSQL("create table codeTable(CODE_UUID varchar(32) not null,CODE_FIT_MODEL varchar(20),CODE_ITEM_NUMBER varchar(20),CODE_BATCHCODE varchar(20),CODE_INCUBATION_TIME varchar(20),CODE_EXPIRY_DATE varchar(20),CODE_MIN_VALID_VALUE varchar(20),CODE_SCAN_LINE_COUNT varchar(20),CODE_LINE_POS_LIST varchar(100),CODE_SAMPLE_COUNT varchar(20),CODE_SAMPLE_TYPE_LIST varchar(20),CODE_RESULT_COUNT varchar(20),CODE_DOUBLE_T varchar(20),CODE_FULL_PRO_NAME varchar(20),CODE_RESULT_LIST varchar(3000),CODE_GAIN varchar(20),primary key(CODE_UUID))");
        // The same create-and-seed pair is repeated in the version-1 upgrade, so both paths end
        // with one SN001 row under the same key.
        db.execSQL("create table snTable(SN_UUID varchar(32) not null,SN_NUMBER varchar(20),primary key(SN_UUID))");
        db.execSQL("insert into snTable(SN_UUID,SN_NUMBER)Values('42bbda9f92e44b1b80286a4f41d6bd68','SN001')");
        //固定表里存储的是程序使用过程中不用删除的数据------------------------------------------------------------------------------start
        db.execSQL("create table settingTable(FIXED_UUID varchar(32) not null,AUTO_NUMBER varchar(10000),SERIAL_PORT_PATH varchar(20),SERIAL_PORT_BAUDRATE varchar(20),SERIAL_PORT_FLAGS varchar(20),ISC_RST varchar(20),ISC_RETURN varchar(20),ISC_ABSMOVE varchar(20),ISC_FLUOST varchar(20),DISTANCE_ABSMOVE varchar(20),DISTANCE_FLUOST_FIRST varchar(20),DISTANCE_FLUOST_SECOND varchar(20),DISTANCE_FLUOST_THIRD varchar(20),SPEED_LOW varchar(20),SPEED_HIGH varchar(20),VALUE_K varchar(20),VALUE_B varchar(20),KEY_OPERATOR varchar(20),KEY_VERSION varchar(20),KEY_LANGUAGE varchar(20),KEY_IP varchar(20),KEY_PORT varchar(20),KEY_HL7_OR_ASTM varchar(20),KEY_IS_AUTO varchar(20),KEY_CUSTOM varchar(20),primary key(FIXED_UUID))");
        // RECORD_DATA_LIST is already part of the table here; the version-5 upgrade adds it only
        // to older files.
        db.execSQL("create table recordTable(RECORD_UUID varchar(32) not null,TIME varchar(32),STATE varchar(20),RECORD_DATA_LIST varchar(3000),primary key(RECORD_UUID))");
        /**insert table*/
        db.execSQL("insert into settingTable(FIXED_UUID,AUTO_NUMBER,SERIAL_PORT_PATH,SERIAL_PORT_BAUDRATE,SERIAL_PORT_FLAGS,ISC_RST,ISC_RETURN,ISC_ABSMOVE,ISC_FLUOST,DISTANCE_ABSMOVE,DISTANCE_FLUOST_FIRST,DISTANCE_FLUOST_SECOND,DISTANCE_FLUOST_THIRD,SPEED_LOW,SPEED_HIGH,VALUE_K,VALUE_B,KEY_OPERATOR,KEY_VERSION,KEY_LANGUAGE,KEY_IP,KEY_PORT,KEY_HL7_OR_ASTM,KEY_IS_AUTO,KEY_CUSTOM) Values('b22fe51c91b54f1abc071804dce21b18','1','/dev/ttyS3','115200','0','&1RST\r','&1RETURN\r','&1ABSMOVE','&1FLUOST','2000','1930','2500','100','70','100','1','0','','0','0','0.0.0.0','0','0','0','AT88888')");
        //固定表里存储的是程序使用过程中不用删除的数据------------------------------------------------------------------------------end

        //============自定义表referenceTable============start============
        db.execSQL("create table referenceTable(REFERENCE_PRO_ID varchar(10) not null,REFERENCE_PRO_NAME varchar(100),REFERENCE_CONTENT varchar(1000),primary key(REFERENCE_PRO_ID))");
        // Rows are keyed by an item id stored as text. Java turns each \n into a real newline
        // inside the SQL literal, so REFERENCE_CONTENT is multi-line text. No bind arguments are
        // used, so an apostrophe added to this text would end the literal early. The version-2
        // upgrade repeats these six inserts, and the two copies must be edited together.
        db.execSQL("insert into referenceTable(REFERENCE_PRO_ID,REFERENCE_PRO_NAME,REFERENCE_CONTENT)Values('22', 'β-HCG'," +
                "'non-pregnant female:<5mIU/mL \n" +
                "pregnant female:\n" +
                "0.2-1 weeks:5-50mIU/mL;\n" +
                "1-2 weeks:50-500mIU/mL;\n" +
                "2-3 weeks:100-5,000mIU/mL;\n" +
                "3-4 weeks:500-10,000mIU/mL;\n" +
                "4-5 weeks:1,000-50,000mIU/mL;\n" +
                "5-6 weeks:10,000-100,000mIU/mL;\n" +
                "6-8 weeks:15,000-200,000mIU/mL;\n" +
                "8-12 weeks:10,000-100,000mlU/mL.')");
        db.execSQL("insert into referenceTable(REFERENCE_PRO_ID,REFERENCE_PRO_NAME,REFERENCE_CONTENT)Values('26', 'PRL'," +
                "'Male:2-18ng/mL.\n" +
                "Female(Non-pregnant):2~25ng/mL. \n" +
                "Female(Pregnant):10-209ng/mL.')");
        db.execSQL("insert into referenceTable(REFERENCE_PRO_ID,REFERENCE_PRO_NAME,REFERENCE_CONTENT)Values('31', 'P4'," +
                "'Male:<1.4~1.5ng/mL. \n" +
                "Female:\n" +
                "Follicular Phase:1.4~1.9ng/mL;\n" +
                "Ovulatory Phase:1.4~12.0ng/mL;\n" +
                "Luteal Phase:3.0-30ng/mL;\n" +
                "Postmenopausal:1.7~28.7ng/mL;\n" +
                "Pregnancy period(<12 weeks):11.0~53.0ng/mL;\n" +
                "Pregnancy period(12 weeks~24weeks):21.5~60.0ng/mL. ')");
        db.execSQL("insert into referenceTable(REFERENCE_PRO_ID,REFERENCE_PRO_NAME,REFERENCE_CONTENT)Values('32', 'TES'," +
                "'Adult Female:0~2ng/mL. \n" +
                "Adult Male:2.6~12ng/mL. ')");
        db.execSQL("insert into referenceTable(REFERENCE_PRO_ID,REFERENCE_PRO_NAME,REFERENCE_CONTENT)Values('39', 'Ferritin'," +
                "'Men,20-60 years old:30-400ng/mL;\n" +
                "Women,17-60 years old:13-150ng/mL ')");
        db.execSQL("insert into referenceTable(REFERENCE_PRO_ID,REFERENCE_PRO_NAME,REFERENCE_CONTENT)Values('45', 'AMH'," +
                "'Male(>12yearsold):0.9~13ng/mL. \n" +
                "Female:\n" +
                "12~19 years old:0.49~7.8ng/mL;\n" +
                "20~29 years old:0.89~12ng/mL;\n" +
                "30~39 years old:0.15~8.lng/mL;\n" +
                "40~50 years old:<5.5ng/mL;\n" +
                ">50 years old:<0.88ng/mL;')");
        //============自定义表referenceTable============end============

        //============自定义表qrcodeTable============start============
        db.execSQL("create table qrcodeTable(QR_UUID varchar(32) not null,BRAND_NAME varchar(100),primary key(QR_UUID))");
        // Seeds one brand row under a fixed key; the version-3 upgrade repeats this insert.
        db.execSQL("insert into qrcodeTable(QR_UUID,BRAND_NAME)Values('24ace00f19ec77134a555fb1afda9467','Novatrend')");
        //============自定义表qrcodeTable============end============
    }

    /**
     * Runs only when the stored version is below dbVersion. The switch has no break before case 6,
     * so it runs every case from oldVersion onward: oldVersion 3, for example, runs cases 3, 4, 5
     * and 6 in order. A version with no case falls to default and changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //数据库更新的几种情况：
        //1.添加了新表
        //2.添加了新字段


        switch (oldVersion) {
            // Version 1 had no snTable; it is created and seeded exactly as in onCreate.
            case 1:
                /**新添表snTable*/
                db.execSQL("create table snTable(SN_UUID varchar(32) not null,SN_NUMBER varchar(20),primary key(SN_UUID))");
                db.execSQL("insert into snTable(SN_UUID,SN_NUMBER)Values('42bbda9f92e44b1b80286a4f41d6bd68','SN001')");
            // Version 2 steps; they also run for version 1, after case 1 falls through.
            case 2:
                /**检查codeTable中是否存在CODE_GAIN字段，不存在则添加，并给已有的每条code设默认gain值100*/
                Cursor check = db.rawQuery("select * from sqlite_master where name= 'codeTable' and sql like '%CODE_GAIN%' ",null);
                if(check.getCount() == 0){
                    db.execSQL("alter table codeTable add CODE_GAIN varchar(20) ");
                    // Every CODE_UUID is collected and the cursor closed before any update, so no
                    // cursor stays open over rows being changed; each existing code then gets gain
                    // "100" as text.
                    Cursor cursor = db.rawQuery("select * from codeTable ",null);
                    // On an empty table moveToFirst fails and isAfterLast is already true, so the
                    // list stays empty and no update runs.
                    cursor.moveToFirst();
                    List<String> codeUUID = new ArrayList<String>();
                    while (!cursor.isAfterLast()){
                        codeUUID.add(cursor.getString(cursor.getColumnIndex("CODE_UUID")));
                        cursor.moveToNext();
                    }
                    cursor.close();
                    if(!codeUUID.isEmpty()){
                        for(int i=0;i<codeUUID.size();i++){
                            ContentValues values = new ContentValues();
                            values.put("CODE_GAIN","100");
                            db.update("codeTable",values,"CODE_UUID = ?",new String[]{codeUUID.get(i)});
                        }
                    }
                }
                // Closed on both branches, after the optional column work.
                check.close();
                /**新添字段KEY_HL7_OR_ASTM，默认值0*/
                check = db.rawQuery("select * from sqlite_master where name= 'settingTable' and sql like '%KEY_HL7_OR_ASTM%' ",null);
                if(check.getCount() == 0){
                    db.execSQL("alter table settingTable add KEY_HL7_OR_ASTM varchar(20) ");
                    ContentValues values = new ContentValues();
                    values.put("KEY_HL7_OR_ASTM","0");
                    db.update("settingTable",values,"FIXED_UUID = ?",new String[]{"b22fe51c91b54f1abc071804dce21b18"});
                }
                check.close();

                /**新添referenceTable表*/
                db.execSQL("create table referenceTable(REFERENCE_PRO_ID varchar(10) not null,REFERENCE_PRO_NAME varchar(100),REFERENCE_CONTENT varchar(1000),primary key(REFERENCE_PRO_ID))");
                // These inserts mirror onCreate so upgraded and fresh databases hold the same
                // reference texts.
                db.execSQL("insert into referenceTable(REFERENCE_PRO_ID,REFERENCE_PRO_NAME,REFERENCE_CONTENT)Values('22', 'β-HCG'," +
                        "'non-pregnant female:<5mIU/mL \n" +
                        "pregnant female:\n" +
                        "0.2-1 weeks:5-50mIU/mL;\n" +
                        "1-2 weeks:50-500mIU/mL;\n" +
                        "2-3 weeks:100-5,000mIU/mL;\n" +
                        "3-4 weeks:500-10,000mIU/mL;\n" +
                        "4-5 weeks:1,000-50,000mIU/mL;\n" +
                        "5-6 weeks:10,000-100,000mIU/mL;\n" +
                        "6-8 weeks:15,000-200,000mIU/mL;\n" +
                        "8-12 weeks:10,000-100,000mlU/mL.')");
                db.execSQL("insert into referenceTable(REFERENCE_PRO_ID,REFERENCE_PRO_NAME,REFERENCE_CONTENT)Values('26', 'PRL'," +
                        "'Male:2-18ng/mL.\n" +
                        "Female(Non-pregnant):2~25ng/mL. \n" +
                        "Female(Pregnant):10-209ng/mL.')");
                db.execSQL("insert into referenceTable(REFERENCE_PRO_ID,REFERENCE_PRO_NAME,REFERENCE_CONTENT)Values('31', 'P4'," +
                        "'Male:<1.4~1.5ng/mL. \n" +
                        "Female:\n" +
                        "Follicular Phase:1.4~1.9ng/mL;\n" +
                        "Ovulatory Phase:1.4~12.0ng/mL;\n" +
                        "Luteal Phase:3.0-30ng/mL;\n" +
                        "Postmenopausal:1.7~28.7ng/mL;\n" +
                        "Pregnancy period(<12 weeks):11.0~53.0ng/mL;\n" +
                        "Pregnancy period(12 weeks~24weeks):21.5~60.0ng/mL. ')");
                db.execSQL("insert into referenceTable(REFERENCE_PRO_ID,REFERENCE_PRO_NAME,REFERENCE_CONTENT)Values('32', 'TES'," +
                        "'Adult Female:0~2ng/mL. \n" +
                        "Adult Male:2.6~12ng/mL. ')");
                db.execSQL("insert into referenceTable(REFERENCE_PRO_ID,REFERENCE_PRO_NAME,REFERENCE_CONTENT)Values('39', 'Ferritin'," +
                        "'Men,20-60 years old:30-400ng/mL;\n" +
                        "Women,17-60 years old:13-150ng/mL ')");
                db.execSQL("insert into referenceTable(REFERENCE_PRO_ID,REFERENCE_PRO_NAME,REFERENCE_CONTENT)Values('45', 'AMH'," +
                        "'Male(>12yearsold):0.9~13ng/mL. \n" +
                        "Female:\n" +
                        "12~19 years old:0.49~7.8ng/mL;\n" +
                        "20~29 years old:0.89~12ng/mL;\n" +
                        "30~39 years old:0.15~8.lng/mL;\n" +
                        "40~50 years old:<5.5ng/mL;\n" +
                        ">50 years old:<0.88ng/mL;')");
            // Version 3 step: creates and seeds the brand table as onCreate does.
            case 3:
                /**新增表qrcodeTable*/
                db.execSQL("create table qrcodeTable(QR_UUID varchar(32) not null,BRAND_NAME varchar(100),primary key(QR_UUID))");
                db.execSQL("insert into qrcodeTable(QR_UUID,BRAND_NAME)Values('24ace00f19ec77134a555fb1afda9467','Novatrend')");
            // Version 4 step. Existing rows read SQL NULL in a column added by ALTER TABLE until
            // they are updated below.
            case 4:
                /**testTable中新增字段KEY_PRO_NAME_NUMBER*/
                db.execSQL("alter table testTable add KEY_PRO_NAME_NUMBER varchar(20) ");
                // Collects every KEY_UUID and closes the cursor first, then updates each row by
                // its key.
                Cursor cursor4 = db.rawQuery("select * from testTable ",null);
                cursor4.moveToFirst();
                List<String> testUUID4 = new ArrayList<String>();
                while (!cursor4.isAfterLast()){
                    testUUID4.add(cursor4.getString(cursor4.getColumnIndex("KEY_UUID")));
                    cursor4.moveToNext();
                }
                cursor4.close();
                if(!testUUID4.isEmpty()){
                    for(int i=0;i<testUUID4.size();i++){
                        ContentValues values = new ContentValues();
                        // Stores the four-character text "null", not SQL NULL, in every
                        // pre-existing test row.
                        values.put("KEY_PRO_NAME_NUMBER","null");
                        db.update("testTable",values,"KEY_UUID = ?",new String[]{testUUID4.get(i)});
                    }
                }
            // Version 5 step: existing records read NULL in the new RECORD_DATA_LIST column.
            case 5:
                /**recordTable新增一列RECORD_DATA_LIST*/
                db.execSQL("alter table recordTable add RECORD_DATA_LIST varchar(3000)");
            // Version 6 step, reached by every upgrade path: writes the KEY_CUSTOM text into the
            // fixed settings row only, and the break ends the fall-through.
            case 6:
                /**setting表中扩展字段KEY_CUSTOM设为默认参数*/
                ContentValues values6 = new ContentValues();
                values6.put("KEY_CUSTOM","0A03376");
                db.update("settingTable",values6,"FIXED_UUID = ?",new String[]{"b22fe51c91b54f1abc071804dce21b18"});
                break;
            default:
                break;
        }
    }
}
