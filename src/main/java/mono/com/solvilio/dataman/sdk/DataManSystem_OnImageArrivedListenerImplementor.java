/*
 * Bridges DataManSystem's image-arrived callback to a managed peer. The static block registers the
 * class and its native method with the Mono runtime, and the constructor creates the peer.
 * onImageArrived then passes the system, int and Bitmap straight to that native method. The
 * refList pair keeps objects reachable from this instance for the runtime's garbage collector.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnImageArrivedListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnImageArrivedListener
{
	public static final String __md_methods;
	static {
		// Each entry holds four colon-separated parts and ends with a newline: native name, JNI
		// signature, handler getter and invoker type. This table has one entry.
		__md_methods = 
			"n_onImageArrived:(Lcom/solvilio/dataman/sdk/DataManSystem;ILandroid/graphics/Bitmap;)V:GetOnImageArrived_Lcom_solvilio_dataman_sdk_DataManSystem_ILandroid_graphics_Bitmap_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnImageArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnImageArrivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnImageArrivedListenerImplementor.class, __md_methods);
	}
	
	public DataManSystem_OnImageArrivedListenerImplementor ()
	{
		super ();
		if (getClass () == DataManSystem_OnImageArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnImageArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void onImageArrived (com.solvilio.dataman.sdk.DataManSystem p0, int p1, android.graphics.Bitmap p2)
	{
		n_onImageArrived (p0, p1, p2);
	}
	
	private native void n_onImageArrived (com.solvilio.dataman.sdk.DataManSystem p0, int p1, android.graphics.Bitmap p2);
	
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
