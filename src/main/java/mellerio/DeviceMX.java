/*
 * Loading the class binds six native handlers through the registration call, and constructing an
 * exact DeviceMX then attaches a managed instance to the new object. After that, reader
 * connection, availability, state, read result, battery and permission callbacks arrive here and
 * cross into native code without any Java-side logic. Objects passed to monodroidAddReference stay
 * strongly reachable from this peer until monodroidClearReferences runs.
 */
package mellerio;

/**
 * Java side of a managed peer for the same reader listeners as DeviceCamera. Each callback
 * forwards its arguments to native code bound to the managed DeviceMX type.
 */
public class DeviceMX
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.OnConnectionCompletedListener,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.ReaderDeviceListener,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.OnDeviceBatteryLevelListener,
		androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback
{
	/**
	 * Registration table read by the static block; each line maps one private native method and
	 * its JNI signature to a handler on a managed invoker type in the named assembly, and the list
	 * must match the native declarations below entry for entry.
	 */
	public static final String __md_methods = 
			"n_onConnectionCompleted:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;Ljava/lang/Throwable;)V:GetOnConnectionCompleted_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Ljava_lang_Throwable_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IOnConnectionCompletedListenerInvoker, XamarinDataManLibrary\n" +
			"n_onAvailabilityChanged:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;)V:GetOnAvailabilityChanged_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IReaderDeviceListenerInvoker, XamarinDataManLibrary\n" +
			"n_onConnectionStateChanged:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;)V:GetOnConnectionStateChanged_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IReaderDeviceListenerInvoker, XamarinDataManLibrary\n" +
			"n_onReadResultReceived:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;Lcom/solvilio/mobile/barcode/sdk/ReadResults;)V:GetOnReadResultReceived_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Lcom_solvilio_mobile_barcode_sdk_ReadResults_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IReaderDeviceListenerInvoker, XamarinDataManLibrary\n" +
			"n_onDeviceBatteryLevelReceived:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;ILjava/lang/Throwable;)V:GetOnDeviceBatteryLevelReceived_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_ILjava_lang_Throwable_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IOnDeviceBatteryLevelListenerInvoker, XamarinDataManLibrary\n" +
			"n_onRequestPermissionsResult:(I[Ljava/lang/String;[I)V:GetOnRequestPermissionsResult_IarrayLjava_lang_String_arrayIHandler:AndroidX.Core.App.ActivityCompat/IOnRequestPermissionsResultCallbackInvoker, Xamarin.AndroidX.Core\n" +
			"";
	static {
		// Must complete before any listener method is called, because it is what connects each n_
		// method to its managed handler.
		mono.android.Runtime.register ("Inexto.Solvilio.MXDevice.DeviceMX, Scanner.Solvilio.Impl.Droid", DeviceMX.class, __md_methods);
	}


	public DeviceMX ()
	{
		super ();
		// Checking the exact class skips this activation for subclasses; the empty string picks
		// the parameterless managed constructor, matching the empty argument array.
		if (getClass () == DeviceMX.class) {
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.DeviceMX, Scanner.Solvilio.Impl.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public void onConnectionCompleted (com.solvilio.mobile.barcode.sdk.ReaderDevice device, java.lang.Throwable error)
	{
		n_onConnectionCompleted (device, error);
	}

	private native void n_onConnectionCompleted (com.solvilio.mobile.barcode.sdk.ReaderDevice device, java.lang.Throwable error);


	public void onAvailabilityChanged (com.solvilio.mobile.barcode.sdk.ReaderDevice device)
	{
		n_onAvailabilityChanged (device);
	}

	private native void n_onAvailabilityChanged (com.solvilio.mobile.barcode.sdk.ReaderDevice device);


	public void onConnectionStateChanged (com.solvilio.mobile.barcode.sdk.ReaderDevice device)
	{
		n_onConnectionStateChanged (device);
	}

	private native void n_onConnectionStateChanged (com.solvilio.mobile.barcode.sdk.ReaderDevice device);


	public void onReadResultReceived (com.solvilio.mobile.barcode.sdk.ReaderDevice device, com.solvilio.mobile.barcode.sdk.ReadResults results)
	{
		// The read results object is forwarded untouched; decoding and handling happen in native
		// code.
		n_onReadResultReceived (device, results);
	}

	private native void n_onReadResultReceived (com.solvilio.mobile.barcode.sdk.ReaderDevice device, com.solvilio.mobile.barcode.sdk.ReadResults results);


	public void onDeviceBatteryLevelReceived (com.solvilio.mobile.barcode.sdk.ReaderDevice device, int batteryLevel, java.lang.Throwable error)
	{
		n_onDeviceBatteryLevelReceived (device, batteryLevel, error);
	}

	private native void n_onDeviceBatteryLevelReceived (com.solvilio.mobile.barcode.sdk.ReaderDevice device, int batteryLevel, java.lang.Throwable error);


	public void onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults)
	{
		// requestCode, permissions and grantResults are handed on as received, with no check that
		// the two arrays have the same length.
		n_onRequestPermissionsResult (requestCode, permissions, grantResults);
	}

	private native void n_onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults);

	/**
	 * Stays null until the first reference is added, so an instance that is never pinned allocates
	 * no list.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// The list grows by one entry per call, with repeated objects stored again rather than
		// merged.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Releases all pinned references at once; safe to call before any add because of the null
		// check.
		if (refList != null)
			refList.clear ();
	}
}
