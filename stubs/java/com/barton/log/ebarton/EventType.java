/*
 * Stand-in for the analytics library's event types (outside code, not served by any registry
 * here).
 */
package com.barton.log.ebarton;

public enum EventType {
    DEFAULT,
    LOGIN,
    PAY
}
