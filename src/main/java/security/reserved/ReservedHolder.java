/*
 * Non-instantiable final class: only a private constructor and no members.
 */
package security.reserved;

public final class ReservedHolder {
    private ReservedHolder() {
    }
}
