package com.solvilio.dataman.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.charset.Charset;

abstract class DmccUtils {
	/**
	 * Creates an bitmap object from the binary data stored in a {@link DmccResponse}.
	 *
	 * @param response The response object carrying the image data.
	 * @return A bitmap object represented the image data contained in the given response.
	 */
	static Bitmap retrieveImageFromDmccResponse(DmccResponse response) {
		byte[] binaryData = response.getBinaryData();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// Throws NullPointerException when the response has no binary data. Returns null when the
		// bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length, options);
	}

	/**
	 * Creates an String object from the binary data stored in a {@link DmccResponse}, for
	 * responses where a string is sent as a binary response instead of the standard
	 * plain ASCII string.
	 *
	 * @param response The response object carrying the text data.
	 * @param charset  The charset encoding used to decode the binary data in string form.
	 * @return A string object represented the text data contained in the given response.
	 */
	static String retrieveStringFromDmccResponse(DmccResponse response, Charset charset) {
		byte[] binaryData = response.getBinaryData();
		// Throws NullPointerException when there is no binary data. Byte sequences that are
		// invalid in the charset become replacement characters.
		return new String(binaryData, charset);
	}
}
