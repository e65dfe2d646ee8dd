/*
 * Checks that DatabaseHelper builds a complete schema with its seed rows on a new file, and that
 * it upgrades a version 1 file in place. The first test lets the helper create the database and
 * then reads sqlite_master, the settings row and the serial row. The second test writes the
 * version 1 tables by hand at the helper's own database path, tags the file as version 1 and
 * closes it. Only then does it open the helper, so that the SQLiteOpenHelper machinery runs
 * onUpgrade rather than onCreate. The close method releases whichever helper a test left in the
 * field.
 */
package com.velvivan.at.myapplication;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric supplies the application context and a working SQLite, so the helper runs against a
 * real database file.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /**
     * Primary key of the settings row. Both tests look that row up by this key, so it has to match
     * the key the helper seeds.
     */
    private static final String FIXED = "b22fe51c91b54f1abc071804dce21b18";
    private final Context context = RuntimeEnvironment.getApplication();
    private DatabaseHelper helper;

    /**
     * Runs after each test and closes the helper, so the next test can reopen the same database
     * file. The null check covers a test that failed before it assigned a helper.
     */
    @After
    public void close() {
        if (helper != null) {
            helper.close();
        }
    }

    /**
     * Returns the first column of the first row as text, using DatabaseUtils.stringForQuery. That
     * call throws when the query returns no rows, so a missing seed row fails the test instead of
     * comparing against null.
     */
    private static String one(SQLiteDatabase db, String sql, String... args) {
        return DatabaseUtils.stringForQuery(db, sql, args);
    }

    @Test
    public void freshDatabaseHasAllTablesAndTheDefaultSettings() {
        helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        for (String table : new String[]{"testTable", "codeTable", "snTable", "settingTable", "recordTable", "referenceTable", "qrcodeTable"}) {
            // Each table name must appear exactly once as a table in sqlite_master. The table name
            // is the assertion message, so a failure names the missing table.
            assertEquals(table, 1, DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' and name = ?", new String[]{table}));
        }
        // Reads the seeded settings row by column name, which keeps the asserts independent of the
        // column order.
        try (Cursor c = db.rawQuery("select * from settingTable where FIXED_UUID = ?", new String[]{FIXED})) {
            assertTrue(c.moveToFirst());
            assertEquals("/dev/ttyS3", c.getString(c.getColumnIndex("SERIAL_PORT_PATH")));
            assertEquals("115200", c.getString(c.getColumnIndex("SERIAL_PORT_BAUDRATE")));
            assertEquals("1", c.getString(c.getColumnIndex("VALUE_K")));
            assertEquals("0", c.getString(c.getColumnIndex("KEY_HL7_OR_ASTM")));
            assertEquals("AT88888", c.getString(c.getColumnIndex("KEY_CUSTOM")));
        }
        assertEquals("SN001", one(db, "select SN_NUMBER from snTable"));
    }

    @Test
    public void versionOneDatabaseIsUpgradedWithItsRowsKept() {
        // Version 1: no snTable, referenceTable or qrcodeTable; no CODE_GAIN, KEY_HL7_OR_ASTM,
        // KEY_PRO_NAME_NUMBER or RECORD_DATA_LIST (what onUpgrade adds).
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DatabaseHelper.dbName), null);
        v1.execSQL("create table testTable(KEY_UUID varchar(32) not null, KEY_SAMPLE_ID varchar(20),KEY_NAME varchar(20),KEY_SEX varchar(20),KEY_AGE varchar(20),KEY_NUMBER varchar(20),KEY_PRO_NAME varchar(20),KEY_SAMPLE_TYPE varchar(20),KEY_DATA_RESULT varchar(3000),KEY_TEST_RESULT varchar(2000),KEY_OPERATOR varchar(20),KEY_TEST_TIME long(20),primary key(KEY_UUID))");
        v1.execSQL("create table codeTable(CODE_UUID varchar(32) not null,CODE_FIT_MODEL varchar(20),CODE_ITEM_NUMBER varchar(20),CODE_BATCHCODE varchar(20),CODE_INCUBATION_TIME varchar(20),CODE_EXPIRY_DATE varchar(20),CODE_MIN_VALID_VALUE varchar(20),CODE_SCAN_LINE_COUNT varchar(20),CODE_LINE_POS_LIST varchar(100),CODE_SAMPLE_COUNT varchar(20),CODE_SAMPLE_TYPE_LIST varchar(20),CODE_RESULT_COUNT varchar(20),CODE_DOUBLE_T varchar(20),CODE_FULL_PRO_NAME varchar(20),CODE_RESULT_LIST varchar(3000),primary key(CODE_UUID))");
        v1.execSQL("create table settingTable(FIXED_UUID varchar(32) not null,AUTO_NUMBER varchar(10000),SERIAL_PORT_PATH varchar(20),SERIAL_PORT_BAUDRATE varchar(20),SERIAL_PORT_FLAGS varchar(20),ISC_RST varchar(20),ISC_RETURN varchar(20),ISC_ABSMOVE varchar(20),ISC_FLUOST varchar(20),DISTANCE_ABSMOVE varchar(20),DISTANCE_FLUOST_FIRST varchar(20),DISTANCE_FLUOST_SECOND varchar(20),DISTANCE_FLUOST_THIRD varchar(20),SPEED_LOW varchar(20),SPEED_HIGH varchar(20),VALUE_K varchar(20),VALUE_B varchar(20),KEY_OPERATOR varchar(20),KEY_VERSION varchar(20),KEY_LANGUAGE varchar(20),KEY_IP varchar(20),KEY_PORT varchar(20),KEY_IS_AUTO varchar(20),KEY_CUSTOM varchar(20),primary key(FIXED_UUID))");
        v1.execSQL("create table recordTable(RECORD_UUID varchar(32) not null,TIME varchar(32),STATE varchar(20),primary key(RECORD_UUID))");
        // KEY_CUSTOM starts empty here. The assert at 78 shows that the upgrade writes a value
        // into it.
        v1.execSQL("insert into settingTable(FIXED_UUID,SERIAL_PORT_PATH,KEY_CUSTOM) values(?,?,?)", new Object[]{FIXED, "/dev/ttyS3", ""});
        v1.execSQL("insert into codeTable(CODE_UUID,CODE_ITEM_NUMBER) values(?,?)", new Object[]{"code1", "001"});
        v1.execSQL("insert into testTable(KEY_UUID,KEY_NUMBER) values(?,?)", new Object[]{"test1", "1"});
        // SQLiteOpenHelper compares this stored version with dbVersion. If the file were left at
        // version 0, the helper would treat it as new and call onCreate instead of onUpgrade.
        v1.setVersion(1);
        // Closes this connection so that the helper opens the file through its own connection.
        v1.close();

        helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        // The stored version has to reach dbVersion, which shows the upgrade finished.
        assertEquals(DatabaseHelper.dbVersion, db.getVersion());
        assertTrue(SqliteColumnChecker.isColumnExists(db, "codeTable", "CODE_GAIN"));
        assertTrue(SqliteColumnChecker.isColumnExists(db, "settingTable", "KEY_HL7_OR_ASTM"));
        assertTrue(SqliteColumnChecker.isColumnExists(db, "testTable", "KEY_PRO_NAME_NUMBER"));
        assertTrue(SqliteColumnChecker.isColumnExists(db, "recordTable", "RECORD_DATA_LIST"));
        // The upgrade adds CODE_GAIN with 100 in the row that already existed.
        assertEquals("100", one(db, "select CODE_GAIN from codeTable where CODE_UUID = ?", "code1"));
        // The old test row holds the four-letter text "null", not an SQL NULL. stringForQuery
        // would return Java null for an SQL NULL, and this assert would then fail.
        assertEquals("null", one(db, "select KEY_PRO_NAME_NUMBER from testTable where KEY_UUID = ?", "test1"));
        assertEquals("0", one(db, "select KEY_HL7_OR_ASTM from settingTable where FIXED_UUID = ?", FIXED));
        assertEquals("0A03376", one(db, "select KEY_CUSTOM from settingTable where FIXED_UUID = ?", FIXED));
        // Values written before the upgrade survive it.
        assertEquals("/dev/ttyS3", one(db, "select SERIAL_PORT_PATH from settingTable where FIXED_UUID = ?", FIXED));
        assertEquals("SN001", one(db, "select SN_NUMBER from snTable"));
        // The upgrade creates referenceTable and also seeds it with six rows.
        assertEquals(6, DatabaseUtils.queryNumEntries(db, "referenceTable"));
        assertEquals("Novatrend", one(db, "select BRAND_NAME from qrcodeTable"));
    }
}
