/*
 * An unchecked exception with no constructors or fields of its own, so it carries no message.
 */
package rs.lib.animator;

public final class NoSuchPropertyException extends RuntimeException {
}
