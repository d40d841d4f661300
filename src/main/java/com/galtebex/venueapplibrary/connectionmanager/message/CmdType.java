/*
 * Commands that sendCmd puts in the header, sent by constant name.
 */
package com.galtebex.venueapplibrary.connectionmanager.message;

/**
 * Connection-manager commands.
 */
public enum CmdType {
    GET,
    SUBSCRIBE,
    SET
}
