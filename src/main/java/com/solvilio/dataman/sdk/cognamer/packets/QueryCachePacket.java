package com.solvilio.dataman.sdk.cognamer.packets;

/// Queries the known-systems cache; received only
public class QueryCachePacket extends CogNamerPacket
{
	QueryCachePacket()
	{
		mCommand = CommandType.QUERY_CACHE;
	}
}
