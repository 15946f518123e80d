/*
 * Receives response callbacks from a DataManSystem and passes each one to a managed .NET object
 * through the Mono runtime. The static block registers the class and its one native method before
 * any instance exists. A constructor then activates the matching managed object, and
 * onResponseReceived forwards every callback to it.
 */
package mellerio;

public class DeviceMX_FirmwareVersionListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnResponseReceivedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each line names a native method, its JNI signature and the managed handler that binds
		// it, and ends with a newline.
		__md_methods = 
			"n_onResponseReceived:(Lcom/solvilio/dataman/sdk/DataManSystem;Lcom/solvilio/dataman/sdk/DmccResponse;)V:GetOnResponseReceived_Lcom_solvilio_dataman_sdk_DataManSystem_Lcom_solvilio_dataman_sdk_DmccResponse_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnResponseReceivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Inexto.Solvilio.MXDevice.DeviceMX+FirmwareVersionListener, Scanner.Solvilio.Impl.Droid", DeviceMX_FirmwareVersionListener.class, __md_methods);
	}


	public DeviceMX_FirmwareVersionListener ()
	{
		super ();
		// A subclass instance skips this, so the managed type named here is activated only for
		// this exact class.
		if (getClass () == DeviceMX_FirmwareVersionListener.class) {
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.DeviceMX+FirmwareVersionListener, Scanner.Solvilio.Impl.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public DeviceMX_FirmwareVersionListener (DeviceMX p0)
	{
		super ();
		if (getClass () == DeviceMX_FirmwareVersionListener.class) {
			// The DeviceMX owner is passed with its managed type name, so the managed constructor
			// that takes one DeviceMX argument is used.
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.DeviceMX+FirmwareVersionListener, Scanner.Solvilio.Impl.Droid", "Inexto.Solvilio.MXDevice.DeviceMX, Scanner.Solvilio.Impl.Droid", this, new java.lang.Object[] { p0 });
		}
	}


	public void onResponseReceived (com.solvilio.dataman.sdk.DataManSystem p0, com.solvilio.dataman.sdk.DmccResponse p1)
	{
		n_onResponseReceived (p0, p1);
	}

	private native void n_onResponseReceived (com.solvilio.dataman.sdk.DataManSystem p0, com.solvilio.dataman.sdk.DmccResponse p1);

	/**
	 * Holds Java objects for the managed side; it is created lazily and stays null until the first
	 * add.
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
