package com.solvilio.dataman.sdk.cognamer.records;

/// Record type associated with a CogNamer record
public class RecordType
{
	/// A username/password combination
	public static final int CREDENTIALS = 2;
	/// A comments string
	public static final int COMMENTS = 45;
	/// A systems description string
	public static final int DESCRIPTION = 40;
	/// A systems device type
	public static final int DEVICE_TYPE = 32;
	/// A systems firmware version string
	public static final int FIRMWARE_VERSION = 39;
	/// A systems group name string
	public static final int GROUPNAME = 41;
	/// A hostname string
	public static final int HOSTNAME = 34;
	/// An IP address
	public static final int IPADDRESS = 35;
	/// Known systems
	public static final int KNOWN_SYSTEMS = 1;
	/// A systems language id
	public static final int LANGUAGEID = 44;
	/// A MAC address
	public static final int MACADDRESS = 33;
	/// A model number string
	public static final int MODELNUMBER = 37;
	/// The network settings for a device
	public static final int NETWORK_SETTINGS = 36;
	/// An empty record
	public static final int NONE = 0;
	/// A part ordering number
	public static final int ORDERING_NUMBER = 42;
	/// A serial number
	public static final int SERIALNUMBER = 38;
	/// A services map
	public static final int SERVICES = 43;

}
