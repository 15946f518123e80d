/*
 * Carries the went-online callback from the Java SDK into a managed listener. Loading the class
 * registers it and its native method table with the runtime. The constructor creates the managed
 * peer, and onSystemWentOnline forwards its DataManSystem argument through the native method.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnSystemWentOnlineListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnSystemWentOnlineListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onSystemWentOnline:(Lcom/solvilio/dataman/sdk/DataManSystem;)V:GetOnSystemWentOnline_Lcom_solvilio_dataman_sdk_DataManSystem_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnSystemWentOnlineListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnSystemWentOnlineListenerImplementor, XamarinDataManLibrary", DataManSystem_OnSystemWentOnlineListenerImplementor.class, __md_methods);
	}
	
	
	public DataManSystem_OnSystemWentOnlineListenerImplementor ()
	{
		super ();
		// Activation runs only for this exact class, so a subclass constructor that chains here
		// does not create the managed peer a second time.
		if (getClass () == DataManSystem_OnSystemWentOnlineListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnSystemWentOnlineListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void onSystemWentOnline (com.solvilio.dataman.sdk.DataManSystem system)
	{
		n_onSystemWentOnline (system);
	}
	
	private native void n_onSystemWentOnline (com.solvilio.dataman.sdk.DataManSystem p0);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use, so a peer that never receives a reference allocates
		// nothing.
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
