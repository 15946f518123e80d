package com.solvilio.dataman.sdk;

/**
 * The checksum digit of a DMCC header: 0 no checksum, 1 an XOR byte before the footer.
 */
enum DmccMessageChecksumType {
    NoChecksum,
    XorAtFooter
}
