/*
 * Opens the app's SQLite database, creating its tables on first use, and offers first-row lookups
 * that return a `DataRecord`.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.utils.DataRecord;

/** The app's one SQLite database. Event content reaches it from the maker's content sync. */
public class Database extends SQLiteOpenHelper {

    /** The tables and the columns that the app reads or writes, all of them text. */
    private static final String[] TABLES = {
            "launchers (id, eventid, moduletypeid, title)",
            "sessions (id, eventid, name, location, locationid, startdate, starttime, endtime, meeting, allowQandA,"
                    + " allowSessionRating, allowsessionreview, regcount)",
            "speakers (id, eventid, firstname, name, allowQandA)",
            "speaker_session (speakerid, sessionid)",
            "persprog (sessionid)",
            "locations (id, name)",
            "questionsettings (eventid, disableaskaquestionforspeakers)",
            "ratingsnreviewssettings (eventid, allowsessionratings, allowsessionreviews, allowspeakerratings,"
                    + " allowspeakerreviews)",
            "checkinsettings (eventid, supportofflinebehaviour)",
            "checkincount (eventid, type, id, count)",
            "registrants (id, eventid, firstname, name, email)",
            "checkins (id, eventid, registrantid, sessionid, pending)",
            "user_settings_app (appid, apiurl, clientid, redirecturi, authendpoint, tokenendpoint,"
                    + " registrationendpoint, scopes, httpsrequired, lockprofile)",
            "user (id, eventid, firstname, name, function, company, description, country, email, phonenr, imageurl)"
    };

    /**
     * One helper for each application object. It is replaced when the application object changes.
     */
    private static Database instance;

    private final Context context;

    private Database(Context context) {
        // The database file is created, and `onCreate` runs, only the first time it is opened on a
        // device.
        super(context, "tapcrowd.db", null, 1);
        this.context = context;
    }

    /**
     * Synchronized, so two threads cannot both create a helper. Each call returns the writable
     * database of the current helper.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        Context app = TCApplication.getInstance();
        // A different application object gets a new helper, and the old helper is closed first.
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.close();
            }
            instance = new Database(app);
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // Adds a TEXT type after each word that is followed by a comma or closing parenthesis.
            // For example, "locations (id, name)" becomes "locations (id TEXT, name TEXT)". The
            // table name is followed by a space, so it keeps no type.
            db.execSQL("CREATE TABLE " + table.replaceAll("(\\w+)([,)])", "$1 TEXT$2"));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The first row that matches, or an empty record. */
    public static DataRecord getFirstObject(String table, String where, String[] args) {
        // The limit of "1" fetches at most one row. With a null `where`, the first row of the
        // table is returned.
        try (Cursor cursor = getDatabase().query(table, null, where, args, null, null, null, "1")) {
            // An empty record, rather than null, when nothing matches. Callers test
            // `values.isEmpty()`.
            return cursor.moveToFirst() ? new DataRecord(cursor) : new DataRecord();
        }
    }

    /**
     * Matches one column by equality, with the value passed as a bound argument.
     */
    public static DataRecord getFirstObjectByField(String table, String field, String value) {
        return getFirstObject(table, field + " = ?", new String[]{value});
    }

    public static DataRecord getFirstObjectOfTable(String table) {
        return getFirstObject(table, null, null);
    }
}
