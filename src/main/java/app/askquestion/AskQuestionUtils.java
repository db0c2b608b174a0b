/*
 * Declares an empty final class with no fields or methods.
 */
package app.askquestion;

public final class AskQuestionUtils {
}
