/*
 * Stand-in for the platform's logger (host platform, not served by any registry).
 */
package kd.bos.logging;

public interface Log {

    void info(String message);
}
