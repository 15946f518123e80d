package com.solvilio.dataman.sdk.cognamer.records;

/// A systems group name; received only, its contents are kept raw
public class GroupNameRecord extends CogNamerRecord
{
	GroupNameRecord()
	{
		mType = RecordType.GROUPNAME;
	}
}
