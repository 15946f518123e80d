/*
 * Holds one decoded MWResult together with its id and decode time, all fixed at construction, plus
 * a symbology group that stays null until setSymbologyGroup is called.
 */
package com.solvilio.dataman.sdk;

import com.lormebex.BarcodeScanner.MWResult;

class ScanResult {
    private final int id;
    private final int decodeTimeMillis;
    private final MWResult result;
    /**
     * This is the only field that is not final, so it can be filled in after construction.
     */
    private CommonData.SymbologyGroup symbologyGroup;

    ScanResult(int id, MWResult result, int decodeTimeMillis) {
        this.id = id;
        this.result = result;
        this.decodeTimeMillis = decodeTimeMillis;
    }

    public int getDecodeTimeMillis() {
        return decodeTimeMillis;
    }

    public int getID() {
        return id;
    }

    public MWResult getResult() {
        return result;
    }

    public CommonData.SymbologyGroup getSymbologyGroup() {
        return symbologyGroup;
    }

    public void setSymbologyGroup(CommonData.SymbologyGroup symbologyGroup) {
        this.symbologyGroup = symbologyGroup;
    }
}
