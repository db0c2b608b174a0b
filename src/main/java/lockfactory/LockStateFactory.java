package lockfactory;

import lockstate.LockState;
import model.UserSettings;

public final class LockStateFactory {

    private LockStateFactory() {
    }

    /** Locked when the settings row has lockprofile 1. */
    public static LockState create(UserSettings settings) {
        return new LockState(settings != null && "1".equals(settings.get("lockprofile")));
    }
}
