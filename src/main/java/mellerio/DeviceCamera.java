/*
 * Bridges barcode reader SDK callbacks and an Android permission result into native code bound to
 * a managed peer type. When the class loads, it registers its native method table with the Mono
 * Android runtime. The no-argument constructor then activates the managed counterpart for the new
 * instance. Every listener method hands its arguments unchanged to a matching private native
 * method, so all handling happens on the managed side, while refList lets the runtime pin Java
 * objects to this peer.
 */
package mellerio;

public class DeviceCamera
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.OnConnectionCompletedListener,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.ReaderDeviceListener,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.OnDeviceBatteryLevelListener,
		androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback
{
	/**
	 * Each newline-terminated entry gives a native method name and its JNI signature, then the
	 * handler name and the managed invoker type and assembly behind it. The register call below
	 * reads this table, so an entry must change together with its native declaration.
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
		// Runs once at class load, binding the n_ methods before any callback can reach them;
		// calling a native method that was never bound would throw UnsatisfiedLinkError.
		mono.android.Runtime.register ("Inexto.Solvilio.MXDevice.DeviceCamera, Scanner.Solvilio.Impl.Droid", DeviceCamera.class, __md_methods);
	}


	public DeviceCamera ()
	{
		super ();
		// Activation runs only for an exact DeviceCamera instance, leaving subclasses to activate
		// their own managed type; the empty signature string selects the managed constructor with
		// no parameters.
		if (getClass () == DeviceCamera.class) {
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.DeviceCamera, Scanner.Solvilio.Impl.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public void onConnectionCompleted (com.solvilio.mobile.barcode.sdk.ReaderDevice device, java.lang.Throwable error)
	{
		// The error argument, null or not, is forwarded as is; no checking happens on this side.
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
		n_onReadResultReceived (device, results);
	}

	private native void n_onReadResultReceived (com.solvilio.mobile.barcode.sdk.ReaderDevice device, com.solvilio.mobile.barcode.sdk.ReadResults results);


	public void onDeviceBatteryLevelReceived (com.solvilio.mobile.barcode.sdk.ReaderDevice device, int batteryLevel, java.lang.Throwable error)
	{
		// The battery level reaches native code without any range check here.
		n_onDeviceBatteryLevelReceived (device, batteryLevel, error);
	}

	private native void n_onDeviceBatteryLevelReceived (com.solvilio.mobile.barcode.sdk.ReaderDevice device, int batteryLevel, java.lang.Throwable error);


	public void onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults)
	{
		n_onRequestPermissionsResult (requestCode, permissions, grantResults);
	}

	private native void n_onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults);

	/**
	 * Created on the first added reference and never reset to null afterwards.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Duplicates are kept, so adding the same object twice leaves two entries until the next
		// clear.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Does nothing if no reference was ever added; otherwise it empties the list but keeps it
		// allocated for reuse.
		if (refList != null)
			refList.clear ();
	}
}
