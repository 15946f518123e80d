/*
 * A view renderer that receives connection, availability, connection-state, read-result and
 * symbology callbacks from the barcode reader SDK and forwards each one to managed code. The
 * static block registers the class and binds its five native methods from the method table, and
 * each public listener method calls its n_ counterpart with the same arguments. Three constructors
 * mirror the usual Android view constructors and, for the exact class, activate a managed peer
 * whose constructor signature matches the arguments passed.
 */
package caldetra;

public class ScannerControl
	extends crc643f46942d9dd1fff9.ViewRenderer_2
	implements
		mono.android.IGCUserPeer,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.OnConnectionCompletedListener,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.ReaderDeviceListener,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.OnSymbologyListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// One newline-ended entry per native method, five in all, each pairing an n_ method and
		// its JNI signature with the managed handler getter and invoker type that serve it.
		__md_methods = 
			"n_onConnectionCompleted:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;Ljava/lang/Throwable;)V:GetOnConnectionCompleted_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Ljava_lang_Throwable_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IOnConnectionCompletedListenerInvoker, XamarinDataManLibrary\n" +
			"n_onAvailabilityChanged:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;)V:GetOnAvailabilityChanged_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IReaderDeviceListenerInvoker, XamarinDataManLibrary\n" +
			"n_onConnectionStateChanged:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;)V:GetOnConnectionStateChanged_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IReaderDeviceListenerInvoker, XamarinDataManLibrary\n" +
			"n_onReadResultReceived:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;Lcom/solvilio/mobile/barcode/sdk/ReadResults;)V:GetOnReadResultReceived_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Lcom_solvilio_mobile_barcode_sdk_ReadResults_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IReaderDeviceListenerInvoker, XamarinDataManLibrary\n" +
			"n_onSymbologyEnabled:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;Lcom/solvilio/mobile/barcode/sdk/Symbology;Ljava/lang/Boolean;Ljava/lang/Throwable;)V:GetOnSymbologyEnabled_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Lcom_solvilio_mobile_barcode_sdk_Symbology_Ljava_lang_Boolean_Ljava_lang_Throwable_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IOnSymbologyListenerInvoker, XamarinDataManLibrary\n" +
			"";
		// Registration names the managed type and its assembly and runs once, when the class is
		// initialized, before any instance can receive a callback.
		mono.android.Runtime.register ("Solvilio.cmbSDK.XamarinForms.Android.ScannerControl, Solvilio.cmbSDK.XamarinForms", ScannerControl.class, __md_methods);
	}


	public ScannerControl (android.content.Context context)
	{
		super (context);
		// The second argument to Activate lists the managed parameter types; here a single Context
		// matches the one-element argument array.
		if (getClass () == ScannerControl.class)
			mono.android.TypeManager.Activate ("Solvilio.cmbSDK.XamarinForms.Android.ScannerControl, Solvilio.cmbSDK.XamarinForms", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public ScannerControl (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		// The two types are separated by a colon and must match the argument array in order:
		// Context first, then the attribute set.
		if (getClass () == ScannerControl.class)
			mono.android.TypeManager.Activate ("Solvilio.cmbSDK.XamarinForms.Android.ScannerControl, Solvilio.cmbSDK.XamarinForms", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public ScannerControl (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// defStyleAttr is boxed into an Integer for the argument array and matched to System.Int32
		// on the managed side.
		if (getClass () == ScannerControl.class)
			mono.android.TypeManager.Activate ("Solvilio.cmbSDK.XamarinForms.Android.ScannerControl, Solvilio.cmbSDK.XamarinForms", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	/**
	 * The error is forwarded without inspection, so a null or non-null value reaches managed code
	 * exactly as the SDK supplied it.
	 */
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
		n_onReadResultReceived (device, results);
	}

	private native void n_onReadResultReceived (com.solvilio.mobile.barcode.sdk.ReaderDevice device, com.solvilio.mobile.barcode.sdk.ReadResults results);


	/**
	 * No unboxing happens here, so a null enabled value is forwarded rather than raising an
	 * exception.
	 */
	public void onSymbologyEnabled (com.solvilio.mobile.barcode.sdk.ReaderDevice device, com.solvilio.mobile.barcode.sdk.Symbology symbology, java.lang.Boolean enabled, java.lang.Throwable error)
	{
		n_onSymbologyEnabled (device, symbology, enabled, error);
	}

	private native void n_onSymbologyEnabled (com.solvilio.mobile.barcode.sdk.ReaderDevice device, com.solvilio.mobile.barcode.sdk.Symbology symbology, java.lang.Boolean enabled, java.lang.Throwable error);

	/**
	 * Adds obj to a lazily created list so the Java side keeps it reachable while this peer lives;
	 * adding the same object twice keeps two entries.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated; called before any add, it does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}

	private java.util.ArrayList refList;
}
