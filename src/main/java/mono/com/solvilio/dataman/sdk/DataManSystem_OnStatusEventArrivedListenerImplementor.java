/*
 * Forwards DataManSystem status events, each a String, to a managed peer through the native
 * n_onStatusEventArrived. Registration with the Mono runtime happens once, in the static block.
 * Every constructed instance of this exact class then activates its own managed peer.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnStatusEventArrivedListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnStatusEventArrivedListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onStatusEventArrived:(Lcom/solvilio/dataman/sdk/DataManSystem;Ljava/lang/String;)V:GetOnStatusEventArrived_Lcom_solvilio_dataman_sdk_DataManSystem_Ljava_lang_String_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnStatusEventArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnStatusEventArrivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnStatusEventArrivedListenerImplementor.class, __md_methods);
	}
	
	public DataManSystem_OnStatusEventArrivedListenerImplementor ()
	{
		super ();
		if (getClass () == DataManSystem_OnStatusEventArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnStatusEventArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	/**
	 * No filtering or null check happens here; the system and String go to the native method
	 * exactly as received.
	 */
	public void onStatusEventArrived (com.solvilio.dataman.sdk.DataManSystem p0, java.lang.String p1)
	{
		n_onStatusEventArrived (p0, p1);
	}
	
	private native void n_onStatusEventArrived (com.solvilio.dataman.sdk.DataManSystem p0, java.lang.String p1);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	/**
	 * Empties the list but keeps it, so later additions reuse the same ArrayList.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
