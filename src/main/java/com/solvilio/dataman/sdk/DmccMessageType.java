package com.solvilio.dataman.sdk;

/**
 * Whether a parsed DMCC message is a command ("...>") or a response ("...[status]").
 */
enum DmccMessageType {
    Command,
    Response
}
