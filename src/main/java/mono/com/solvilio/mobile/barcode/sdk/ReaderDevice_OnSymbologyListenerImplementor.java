/*
 * Carries symbology-enabled results from Java to a paired .NET object. The static block registers
 * n_onSymbologyEnabled and the constructor activates the managed instance. onSymbologyEnabled then
 * forwards its four arguments to that instance in the same order.
 */
package mono.com.solvilio.mobile.barcode.sdk;

public class ReaderDevice_OnSymbologyListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.OnSymbologyListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The four parameter types in the signature, ReaderDevice, Symbology, Boolean and
		// Throwable, line up with p0 to p3; reordering the Java parameters without updating this
		// string would break the binding.
		__md_methods = 
			"n_onSymbologyEnabled:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;Lcom/solvilio/mobile/barcode/sdk/Symbology;Ljava/lang/Boolean;Ljava/lang/Throwable;)V:GetOnSymbologyEnabled_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Lcom_solvilio_mobile_barcode_sdk_Symbology_Ljava_lang_Boolean_Ljava_lang_Throwable_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IOnSymbologyListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnSymbologyListenerImplementor, XamarinDataManLibrary", ReaderDevice_OnSymbologyListenerImplementor.class, __md_methods);
	}
	
	public ReaderDevice_OnSymbologyListenerImplementor ()
	{
		super ();
		// getClass() is compared with this exact class so that a subclass, which activates its own
		// managed type, does not also activate this one.
		if (getClass () == ReaderDevice_OnSymbologyListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnSymbologyListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void onSymbologyEnabled (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, com.solvilio.mobile.barcode.sdk.Symbology p1, java.lang.Boolean p2, java.lang.Throwable p3)
	{
		n_onSymbologyEnabled (p0, p1, p2, p3);
	}
	
	private native void n_onSymbologyEnabled (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, com.solvilio.mobile.barcode.sdk.Symbology p1, java.lang.Boolean p2, java.lang.Throwable p3);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
