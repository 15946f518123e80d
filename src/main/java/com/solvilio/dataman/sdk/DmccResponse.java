package com.solvilio.dataman.sdk;

import java.util.Arrays;
import java.util.Objects;

/**
 * This class contains the Device response <br>
 */

public class DmccResponse {

	//Information gathered from the response
	private final int commandId;
	private final int responseId;
	private final DmccResponseStatusCode status;
	private final String payLoad;
	private final byte[] binaryData;
	private final Exception error;

	/**
	 * This is the only mutable field, and it takes part in equals and hashCode. Setting it after
	 * the response is stored in a hash-based collection makes that entry unreachable.
	 */
	private long mCommandRoundtripTime;

	DmccResponse(int commandId, int responseId, DmccResponseStatusCode status,
	             String payLoad, byte[] binaryData) {
		this.commandId = commandId;
		this.responseId = responseId;
		this.status = status;
		this.payLoad = payLoad;
		this.binaryData = binaryData;

		error = null;
	}

	/**
	 * Failure form: the ids are -1 and the status is INVALID_STATUS_CODE, so callers should check
	 * getError() for non-null rather than testing the ids.
	 */
	DmccResponse(Exception ex) {
		error = ex;
		commandId = -1;
		responseId = -1;
		status = DmccResponseStatusCode.INVALID_STATUS_CODE;
		payLoad = null;
		binaryData = null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		DmccResponse response = (DmccResponse) o;
		return commandId == response.commandId &&
				responseId == response.responseId &&
				mCommandRoundtripTime == response.mCommandRoundtripTime &&
				status == response.status &&
				Objects.equals(payLoad, response.payLoad) &&
				Arrays.equals(binaryData, response.binaryData) &&
				Objects.equals(error, response.error);
	}

	/**
	 * Returns the bytes containing the binary data embedded in the response
	 *
	 * @return The bytes containing the binary data, or null if there is none.
	 * @see DmccUtils
	 */
	public byte[] getBinaryData() {
		// This is the internal array, not a copy, so changes made through it alter this response
		// and its hash code.
		return binaryData;
	}

	int getCommandId() {
		return commandId;
	}

	/**
	 * When the response was not received successfully from the Vision device, this exception will
	 * contain information detailing the error that occurred.
	 *
	 * @return The exception thrown when the command execution was not successful or null otherwise.
	 */
	public Exception getError() {
		return error;
	}

	/**
	 * The Response Payload in String format, if any
	 *
	 * @return The Response Payload in String format
	 */
	public String getPayLoad() {
		return payLoad;
	}

	/**
	 * The Response ID received from the Device
	 *
	 * @return The Response ID received from the Device
	 */
	public int getResponseId() {
		return responseId;
	}

	DmccResponseStatusCode getStatus() {
		return status;
	}

	/**
	 * The Status Code received from the Device, a zero (0) value means successful
	 *
	 * @return A 0 (zero) status value means successful, otherwise some error occurred
	 */
	public int getStatusCode() {
		// A null status reports the NO_ERROR value. Failure responses carry INVALID_STATUS_CODE
		// instead, so they report that value.
		return (status == null ? DmccResponseStatusCode.NO_ERROR : status).getValue();
	}

	@Override
	public int hashCode() {
		int result = Objects.hash(commandId, responseId, status, payLoad, error, mCommandRoundtripTime);
		// Arrays.hashCode hashes the array contents, matching the Arrays.equals test in equals;
		// passing the array to Objects.hash would hash by identity.
		result = 31 * result + Arrays.hashCode(binaryData);
		return result;
	}

	void setCommandRoundtripTime(long roundtripTime) {
		this.mCommandRoundtripTime = roundtripTime;
	}
}
