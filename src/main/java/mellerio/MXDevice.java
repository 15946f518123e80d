/*
 * Java peer for a managed MXDevice type that has no Java-callable methods. It only registers the
 * class, activates its managed counterpart when constructed, and keeps references for the managed
 * side.
 */
package mellerio;

public class MXDevice
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The empty method table means the class has no native methods to bind.
		__md_methods = 
			"";
		mono.android.Runtime.register ("Inexto.Solvilio.MXDevice.MXDevice, Scanner.Solvilio.Impl.Droid", MXDevice.class, __md_methods);
	}


	public MXDevice ()
	{
		super ();
		// A subclass instance skips activation here.
		if (getClass () == MXDevice.class) {
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.MXDevice, Scanner.Solvilio.Impl.Droid", "", this, new java.lang.Object[] {  });
		}
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// The list is created lazily on the first add.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
