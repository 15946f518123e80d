/*
 * Declares no members; getError and setError documentation points here.
 */
package com.solvilio.dataman.sdk.cognamer.packets;

public class ErrorCode
{
}
