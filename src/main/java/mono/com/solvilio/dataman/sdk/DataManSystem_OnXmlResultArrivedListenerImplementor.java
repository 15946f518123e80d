/*
 * Passes XML command results from the Java SDK to a managed listener. Registration in the static
 * block ties the native method to its managed handler, and the constructor activates the managed
 * peer. onXmlResultArrived then forwards the system, the int command id and the XML text in that
 * order.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnXmlResultArrivedListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnXmlResultArrivedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onXmlResultArrived:(Lcom/solvilio/dataman/sdk/DataManSystem;ILjava/lang/String;)V:GetOnXmlResultArrived_Lcom_solvilio_dataman_sdk_DataManSystem_ILjava_lang_String_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnXmlResultArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		// The static initializer runs when the class is first loaded, so registration is in place
		// before any instance is built or any callback can reach this class.
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnXmlResultArrivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnXmlResultArrivedListenerImplementor.class, __md_methods);
	}
	
	
	public DataManSystem_OnXmlResultArrivedListenerImplementor ()
	{
		super ();
		if (getClass () == DataManSystem_OnXmlResultArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnXmlResultArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void onXmlResultArrived (com.solvilio.dataman.sdk.DataManSystem system, int commandId, java.lang.String xmlResult)
	{
		n_onXmlResultArrived (system, commandId, xmlResult);
	}
	
	private native void n_onXmlResultArrived (com.solvilio.dataman.sdk.DataManSystem p0, int p1, java.lang.String p2);
	
	private java.util.ArrayList refList;
	/**
	 * Objects held in this list stay reachable from the Java side for as long as this peer lives,
	 * or until monodroidClearReferences runs.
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
