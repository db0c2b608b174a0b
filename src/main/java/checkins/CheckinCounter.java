package checkins;

import android.content.Context;

import database.Database;

/** How many people checked in to a session, or to the whole event, as the last counts said. */
public class CheckinCounter {

    private final String type, id;

    public CheckinCounter(Context context, String type, String id) {
        this.type = type;
        this.id = id;
    }

    public int count() {
        return Integer.parseInt(Database.getFirstObject("checkincount", "type = ? AND id = ?",
                new String[]{type, id}).getOrDefault("count", "0"));
    }
}
