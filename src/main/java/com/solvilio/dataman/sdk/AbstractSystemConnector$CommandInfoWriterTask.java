package com.solvilio.dataman.sdk;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Writer task that writes the given command to the device
 */
class AbstractSystemConnector$CommandInfoWriterTask implements Runnable {
    final AbstractSystemConnector connector;
    private final CommandInfo commandInfo;
    private final Charset charset;
    private final boolean writeBinaryDataInChunks;
    private final String extraHeaderData;
    private final WeakReference listenerReference;

    AbstractSystemConnector$CommandInfoWriterTask(AbstractSystemConnector connector, CommandInfo commandInfo, String extraHeaderData, Charset charset, boolean writeBinaryDataInChunks, AbstractSystemConnector$CommandInfoWriterTaskListener listener) {
        this.connector = connector;
        this.commandInfo = commandInfo;
        this.extraHeaderData = extraHeaderData;
        this.charset = charset;
        this.writeBinaryDataInChunks = writeBinaryDataInChunks;
        this.listenerReference = new WeakReference(listener);
    }

    private void writeBinaryData(byte[] binaryData) throws IOException {
        if(binaryData == null) {
            return;
        }

        if(this.writeBinaryDataInChunks) {
            byte[] buffer = new byte[4096];
            try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(binaryData)) {
                int n;
                while((n = byteArrayInputStream.read(buffer)) > 0) {
                    this.connector.writeBytes(buffer, 0, n);
                }
            } catch (Exception e) {
                throw new IOException("Command binary data write has failed", e);
            }
        } else {
            try {
                this.connector.writeBytes(binaryData, 0, binaryData.length);
            } catch (Exception e) {
                throw new IOException("Command binary data write has failed", e);
            }
        }
    }

    /**
     * This actually writes the command and the binary data to the device
     */
    private void writeCommand() throws IOException {
        String extra = "";
        if(this.extraHeaderData != null && !this.extraHeaderData.isEmpty()) {
            extra = ";" + this.extraHeaderData;
        }

        String cmdString = String.format("||0:%s;1%s>%s\r\n", Integer.valueOf(this.commandInfo.getId()), extra, this.commandInfo.getCommand());
        this.connector.log("WriterTask.writeCommand", String.format(Locale.getDefault(), "Sending command [#%d] to wire: ", Integer.valueOf(this.commandInfo.getId())) + cmdString.replace("\r\n", ""));
        this.writeCommandString(cmdString);

        this.writeBinaryData(this.commandInfo.getBinaryData());
    }

    /**
     * Converts the command string into a byte array, then writes it to the device
     */
    private void writeCommandString(String string) throws IOException {
        byte[] data = string.getBytes(this.charset);

        try {
            this.connector.writeBytes(data, 0, data.length);
        } catch (Exception e) {
            throw new IOException("Command write has failed");
        }
    }

    public void run() {
        try {
            this.writeCommand();
        } catch (Exception e) {
            this.connector.log("WriterTask.run", String.format(Locale.getDefault(), "Command \"%s\" [#%d] could not be sent.", new Object[]{this.commandInfo.getCommand(), Integer.valueOf(this.commandInfo.getId())}));
            this.commandInfo.setError(e);
        }

        AbstractSystemConnector$CommandInfoWriterTaskListener listener = (AbstractSystemConnector$CommandInfoWriterTaskListener)this.listenerReference.get();
        if(listener != null) {
            listener.onCommandInfoHandled(this.commandInfo);
        }

    }
}
