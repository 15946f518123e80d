package com.solvilio.dataman.sdk;

/**
 * The flag after ';' in a DMCC command header: 1 asks for a status code in the reply, 0 does not.
 */
enum DmccMessageStatusCodeRequestType {
    Send,
    DoNotSend
}
