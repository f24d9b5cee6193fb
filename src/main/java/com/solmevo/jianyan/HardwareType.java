/*
 * The kinds of equipment connection: ConnectDevice's 1 selects BLE and 2 selects USB, the values
 * that getValue gives back.
 */
package com.solmevo.jianyan;

public enum HardwareType {
    None(0), BLE(1), USB(2);

    private final int value;

    HardwareType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
