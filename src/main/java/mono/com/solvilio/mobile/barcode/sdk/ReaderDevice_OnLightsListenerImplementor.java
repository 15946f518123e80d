/*
 * Passes lights-on completion callbacks from Java to a paired .NET object through
 * n_onLightsOnCompleted. The static block registers that method, and the constructor's activation
 * connects it to a managed instance.
 */
package mono.com.solvilio.mobile.barcode.sdk;

public class ReaderDevice_OnLightsListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.OnLightsListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// p1 is the boxed java.lang.Boolean, written as Ljava/lang/Boolean; in the signature
		// rather than Z, so the handler receives an object reference, not a primitive.
		__md_methods = 
			"n_onLightsOnCompleted:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;Ljava/lang/Boolean;Ljava/lang/Throwable;)V:GetOnLightsOnCompleted_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Ljava_lang_Boolean_Ljava_lang_Throwable_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IOnLightsListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnLightsListenerImplementor, XamarinDataManLibrary", ReaderDevice_OnLightsListenerImplementor.class, __md_methods);
	}
	
	public ReaderDevice_OnLightsListenerImplementor ()
	{
		super ();
		if (getClass () == ReaderDevice_OnLightsListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnLightsListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void onLightsOnCompleted (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, java.lang.Boolean p1, java.lang.Throwable p2)
	{
		n_onLightsOnCompleted (p0, p1, p2);
	}
	
	private native void n_onLightsOnCompleted (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, java.lang.Boolean p1, java.lang.Throwable p2);
	
	/**
	 * Created lazily on the first monodroidAddReference, so instances that never get a reference
	 * carry no list; the list holds strong references, keeping each added object reachable from
	 * Java until monodroidClearReferences runs.
	 */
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
