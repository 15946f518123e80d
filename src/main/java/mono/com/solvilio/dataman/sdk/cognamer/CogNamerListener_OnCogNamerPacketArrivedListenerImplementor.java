/*
 * Delivers CogNamer packets received by the Java SDK, together with the sender's socket address,
 * to a managed listener. Loading the class registers it with the runtime under the managed
 * listener type, and construction activates the matching managed peer. onCogNamerPacketArrived
 * then forwards the packet and the address through the native method.
 */
package mono.com.solvilio.dataman.sdk.cognamer;

public class CogNamerListener_OnCogNamerPacketArrivedListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.cognamer.CogNamerListener.OnCogNamerPacketArrivedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The JNI signature takes a CogNamerPacket and an InetSocketAddress and returns void, and
		// it must agree with the native method declared below, which has the same parameter types.
		__md_methods = 
			"n_onCogNamerPacketArrived:(Lcom/solvilio/dataman/sdk/cognamer/packets/CogNamerPacket;Ljava/net/InetSocketAddress;)V:GetOnCogNamerPacketArrived_Lcom_solvilio_dataman_sdk_cognamer_packets_CogNamerPacket_Ljava_net_InetSocketAddress_Handler:Com.Solvilio.Dataman.Sdk.Cognamer.CogNamerListener/IOnCogNamerPacketArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.Cognamer.CogNamerListener+IOnCogNamerPacketArrivedListenerImplementor, XamarinDataManLibrary", CogNamerListener_OnCogNamerPacketArrivedListenerImplementor.class, __md_methods);
	}
	
	
	public CogNamerListener_OnCogNamerPacketArrivedListenerImplementor ()
	{
		super ();
		if (getClass () == CogNamerListener_OnCogNamerPacketArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.Cognamer.CogNamerListener+IOnCogNamerPacketArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void onCogNamerPacketArrived (com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket packet, java.net.InetSocketAddress address)
	{
		// Both arguments pass straight to the managed side, and this method adds no checks of its
		// own.
		n_onCogNamerPacketArrived (packet, address);
	}
	
	private native void n_onCogNamerPacketArrived (com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket p0, java.net.InetSocketAddress p1);
	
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
