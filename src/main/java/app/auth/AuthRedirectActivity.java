/*
 * Shows the launchers of the ask-a-question, check-in and profile modules as a plain list, and
 * opens the tapped one in the container screen. Before the list is built, a token refresh is
 * requested if the stored auth state has a refresh token and needs a new access token.
 */
package app.auth;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.tapcrowd.app.utils.DataRecord;
import com.tapcrowd.app.utils.Navigator;

import net.openid.appauth.AuthState;

import java.util.ArrayList;
import java.util.List;

import database.Database;

/** Where the app lands after the login step: the launchers of the modules this app holds. */
public class AuthRedirectActivity extends AppCompatActivity {

    /**
     * Filled in query order, in step with `titles`, so a list position indexes both lists.
     */
    private final List<DataRecord> launchers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthState state = AuthStateManager.getInstance(this).getState();
        // Without a refresh token no refresh can be made, so the request is only made when both
        // conditions hold.
        if (state.getRefreshToken() != null && state.getNeedsTokenRefresh()) {
            new TokenRequestHelper().requestToken();
        }
        List<String> titles = new ArrayList<>();
        // Only module types 102, 106, 93 and 90 are listed. The try-with-resources closes the
        // cursor even if a row fails to read.
        try (Cursor c = Database.getDatabase().rawQuery(
                "SELECT * FROM launchers WHERE moduletypeid IN ('102', '106', '93', '90')", null)) {
            while (c.moveToNext()) {
                launchers.add(new DataRecord(c));
                // The title of the record just added.
                titles.add(launchers.get(launchers.size() - 1).get("title"));
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> open(launchers.get(position)));
        setContentView(list);
    }

    private void open(DataRecord launcher) {
        String moduleTypeId = launcher.get("moduletypeid");
        Intent intent = new Intent().putExtra("eventid", launcher.get("eventid"))
                .putExtra("moduletypeid", moduleTypeId).putExtra("launcherid", launcher.get("id"));
        // Type 93 opens the check-in dashboard and type 90 opens profile editing. Every other type
        // this query returns (102 and 106) opens ask-a-question.
        String key = "93".equals(moduleTypeId) ? Navigator.CHECKIN_DASHBOARD
                : "90".equals(moduleTypeId) ? Navigator.EDIT_PROFILE : Navigator.ASK_QUESTION;
        Navigator.open(this, intent, key, launcher.get("title"), Navigator.Mode.Activity, false);
    }
}
