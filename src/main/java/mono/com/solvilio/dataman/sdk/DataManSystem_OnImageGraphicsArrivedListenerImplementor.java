/*
 * Relays DataManSystem image-graphics callbacks, an int plus a String, to managed code. Class
 * loading registers the native method, and construction activates the managed peer. Each callback
 * goes straight through, with no checks in Java.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnImageGraphicsArrivedListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnImageGraphicsArrivedListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onImageGraphicsArrived:(Lcom/solvilio/dataman/sdk/DataManSystem;ILjava/lang/String;)V:GetOnImageGraphicsArrived_Lcom_solvilio_dataman_sdk_DataManSystem_ILjava_lang_String_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnImageGraphicsArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnImageGraphicsArrivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnImageGraphicsArrivedListenerImplementor.class, __md_methods);
	}
	
	public DataManSystem_OnImageGraphicsArrivedListenerImplementor ()
	{
		super ();
		if (getClass () == DataManSystem_OnImageGraphicsArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnImageGraphicsArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	/**
	 * Arguments are forwarded unchanged, so a null String or null system reaches the native method
	 * as is.
	 */
	public void onImageGraphicsArrived (com.solvilio.dataman.sdk.DataManSystem p0, int p1, java.lang.String p2)
	{
		n_onImageGraphicsArrived (p0, p1, p2);
	}
	
	private native void n_onImageGraphicsArrived (com.solvilio.dataman.sdk.DataManSystem p0, int p1, java.lang.String p2);
	
	private java.util.ArrayList refList;
	/**
	 * Holds each object the runtime adds, duplicates included, as a strong reference from this
	 * Java object until monodroidClearReferences empties the list.
	 */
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
