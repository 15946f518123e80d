/*
 * Carries the fields of one DMCC message: command and response ids, a status code, a text payload
 * and binary data, each behind a getter and setter. Ids start at -1, the status at NO_ERROR and
 * the payload empty, so a field that is never set reads as these defaults rather than null.
 */
package com.solvilio.dataman.sdk;

import java.io.ByteArrayOutputStream;

class DmccMessage 
{
	private int mCommandId = -1;
	private int mResponseId = -1;
	private DmccResponseStatusCode mResponseStatusCode = DmccResponseStatusCode.NO_ERROR;
	private String mPayLoad = "";
	private ByteArrayOutputStream mBinaryData = new ByteArrayOutputStream();
    
    DmccMessage()
    {
    }
    
    //byte array
    ByteArrayOutputStream getBinaryData() 
    {
		return mBinaryData;
	}
    /**
     * Replaces the stream object instead of copying into it, so the caller's stream and this
     * message then share one buffer.
     */
    void setBinaryData(final ByteArrayOutputStream binaryData) 
    {
		this.mBinaryData = binaryData;
	}
	
    //DmccMessageType type is not kept.
    void setType(final DmccMessageType type) 
    {
	}

    //DmccMessageStatusCodeRequestType statusCodeRequestType is not kept.
    void setStatusCodeRequestType(final DmccMessageStatusCodeRequestType statusCodeRequestType) 
    {
	}
	
    //int commandId. 
    int getCommandId() 
    {
		return mCommandId;
	}
    void setCommandId(final int commandId) 
    {
		this.mCommandId = commandId;
	}
	
    //int responseId. 
    int getResponseId() 
    {
		return mResponseId;
	}
    void setResponseId(final int responseId) 
    {
		this.mResponseId = responseId;
	}
	
    //DmccResponseStatusCode responseStatusCode
	DmccResponseStatusCode getResponseStatusCode() 
	{
		return mResponseStatusCode;
	}
	/**
	 * Maps the raw number to the enum by a linear search over values(). The first constant whose
	 * getValue() matches is chosen, and a number with no match becomes INVALID_STATUS_CODE instead
	 * of throwing.
	 */
	void setResponseStatusCode(int statusCode) 
	{
		for(DmccResponseStatusCode code : DmccResponseStatusCode.values())
		{
			if(code.getValue() == statusCode)
			{
				this.mResponseStatusCode = code;
				return;
			}
		}
		
		this.mResponseStatusCode = DmccResponseStatusCode.INVALID_STATUS_CODE;
	}

	//string payload
    String getPayLoad() 
    {
		return mPayLoad;
	}
    void setPayLoad(final String payLoad) 
    {
		this.mPayLoad = payLoad;
	}
}
