package com.solvilio.dataman.sdk.cognamer.records;

/// A part ordering number; received only, its contents are kept raw
public class OrderingNumberRecord extends CogNamerRecord
{
	OrderingNumberRecord()
	{
		mType = RecordType.ORDERING_NUMBER;
	}
}
