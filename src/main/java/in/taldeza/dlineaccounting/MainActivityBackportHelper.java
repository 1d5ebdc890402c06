/*
 * An empty final class with no members or behaviour.
 */
package in.taldeza.dlineaccounting;

public final class MainActivityBackportHelper {
}
