package lockstate;

/** Whether the profile may be edited. */
public class LockState {

    /**
     * Fixed at construction; changing it takes a new LockState.
     */
    private final boolean locked;

    public LockState(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }
}
