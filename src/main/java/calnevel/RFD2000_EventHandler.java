/*
 * Receives read and status event notifications from the RFID API listener interface and forwards
 * each to a native method implemented by the managed handler type. The static block binds the two
 * native methods, and both constructors call the parameterless super constructor and, for the
 * exact class, activate the managed peer, one of them passing the reader on.
 */
package calnevel;

public class RFD2000_EventHandler
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.zebra.rfid.api3.RfidEventsListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_eventReadNotify:(Lcom/zebra/rfid/api3/RfidReadEvents;)V:GetEventReadNotify_Lcom_zebra_rfid_api3_RfidReadEvents_Handler:Com.Zebra.Rfid.Api3.IRfidEventsListenerInvoker, XamarinZebraRFID\n" +
			"n_eventStatusNotify:(Lcom/zebra/rfid/api3/RfidStatusEvents;)V:GetEventStatusNotify_Lcom_zebra_rfid_api3_RfidStatusEvents_Handler:Com.Zebra.Rfid.Api3.IRfidEventsListenerInvoker, XamarinZebraRFID\n" +
			"";
		mono.android.Runtime.register ("Inexto.Zebra.MXDevice.RFD2000+EventHandler, Scanner.Impl.Zebra.Droid", RFD2000_EventHandler.class, __md_methods);
	}


	public RFD2000_EventHandler ()
	{
		super ();
		if (getClass () == RFD2000_EventHandler.class)
			mono.android.TypeManager.Activate ("Inexto.Zebra.MXDevice.RFD2000+EventHandler, Scanner.Impl.Zebra.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The reader goes only to the managed constructor through Activate; nothing on the Java side
	 * stores it.
	 */
	public RFD2000_EventHandler (com.zebra.rfid.api3.RFIDReader reader)
	{
		super ();
		if (getClass () == RFD2000_EventHandler.class)
			mono.android.TypeManager.Activate ("Inexto.Zebra.MXDevice.RFD2000+EventHandler, Scanner.Impl.Zebra.Droid", "Com.Zebra.Rfid.Api3.RFIDReader, XamarinZebraRFID", this, new java.lang.Object[] { reader });
	}


	/**
	 * Each notification is handed on directly, with no filtering or buffering, so the native
	 * handler runs on whatever thread the listener is called from.
	 */
	public void eventReadNotify (com.zebra.rfid.api3.RfidReadEvents events)
	{
		n_eventReadNotify (events);
	}

	private native void n_eventReadNotify (com.zebra.rfid.api3.RfidReadEvents events);


	/**
	 * Status events follow the same direct path as read events, through their own native method.
	 */
	public void eventStatusNotify (com.zebra.rfid.api3.RfidStatusEvents events)
	{
		n_eventStatusNotify (events);
	}

	private native void n_eventStatusNotify (com.zebra.rfid.api3.RfidStatusEvents events);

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
