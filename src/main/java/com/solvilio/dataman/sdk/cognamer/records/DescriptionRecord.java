package com.solvilio.dataman.sdk.cognamer.records;

/// A system description string: varint byte count, then UTF-8
public class DescriptionRecord extends CogNamerRecord
{
	DescriptionRecord()
	{
		mType = RecordType.DESCRIPTION;
	}

	/// Constructs a record carrying the system description
	public DescriptionRecord(String description)
	{
		this();
		mData = makeString(description);
	}

	/// Gets the system description
	public String getDescription()
	{
		return getDataString();
	}
}
