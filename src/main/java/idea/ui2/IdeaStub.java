/*
 * Declares an empty class with no members.
 */
package idea.ui2;

public class IdeaStub {
}
