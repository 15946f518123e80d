package com.solvilio.dataman.sdk;

interface AbstractSystemConnector$CommandInfoWriterTaskListener {
    void onCommandInfoHandled(CommandInfo cmdInfo);
}
