/*
 * Declares a callback that receives loaded session records together with a boolean visibility
 * option.
 */
package app.askquestion;

import com.tapcrowd.app.utils.DataRecord;

import java.util.List;

public interface SessionsLoadedListener {
    void onSessionsLoaded(List<DataRecord> sessions, boolean sessionVisibilityOption);
}
