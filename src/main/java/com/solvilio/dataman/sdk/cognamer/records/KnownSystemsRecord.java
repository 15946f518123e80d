package com.solvilio.dataman.sdk.cognamer.records;

/// Known systems; received only, its contents are kept raw
public class KnownSystemsRecord extends CogNamerRecord
{
	KnownSystemsRecord()
	{
		mType = RecordType.KNOWN_SYSTEMS;
	}
}
