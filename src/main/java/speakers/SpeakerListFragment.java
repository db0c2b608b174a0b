/*
 * Shows a plain one-line list of the speakers who allow Q&A for the event given in the eventid
 * argument. It reads their first and last names straight from the local database while the view is
 * being created.
 */
package speakers;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import database.Database;

/** The event's speakers that allow Q&A, by name. */
public class SpeakerListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> names = new ArrayList<>();
        // Rows are sorted by last name and then first name, both ignoring case. requireArguments
        // throws when the fragment was given no arguments. The cursor is closed once the loop
        // ends.
        try (Cursor c = Database.getDatabase().rawQuery("SELECT firstname, name FROM speakers"
                        + " WHERE eventid = ? AND allowQandA = 1 ORDER BY name COLLATE NOCASE, firstname COLLATE NOCASE",
                new String[]{requireArguments().getString("eventid")})) {
            while (c.moveToNext()) {
                // A null column becomes the text null, so firstname null with name Doe shows as
                // "null Doe".
                names.add(c.getString(0) + " " + c.getString(1));
            }
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        return list;
    }
}
