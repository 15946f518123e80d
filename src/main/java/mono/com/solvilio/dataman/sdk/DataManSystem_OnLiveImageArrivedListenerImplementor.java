/*
 * Connects DataManSystem's live-image listener to managed code, handing each live image's system
 * and Bitmap to a native method. The static initializer registers that method with the Mono
 * runtime under the managed implementor type. Because this happens at class load, registration is
 * in place before any instance can receive a callback.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnLiveImageArrivedListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnLiveImageArrivedListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onLiveImageArrived:(Lcom/solvilio/dataman/sdk/DataManSystem;Landroid/graphics/Bitmap;)V:GetOnLiveImageArrived_Lcom_solvilio_dataman_sdk_DataManSystem_Landroid_graphics_Bitmap_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnLiveImageArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnLiveImageArrivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnLiveImageArrivedListenerImplementor.class, __md_methods);
	}
	
	public DataManSystem_OnLiveImageArrivedListenerImplementor ()
	{
		super ();
		// A subclass instance is not activated here as this type; only direct instances create
		// this managed peer. The empty signature chooses the parameterless constructor.
		if (getClass () == DataManSystem_OnLiveImageArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnLiveImageArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void onLiveImageArrived (com.solvilio.dataman.sdk.DataManSystem p0, android.graphics.Bitmap p1)
	{
		n_onLiveImageArrived (p0, p1);
	}
	
	private native void n_onLiveImageArrived (com.solvilio.dataman.sdk.DataManSystem p0, android.graphics.Bitmap p1);
	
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
