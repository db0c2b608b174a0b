package com.tapcrowd.app.modules.askaquestion;

/** What an {@link app.askquestion.AsyncInputSource} may do while it fetches. */
public interface AsyncInputOperations {
}
