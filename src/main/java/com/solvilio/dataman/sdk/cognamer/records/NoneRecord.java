/*
 * Marks a record of type NONE; its constructor sets nothing but the type.
 */
package com.solvilio.dataman.sdk.cognamer.records;

/// An empty record
public class NoneRecord extends CogNamerRecord
{
	NoneRecord()
	{
		mType = RecordType.NONE;
	}
}
