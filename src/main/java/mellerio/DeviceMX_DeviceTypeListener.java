/*
 * Forwards each DataMan system response to a native handler on its managed listener type,
 * registered once at class load. Constructing an exact instance activates the managed peer, with
 * or without a DeviceMX argument.
 */
package mellerio;

public class DeviceMX_DeviceTypeListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnResponseReceivedListener
{
	/**
	 * Maps the single native method and its JNI signature to the managed invoker that handles it.
	 */
	public static final String __md_methods = 
			"n_onResponseReceived:(Lcom/solvilio/dataman/sdk/DataManSystem;Lcom/solvilio/dataman/sdk/DmccResponse;)V:GetOnResponseReceived_Lcom_solvilio_dataman_sdk_DataManSystem_Lcom_solvilio_dataman_sdk_DmccResponse_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnResponseReceivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
	static {
		mono.android.Runtime.register ("Inexto.Solvilio.MXDevice.DeviceMX+DeviceTypeListener, Scanner.Solvilio.Impl.Droid", DeviceMX_DeviceTypeListener.class, __md_methods);
	}


	public DeviceMX_DeviceTypeListener ()
	{
		super ();
		if (getClass () == DeviceMX_DeviceTypeListener.class) {
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.DeviceMX+DeviceTypeListener, Scanner.Solvilio.Impl.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public DeviceMX_DeviceTypeListener (mellerio.DeviceMX mx)
	{
		super ();
		if (getClass () == DeviceMX_DeviceTypeListener.class) {
			// Naming the DeviceMX managed type here makes activation use the managed constructor
			// with one DeviceMX parameter, receiving mx.
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.DeviceMX+DeviceTypeListener, Scanner.Solvilio.Impl.Droid", "Inexto.Solvilio.MXDevice.DeviceMX, Scanner.Solvilio.Impl.Droid", this, new java.lang.Object[] { mx });
		}
	}


	public void onResponseReceived (com.solvilio.dataman.sdk.DataManSystem system, com.solvilio.dataman.sdk.DmccResponse response)
	{
		// The response is forwarded without inspection; any parsing happens on the managed side.
		n_onResponseReceived (system, response);
	}

	private native void n_onResponseReceived (com.solvilio.dataman.sdk.DataManSystem system, com.solvilio.dataman.sdk.DmccResponse response);

	/**
	 * Holds strong references added by the runtime, allocated on first use and emptied by
	 * monodroidClearReferences.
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
