/*
 * Declares one callback, Call, with no arguments and no result.
 */
package Handlers;

public interface MyInterface {
    void Call();
}
