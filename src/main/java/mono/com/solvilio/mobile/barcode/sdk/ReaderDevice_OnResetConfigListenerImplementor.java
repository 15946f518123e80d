/*
 * Routes reset-configuration completion callbacks from Java into a paired .NET listener object;
 * the Java side only forwards, and all handling happens in managed code.
 */
package mono.com.solvilio.mobile.barcode.sdk;

public class ReaderDevice_OnResetConfigListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.OnResetConfigListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onResetConfigCompleted:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;Ljava/lang/Throwable;)V:GetOnResetConfigCompleted_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Ljava_lang_Throwable_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IOnResetConfigListenerInvoker, XamarinDataManLibrary\n" +
			"";
		// Ties this Java class to the managed type named in the first string; the same name is
		// given to Activate in the constructor, so the two must stay identical.
		mono.android.Runtime.register ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnResetConfigListenerImplementor, XamarinDataManLibrary", ReaderDevice_OnResetConfigListenerImplementor.class, __md_methods);
	}
	
	public ReaderDevice_OnResetConfigListenerImplementor ()
	{
		super ();
		if (getClass () == ReaderDevice_OnResetConfigListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnResetConfigListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void onResetConfigCompleted (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, java.lang.Throwable p1)
	{
		// The native call runs the managed handler synchronously on the calling thread, with the
		// reader device and the Throwable passed as they are.
		n_onResetConfigCompleted (p0, p1);
	}
	
	private native void n_onResetConfigCompleted (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, java.lang.Throwable p1);
	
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
