/*
 * Encodes a map of names to 16-bit numbers into the record's byte payload and decodes it back.
 * setServices replaces the whole payload, and getServices parses whatever payload is present when
 * it is called.
 */
package com.solvilio.dataman.sdk.cognamer.records;

import com.solvilio.dataman.sdk.cognamer.CogNamerNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The ServicesRecord holds a list of service names, each paired with a 16-bit value.
 */
public class ServicesRecord extends CogNamerRecord {
    public ServicesRecord() {
        mType = RecordType.SERVICES;
    }

    public ServicesRecord(Map<String, Long> services) {
        this();
        setServices( services );
    }

    /**
     * Each entry is read as a varint length, then that many bytes of name, then a 16-bit value. A
     * zero length stops parsing early, and a repeated name keeps the later value.
     */
    public Map<String, Long> getServices() {
        Map<String, Long> services = new HashMap<String, Long>();

        InputStream reader = new ByteArrayInputStream(mData);

        try {
            while (reader.available() > 0) {
                int length = (int) CogNamerNode.readVarInt(reader);

                if (length == 0) {
                    break;
                } else {
                    String name = CogNamerNode.readString(reader, length);
                    long port = CogNamerNode.readU16(reader);

                    services.put(name, port);
                }
            }
        } catch (Exception e) {
            // Any read failure discards the partly built map, so callers get null rather than a
            // truncated result.
            return null;
        }

        return services;
    }

    public void setServices(Map<String, Long> services) {
        ByteArrayOutputStream writer = new ByteArrayOutputStream();

        for (Map.Entry<String, Long> service : services.entrySet()) {
            byte[] name = CogNamerNode.makeString(service.getKey());
            byte[] port = CogNamerNode.makeU16(service.getValue());

            try {
                writer.write(name);
                writer.write(port);
            } catch (Exception e) {
                // ignore: ByteArrayOutputStream won't throw an exception
            }
        }

        // An empty map leaves an empty payload, which getServices decodes to an empty map.
        mData = writer.toByteArray();
    }
}
