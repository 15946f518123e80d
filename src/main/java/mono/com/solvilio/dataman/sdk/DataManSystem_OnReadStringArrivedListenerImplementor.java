/*
 * Hands DataManSystem read-string callbacks, an int and a String, to a managed listener through
 * the native n_onReadStringArrived. Class loading registers the class under its managed
 * implementor type, and construction activates the peer. The callback forwards its arguments
 * without inspecting them.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnReadStringArrivedListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnReadStringArrivedListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onReadStringArrived:(Lcom/solvilio/dataman/sdk/DataManSystem;ILjava/lang/String;)V:GetOnReadStringArrived_Lcom_solvilio_dataman_sdk_DataManSystem_ILjava_lang_String_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnReadStringArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnReadStringArrivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnReadStringArrivedListenerImplementor.class, __md_methods);
	}
	
	public DataManSystem_OnReadStringArrivedListenerImplementor ()
	{
		super ();
		// Only a direct instance of this class triggers activation here. The empty signature and
		// empty argument array select the managed parameterless constructor.
		if (getClass () == DataManSystem_OnReadStringArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnReadStringArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void onReadStringArrived (com.solvilio.dataman.sdk.DataManSystem p0, int p1, java.lang.String p2)
	{
		n_onReadStringArrived (p0, p1, p2);
	}
	
	private native void n_onReadStringArrived (com.solvilio.dataman.sdk.DataManSystem p0, int p1, java.lang.String p2);
	
	/**
	 * Strong references added by the runtime live here until cleared, which keeps those objects
	 * reachable for as long as this instance is.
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
