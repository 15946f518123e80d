package com.solvilio.dataman.sdk;

abstract class AbstractSystemConnector$1 {
    AbstractSystemConnector$1() {
    }
}
