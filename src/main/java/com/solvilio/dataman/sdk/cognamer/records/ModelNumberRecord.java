package com.solvilio.dataman.sdk.cognamer.records;

/// A model number string: varint byte count, then UTF-8
public class ModelNumberRecord extends CogNamerRecord
{
	ModelNumberRecord()
	{
		mType = RecordType.MODELNUMBER;
	}

	/// Constructs a record carrying the model number
	public ModelNumberRecord(String modelNumber)
	{
		this();
		mData = makeString(modelNumber);
	}

	/// Gets the model number
	public String getModelNumber()
	{
		return getDataString();
	}
}
