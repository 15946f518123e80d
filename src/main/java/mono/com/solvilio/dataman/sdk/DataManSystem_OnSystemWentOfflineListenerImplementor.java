/*
 * Notifies managed code when DataManSystem reports going offline, passing only the system object
 * through the native n_onSystemWentOffline. The class registers that method with the Mono runtime
 * when it loads. Its constructor activates the managed peer that the native call reaches.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnSystemWentOfflineListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnSystemWentOfflineListener
{
	public static final String __md_methods;
	static {
		// The JNI signature takes just the DataManSystem argument and returns void, so the handler
		// receives nothing beyond the system.
		__md_methods = 
			"n_onSystemWentOffline:(Lcom/solvilio/dataman/sdk/DataManSystem;)V:GetOnSystemWentOffline_Lcom_solvilio_dataman_sdk_DataManSystem_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnSystemWentOfflineListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnSystemWentOfflineListenerImplementor, XamarinDataManLibrary", DataManSystem_OnSystemWentOfflineListenerImplementor.class, __md_methods);
	}
	
	public DataManSystem_OnSystemWentOfflineListenerImplementor ()
	{
		super ();
		if (getClass () == DataManSystem_OnSystemWentOfflineListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnSystemWentOfflineListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void onSystemWentOffline (com.solvilio.dataman.sdk.DataManSystem p0)
	{
		n_onSystemWentOffline (p0);
	}
	
	private native void n_onSystemWentOffline (com.solvilio.dataman.sdk.DataManSystem p0);
	
	/**
	 * Filled by monodroidAddReference and emptied by monodroidClearReferences; it stays null until
	 * the first addition.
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
