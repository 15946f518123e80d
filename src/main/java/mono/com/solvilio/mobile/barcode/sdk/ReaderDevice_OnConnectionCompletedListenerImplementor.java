/*
 * Relays a connection-completed callback from Java into its paired .NET object. Class
 * initialization runs the registration before any instance exists, so n_onConnectionCompleted,
 * which has no Java body, is bound through the __md_methods table before it can be called.
 */
package mono.com.solvilio.mobile.barcode.sdk;

public class ReaderDevice_OnConnectionCompletedListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.OnConnectionCompletedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onConnectionCompleted:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;Ljava/lang/Throwable;)V:GetOnConnectionCompleted_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Ljava_lang_Throwable_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IOnConnectionCompletedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnConnectionCompletedListenerImplementor, XamarinDataManLibrary", ReaderDevice_OnConnectionCompletedListenerImplementor.class, __md_methods);
	}
	
	public ReaderDevice_OnConnectionCompletedListenerImplementor ()
	{
		super ();
		// Subclasses skip this step, so only the most derived type activates the managed peer, and
		// only once; Activate gets an empty constructor signature and no arguments, so the
		// parameterless managed constructor runs.
		if (getClass () == ReaderDevice_OnConnectionCompletedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnConnectionCompletedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void onConnectionCompleted (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, java.lang.Throwable p1)
	{
		// Both arguments pass through unchanged, including the Throwable.
		n_onConnectionCompleted (p0, p1);
	}
	
	private native void n_onConnectionCompleted (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, java.lang.Throwable p1);
	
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
