/*
 * Outcome of one expect: matched, ended without a match, or timed out.
 */
package expectj;

public enum Status {
    OK, ERROR, TIMEOUT;
}
