package com.solvilio.dataman.sdk.cognamer.records;

/// A comment string: varint byte count, then UTF-8
public class CommentsRecord extends CogNamerRecord
{
	CommentsRecord()
	{
		mType = RecordType.COMMENTS;
	}

	/// Constructs a record carrying the comment
	public CommentsRecord(String comment)
	{
		this();
		mData = makeString(comment);
	}
}
