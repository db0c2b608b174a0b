/*
 * Defines one callback that produces an untyped object from the supplied AsyncInputOperations.
 */
package app.askquestion;

import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;

public interface AsyncInputSource {
    Object fetch(AsyncInputOperations operations);
}
