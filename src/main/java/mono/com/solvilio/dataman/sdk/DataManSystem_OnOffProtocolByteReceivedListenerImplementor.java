/*
 * Receives onOffProtocolByteReceived callbacks from DataManSystem and forwards the system and a
 * single byte to managed code through one native method. The static block binds that method with
 * the Mono runtime when the class loads. The constructor activates the managed peer that handles
 * the call.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnOffProtocolByteReceivedListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnOffProtocolByteReceivedListener
{
	public static final String __md_methods;
	static {
		// One newline-terminated entry: native name, JNI signature with a byte parameter, handler
		// getter, then invoker type and assembly.
		__md_methods = 
			"n_onOffProtocolByteReceived:(Lcom/solvilio/dataman/sdk/DataManSystem;B)V:GetOnOffProtocolByteReceived_Lcom_solvilio_dataman_sdk_DataManSystem_BHandler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnOffProtocolByteReceivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnOffProtocolByteReceivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnOffProtocolByteReceivedListenerImplementor.class, __md_methods);
	}
	
	public DataManSystem_OnOffProtocolByteReceivedListenerImplementor ()
	{
		super ();
		if (getClass () == DataManSystem_OnOffProtocolByteReceivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnOffProtocolByteReceivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void onOffProtocolByteReceived (com.solvilio.dataman.sdk.DataManSystem p0, byte p1)
	{
		n_onOffProtocolByteReceived (p0, p1);
	}
	
	private native void n_onOffProtocolByteReceived (com.solvilio.dataman.sdk.DataManSystem p0, byte p1);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	/**
	 * Does nothing if no reference was ever added, because only monodroidAddReference creates the
	 * list.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
