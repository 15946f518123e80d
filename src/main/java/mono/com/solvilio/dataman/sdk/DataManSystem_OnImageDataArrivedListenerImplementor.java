/*
 * Forwards DataManSystem image-data callbacks, each carrying an int and a raw byte array, to a
 * managed peer through one native method that Mono's Runtime.register binds when the class loads.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnImageDataArrivedListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnImageDataArrivedListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onImageDataArrived:(Lcom/solvilio/dataman/sdk/DataManSystem;I[B)V:GetOnImageDataArrived_Lcom_solvilio_dataman_sdk_DataManSystem_IarrayBHandler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnImageDataArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnImageDataArrivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnImageDataArrivedListenerImplementor.class, __md_methods);
	}
	
	public DataManSystem_OnImageDataArrivedListenerImplementor ()
	{
		super ();
		// The managed peer is activated only when this exact class is built, not a subclass. The
		// empty signature and empty argument array pick the parameterless managed constructor.
		if (getClass () == DataManSystem_OnImageDataArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnImageDataArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void onImageDataArrived (com.solvilio.dataman.sdk.DataManSystem p0, int p1, byte[] p2)
	{
		n_onImageDataArrived (p0, p1, p2);
	}
	
	private native void n_onImageDataArrived (com.solvilio.dataman.sdk.DataManSystem p0, int p1, byte[] p2);
	
	/**
	 * Created only when the first reference is added, so an instance that never pins anything
	 * holds no list. Clearing leaves the list allocated but empty.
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
