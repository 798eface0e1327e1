/*
 * Keeps followed cities and topics in a SQLite database reached through one static helper
 * instance. init must run before any other static method, since db() uses the instance it sets.
 * Cities form a flat table, while topics carry a followed flag, so one table holds both followed
 * and unfollowed topics and deleteFollowedTopics clears only the followed ones. Some methods take
 * a Context they do not use.
 */
package com.example.hmo.bns.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store of followed cities and topics. Opened once by the application, so every call
 * reaches the same database; inserting a row with a stored id replaces it.
 */
public class DBS extends SQLiteOpenHelper {
    /**
     * Set by init; a second init replaces it.
     */
    private static DBS instance;

    private DBS(Context context) {
        // Schema version 1; onUpgrade is empty, so raising this number keeps the old tables as
        // they are.
        super(context, "bns.db", null, 1);
    }

    public static void init(Context context) {
        // The application context lets the helper outlive any activity that calls init.
        instance = new DBS(context.getApplicationContext());
    }

    private static SQLiteDatabase db() {
        // The database opens on the first call and runs onCreate when the file is new;
        // SQLiteOpenHelper then reuses the open database.
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cities (id INTEGER PRIMARY KEY, name TEXT, state TEXT)");
        // followed holds 1 or 0, matching the literal 1 in deleteFollowedTopics and the strings in
        // isTopicFollowedOrUnfollowed.
        db.execSQL("CREATE TABLE topics (id INTEGER PRIMARY KEY, title TEXT, followed INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void insertLocalCity(City city, Context context) {
        ContentValues values = new ContentValues();
        values.put("id", city.getId());
        values.put("name", city.getName());
        values.put("state", city.getState());
        db().insertWithOnConflict("cities", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void clearCities(Context context) {
        db().delete("cities", null, null);
    }

    /**
     * The followed cities from the given offset on.
     */
    public static List<City> getAllFollowedLocal(int offset, Context context) {
        List<City> cities = new ArrayList<>();
        // In SQLite, LIMIT -1 means no limit, so only the offset applies: offset 2 over five rows
        // gives the last three. There is no ORDER BY, so SQLite chooses the order.
        try (Cursor cursor = db().rawQuery("SELECT id, name, state FROM cities LIMIT -1 OFFSET ?", new String[]{String.valueOf(offset)})) {
            while (cursor.moveToNext()) {
                cities.add(new City(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return cities;
    }

    public static boolean isLocalCityFollowed(int id) {
        return DatabaseUtils.queryNumEntries(db(), "cities", "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public static void insertTopic(Topic topic, boolean followed) {
        ContentValues values = new ContentValues();
        values.put("id", topic.getId());
        values.put("title", topic.getTitle());
        values.put("followed", followed);
        db().insertWithOnConflict("topics", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deleteFollowedTopics() {
        db().delete("topics", "followed = 1", null);
    }

    /**
     * Whether the topic is stored with this followed state.
     */
    public static boolean isTopicFollowedOrUnfollowed(int id, boolean followed) {
        // For example, (5, false) is true only if topic 5 is stored with followed 0; a topic that
        // is not stored gives false for both states.
        return DatabaseUtils.queryNumEntries(db(), "topics", "id = ? AND followed = ?",
                new String[]{String.valueOf(id), followed ? "1" : "0"}) > 0;
    }
}
