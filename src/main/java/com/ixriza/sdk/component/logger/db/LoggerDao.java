/*
 * Keeps the logs that are not sent yet in SQLite: each row holds a LogBean's JSON and a status
 * (1 = held off WiFi, -1 = push failed). A stored bean knows its row by its id.
 */
package com.ixriza.sdk.component.logger.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.logger.LogBean;
import com.ixriza.sdk.component.logger.Priority;

import java.util.ArrayList;
import java.util.List;

public class LoggerDao extends SQLiteOpenHelper {
    private static final String TABLE = "logs";
    private static volatile LoggerDao instance;

    private LoggerDao(Context context) {
        super(context, "ixriza_logger.db", null, 1);
    }

    public static LoggerDao getInstance() {
        if (instance == null) {
            synchronized (LoggerDao.class) {
                if (instance == null) {
                    instance = new LoggerDao(IxriZaLogger.context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL, status INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the bean with the status, or sets the status of its row when it is stored already.
     */
    public synchronized void updateDBFromLogBean(LogBean bean, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        if (bean.id > 0) {
            getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(bean.id)});
        } else {
            values.put("content", LogBean.getGson().toJson(bean));
            bean.id = getWritableDatabase().insert(TABLE, null, values);
        }
    }

    public synchronized void removeFromLogBean(List<LogBean> beans) {
        SQLiteDatabase db = getWritableDatabase();
        for (LogBean bean : beans) {
            if (bean.id > 0) {
                db.delete(TABLE, "id = ?", new String[]{String.valueOf(bean.id)});
                bean.id = 0;
            }
        }
    }

    /**
     * Every stored log, oldest first, as NORMAL beans.
     */
    public synchronized List<LogBean> loadAll() {
        List<LogBean> beans = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "content"},
                null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                LogBean bean = LogBean.getGson().fromJson(cursor.getString(1), LogBean.class);
                bean.id = cursor.getLong(0);
                bean.priority = Priority.NORMAL;
                beans.add(bean);
            }
        }
        return beans;
    }
}
