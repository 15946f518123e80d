/*
 * Passes a Java device-detection callback into .NET code running on Mono for Android. The static
 * block registers the one native method with the runtime, and the constructor creates the paired
 * managed object. onDataManDeviceDetected then forwards its device argument to that object through
 * n_onDataManDeviceDetected. The reference list lets the runtime keep Java objects reachable while
 * managed code still uses them.
 */
package mono.com.solvilio.dataman.sdk.discovery;

public class EthernetDiscoverer_OnDataManDeviceDetectedListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.discovery.EthernetDiscoverer.OnDataManDeviceDetectedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each line holds one native method's name, its JNI signature, the managed handler getter
		// and the invoker type, joined by colons; the empty string only closes the concatenation.
		__md_methods = 
			"n_onDataManDeviceDetected:(Lcom/solvilio/dataman/sdk/cognamer/CogNamerDevice;)V:GetOnDataManDeviceDetected_Lcom_solvilio_dataman_sdk_cognamer_CogNamerDevice_Handler:Com.Solvilio.Dataman.Sdk.Discovery.EthernetDiscoverer/IOnDataManDeviceDetectedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.Discovery.EthernetDiscoverer+IOnDataManDeviceDetectedListenerImplementor, XamarinDataManLibrary", EthernetDiscoverer_OnDataManDeviceDetectedListenerImplementor.class, __md_methods);
	}
	
	public EthernetDiscoverer_OnDataManDeviceDetectedListenerImplementor ()
	{
		super ();
		if (getClass () == EthernetDiscoverer_OnDataManDeviceDetectedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.Discovery.EthernetDiscoverer+IOnDataManDeviceDetectedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void onDataManDeviceDetected (com.solvilio.dataman.sdk.cognamer.CogNamerDevice p0)
	{
		n_onDataManDeviceDetected (p0);
	}
	
	private native void n_onDataManDeviceDetected (com.solvilio.dataman.sdk.cognamer.CogNamerDevice p0);
	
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
