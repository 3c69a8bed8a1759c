/*
 * Stores flight telemetry in a local SQLite database, one table per recording, and reads it back.
 * openTable must run first: it picks the table name, opens the shared writable connection and
 * creates the table if it is absent, because onCreate creates nothing. insertRecord then turns a
 * CameraStatus snapshot into one row, and SQLite fills in the timestamp. listTableNames finds
 * recordings whose names start with an underscore, queryRecords loads one of them oldest first as
 * AirDataRecord objects, and release closes the shared connection.
 */
package com.tordezo.idol2.airdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tordezo.idol2.camera.CameraStatus;

import java.util.ArrayList;
import java.util.List;

/****
 * 飞机参数本地类
 */

public class AirDataDbHelper extends SQLiteOpenHelper {
    /**
     * createTableSql reads this name, and openTable overwrites it, so the most recently opened
     * table decides what the DDL targets.
     */
    public String tableName = "air_data";

    public AirDataDbHelper(Context context, String dbName) {
        super(context, dbName, null, 1);
    }

    public String createTableSql() {
        // IF NOT EXISTS lets openTable run again on an existing recording without error. The
        // timestamp default stores local time as 'YYYY-MM-DD HH:MM:SS' text, which sorts
        // chronologically.
        return "CREATE TABLE IF NOT EXISTS " + tableName +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "status_system VARCHAR(4)," +
                "status_air VARCHAR(4)," +
                "status_other VARCHAR(4)," +
                "status_tips VARCHAR(4)," +
                "status_sensor VARCHAR(4)," +
                "battery BYTE," +
                "battery_back BYTE," +
                "battery_landing BYTE," +
                "battery_v1 BYTE," +
                "battery_v2 BYTE," +
                "battery_v3 BYTE," +
                "battery_loop BYTE," +
                "distance SHORT," +
                "height SHORT," +
                "speed_v FLOAT," +
                "speed_h FLOAT," +
                "star BYTE," +
                "version INT," +
                "longitude DOUBLE," +
                "latitude DOUBLE," +
                "degree SHORTE," +
                "sensor_distance SHORTE," +
                "timestamp DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime')))";
    }

    /**
     * Connection shared by openTable, insertRecord and release. The read methods close their own
     * handle only when it is not this one.
     */
    private SQLiteDatabase database;

    public void openTable(String recordName) {
        tableName = recordName;
        if (database == null) {
            database = getWritableDatabase();
        }
        database.execSQL(createTableSql());
    }

    /**
     * Inserts one row into table recordName and returns SQLiteDatabase.insert's row id, which is
     * -1 on failure. database is assigned only in openTable, so openTable must have been called
     * before this.
     */
    public long insertRecord(CameraStatus cameraStatus, String recordName) {
        ContentValues values = new ContentValues();
        // The status bytes are stored as two-digit lowercase hex text, e.g. 10 becomes "0x0a" and
        // 255 becomes "0xff".
        values.put("status_system", String.format("0x%02x", cameraStatus.shootMode));
        values.put("status_air", String.format("0x%02x", cameraStatus.recordState));
        values.put("status_other", String.format("0x%02x", cameraStatus.batteryLevel));
        values.put("status_tips", String.format("0x%02x", cameraStatus.subMode));
        values.put("status_sensor", String.format("0x%02x", cameraStatus.zoomLevel));

        values.put("battery", cameraStatus.iso);
        values.put("battery_back", cameraStatus.modeValueA);
        values.put("battery_landing", cameraStatus.modeValueB);
        // Masking with 0xff keeps the low eight bits as 0 to 255, so a byte holding -1 is stored
        // as 255.
        values.put("battery_v1", cameraStatus.aperture & 0xff);
        values.put("battery_v2", cameraStatus.shutterSpeed & 0xff);
        values.put("battery_v3", cameraStatus.exposureComp & 0xff);
        values.put("battery_loop", cameraStatus.modeValueC & 0xff);

        values.put("distance", cameraStatus.frameRate);
        values.put("height", cameraStatus.frameHeight);
        // Stored scaled down by ten, e.g. 25 becomes 2.5.
        values.put("speed_v", cameraStatus.connectionState / 10f);
        values.put("speed_h", cameraStatus.powerState / 10f);
        values.put("star", cameraStatus.colorMode);
        values.put("version", cameraStatus.version);
        // Divided by 10,000,000 in double precision, e.g. 1134567890 stores 113.456789.
        values.put("longitude", cameraStatus.fileSize / 10000000d);
        values.put("latitude", cameraStatus.freeSpace / 10000000d);
        values.put("degree", cameraStatus.frameWidth / 100);
        values.put("sensor_distance", cameraStatus.extraValue);
        return database.insert(recordName, null, values);
    }

    /**
     * Returns the names of tables that start with an underscore, in name order from sqlite_master.
     * Other tables are skipped, and the list is empty when nothing matches.
     */
    public List<String> listTableNames() {
        List<String> tables = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
        /*
         * getString(0)是获取表名
         * 只读以"_"开头的表
         */
        while (cursor.moveToNext()) {
            String tableName = cursor.getString(0);
            if (tableName.startsWith("_")) {
                tables.add(tableName);
            }
        }
        cursor.close();
        // getReadableDatabase can return the same connection that openTable stored. Closing that
        // connection here would break later inserts, so only a separate handle is closed.
        if (db != database) {
            db.close();
        }
        return tables;
    }

    /**
     * Loads every row ordered by the timestamp text. Only id, the three status strings, the
     * coordinates, degree and timestamp are copied, so the other AirDataRecord fields keep their
     * defaults.
     */
    public List<AirDataRecord> queryRecords(String tableName) {
        List<AirDataRecord> list = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + tableName + " ORDER BY timestamp ASC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        while (c.moveToNext()) {
            AirDataRecord record = new AirDataRecord();
            record.setId(c.getInt(c.getColumnIndex("id")));
            record.setStatusSystem(c.getString(c.getColumnIndex("status_system")));
            record.setStatusAir(c.getString(c.getColumnIndex("status_air")));
            record.setStatusOther(c.getString(c.getColumnIndex("status_other")));
            record.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
            record.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
            record.setDegree(c.getShort(c.getColumnIndex("degree")));
            record.setTimestamp(c.getString(c.getColumnIndex("timestamp")));
            list.add(record);
        }
        c.close();
        if (db != database) {
            db.close();
        }
        return list;
    }

    /**
     * Left empty because openTable creates each recording's table when it is needed, not when the
     * file is first made.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public void release() {
        if (database != null) {
            database.close();
        }
    }
}
