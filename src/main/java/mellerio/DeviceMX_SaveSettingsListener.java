/*
 * Java half of a managed listener for DataManSystem responses, presumably ones that follow a
 * save-settings command. Loading the class registers the native method mapping. A constructor
 * activates the managed peer, either with no arguments or with its owning DeviceMX.
 * onResponseReceived forwards the system and the response to managed code.
 */
package mellerio;

public class DeviceMX_SaveSettingsListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnResponseReceivedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onResponseReceived:(Lcom/solvilio/dataman/sdk/DataManSystem;Lcom/solvilio/dataman/sdk/DmccResponse;)V:GetOnResponseReceived_Lcom_solvilio_dataman_sdk_DataManSystem_Lcom_solvilio_dataman_sdk_DmccResponse_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnResponseReceivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		// The class must be registered before activation or any native call can resolve to the
		// managed type.
		mono.android.Runtime.register ("Inexto.Solvilio.MXDevice.DeviceMX+SaveSettingsListener, Scanner.Solvilio.Impl.Droid", DeviceMX_SaveSettingsListener.class, __md_methods);
	}


	public DeviceMX_SaveSettingsListener ()
	{
		super ();
		// A subclass instance skips activation here.
		if (getClass () == DeviceMX_SaveSettingsListener.class) {
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.DeviceMX+SaveSettingsListener, Scanner.Solvilio.Impl.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public DeviceMX_SaveSettingsListener (DeviceMX p0)
	{
		super ();
		if (getClass () == DeviceMX_SaveSettingsListener.class) {
			// The owning DeviceMX goes across as the only constructor argument.
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.DeviceMX+SaveSettingsListener, Scanner.Solvilio.Impl.Droid", "Inexto.Solvilio.MXDevice.DeviceMX, Scanner.Solvilio.Impl.Droid", this, new java.lang.Object[] { p0 });
		}
	}


	public void onResponseReceived (com.solvilio.dataman.sdk.DataManSystem p0, com.solvilio.dataman.sdk.DmccResponse p1)
	{
		// Any result of handling the response stays on the managed side; this method returns
		// nothing.
		n_onResponseReceived (p0, p1);
	}

	private native void n_onResponseReceived (com.solvilio.dataman.sdk.DataManSystem p0, com.solvilio.dataman.sdk.DmccResponse p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use, so an instance that never receives a reference
		// allocates nothing.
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
