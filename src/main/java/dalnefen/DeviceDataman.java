/*
 * Java-side peer that receives Android permission-request results and passes each one, unchanged,
 * to a managed implementation through a native method. The static block registers the class before
 * any instance exists. The constructor then creates the matching managed object, and refList keeps
 * objects reachable for as long as the managed side asks.
 */
package dalnefen;

public class DeviceDataman
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback
{

	public static final String __md_methods;
	// Registers this Java peer and its native callbacks with the managed runtime
	static {
		__md_methods = 
			"n_onRequestPermissionsResult:(I[Ljava/lang/String;[I)V:GetOnRequestPermissionsResult_IarrayLjava_lang_String_arrayIHandler:AndroidX.Core.App.ActivityCompat/IOnRequestPermissionsResultCallbackInvoker, Xamarin.AndroidX.Core\n" +
			"";
		mono.android.Runtime.register ("Inexto.Solvilio.MXDevice.Solvilio.DeviceDataman, Scanner.Solvilio.Impl.Droid", DeviceDataman.class, __md_methods);
	}


	public DeviceDataman ()
	{
		super ();
		// Only an object whose runtime class is exactly this one activates the managed peer, so a
		// subclass does not create this managed type.
		if (getClass () == DeviceDataman.class)
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.Solvilio.DeviceDataman, Scanner.Solvilio.Impl.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults)
	{
		n_onRequestPermissionsResult (requestCode, permissions, grantResults);
	}

	private native void n_onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults);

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
