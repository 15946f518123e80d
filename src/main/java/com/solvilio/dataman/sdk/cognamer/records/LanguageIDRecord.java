package com.solvilio.dataman.sdk.cognamer.records;

/// A systems language id; received only, its contents are kept raw
public class LanguageIDRecord extends CogNamerRecord
{
	LanguageIDRecord()
	{
		mType = RecordType.LANGUAGEID;
	}
}
