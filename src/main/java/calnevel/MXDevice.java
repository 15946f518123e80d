/*
 * Registers a Java peer for a managed device type that binds no callbacks, so its method table is
 * empty and its only work is construction and reference tracking through refList.
 */
package calnevel;

public class MXDevice
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Inexto.Zebra.MXDevice.MXDevice, Scanner.Impl.Zebra.Droid", MXDevice.class, __md_methods);
	}


	public MXDevice ()
	{
		super ();
		// The empty signature runs the managed parameterless constructor, and only for the exact
		// class.
		if (getClass () == MXDevice.class)
			mono.android.TypeManager.Activate ("Inexto.Zebra.MXDevice.MXDevice, Scanner.Impl.Zebra.Droid", "", this, new java.lang.Object[] {  });
	}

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

	private java.util.ArrayList refList;
}
