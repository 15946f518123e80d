/*
 * Routes the device PedInputListener callback into managed code under the Mono runtime: loading
 * the class registers it, construction activates its managed peer, and onChanged crosses over
 * through a native method.
 */
package mono.android.device;

public class MaxqManager_PedInputListenerImplementor
	implements
		mono.android.IGCUserPeer,
		android.device.MaxqManager.PedInputListener
{
	/**
	 * In the JNI signature (II[B)V, two ints and a byte array return void, which matches
	 * onChanged.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onChanged:(II[B)V:GetOnChanged_IIarrayBHandler:Android.Device.MaxqManager/IPedInputListenerInvoker, ULibrary\n" +
			"";
		mono.android.Runtime.register ("Android.Device.MaxqManager+IPedInputListenerImplementor, ULibrary", MaxqManager_PedInputListenerImplementor.class, __md_methods);
	}


	public MaxqManager_PedInputListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == MaxqManager_PedInputListenerImplementor.class)
			mono.android.TypeManager.Activate ("Android.Device.MaxqManager+IPedInputListenerImplementor, ULibrary", "", this, new java.lang.Object[] {  });
	}


	public void onChanged (int p0, int p1, byte[] p2)
	{
		// Arguments pass through unchanged, with no null check on the byte array.
		n_onChanged (p0, p1, p2);
	}

	private native void n_onChanged (int p0, int p1, byte[] p2);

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
