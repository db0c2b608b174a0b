/*
 * Lists sessions in a RecyclerView and narrows them to those matching typed text, binding each
 * row's name, date and time, location and speaker names. The adapter keeps two lists: the full set
 * it was built with and the subset on screen. `filter` rebuilds the subset from the full set, and
 * the binding and count methods read only the subset. A tap on a row goes to the caller's
 * listener, which can read the session from the row view's tag.
 */
package app.askquestion;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aventri.miamicosmeticsurgery300002969.R;
import com.tapcrowd.app.utils.DataRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Sessions with their date, times, location and speakers; narrowed by the typed text. */
public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.Holder> {

    /**
     * Every session given to the constructor. `filter` reads this list and never changes it.
     */
    private final List<DataRecord> sessions;
    /**
     * The sessions on screen, in their original order. Positions in the RecyclerView index into
     * this list.
     */
    private final List<DataRecord> shown;
    private final View.OnClickListener listener;
    private String moduleTypeId;

    public SessionAdapter(List<DataRecord> sessions, View.OnClickListener listener, DataRecord questionSettings) {
        // Both lists are copied, so later changes to the caller's list reach neither of them.
        this.sessions = new ArrayList<>(sessions);
        this.shown = new ArrayList<>(sessions);
        this.listener = listener;
    }

    public void setModuleTypeId(String moduleTypeId) {
        this.moduleTypeId = moduleTypeId;
    }

    /** Keeps the sessions whose name, location or speakers hold the text. */
    public void filter(String text) {
        // `text` must not be null, or this call throws. An empty query is contained in every
        // string, so it brings back every session.
        String query = text.toLowerCase(Locale.getDefault());
        shown.clear();
        for (DataRecord session : sessions) {
            // Name, location and speakers are joined with spaces, and a missing field counts as
            // "". A query can therefore match across two fields, such as the end of a name and the
            // start of a location.
            String haystack = session.getOrDefault("name", "") + " " + session.getOrDefault("location", "")
                    + " " + session.getOrDefault("speakernames", "");
            if (haystack.toLowerCase(Locale.getDefault()).contains(query)) {
                shown.add(session);
            }
        }
        // A full refresh, because any number of rows may have appeared or disappeared.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_session, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DataRecord session = shown.get(position);
        holder.name.setText(session.get("name"));
        // Reads as "startdate  starttime - endtime", with two spaces after the date. A missing
        // part is left empty, so a session with no end time ends in " - ".
        holder.date.setText(session.getOrDefault("startdate", "") + "  " + session.getOrDefault("starttime", "")
                + " - " + session.getOrDefault("endtime", ""));
        holder.location.setText(session.get("location"));
        holder.speakers.setText(session.get("speakernames"));
        // The click listener receives the row view, and this tag is how it finds the session that
        // was tapped.
        holder.itemView.setTag(session);
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, date, location, speakers;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.session_name);
            date = view.findViewById(R.id.session_date);
            location = view.findViewById(R.id.session_location);
            speakers = view.findViewById(R.id.session_speakers);
        }
    }
}
