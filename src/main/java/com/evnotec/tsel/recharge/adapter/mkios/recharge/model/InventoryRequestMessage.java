/*
 * Keeps a read-only copy of the eight values of an InventoryTransactionRequest, in the same order,
 * to be stored as an audit payload. MessagesService turns it into text through toString.
 */
package com.evnotec.tsel.recharge.adapter.mkios.recharge.model;

import java.io.Serializable;

/**
 * Immutable audit payload of an inventory transaction request.
 */
public class InventoryRequestMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String dealerMSISDN;

    private final String pin;

    /**
     * type and brand are ints, so they print as numbers and never as null.
     */
    private final int type;

    private final int brand;

    private final String denomination;

    private final String quantity;

    private final String originalTransactionId;

    private final String evcTransactionId;

    public InventoryRequestMessage(String dealerMSISDN, String pin, int type, int brand, String denomination, String quantity, String originalTransactionId, String evcTransactionId) {
        this.dealerMSISDN = dealerMSISDN;
        this.pin = pin;
        this.type = type;
        this.brand = brand;
        this.denomination = denomination;
        this.quantity = quantity;
        this.originalTransactionId = originalTransactionId;
        this.evcTransactionId = evcTransactionId;
    }

    @Override
    public String toString() {
        // Prints each field as given, strings in quotes and a null as 'null'. pin appears exactly
        // as passed in, so any masking must happen before construction.
        return "InventoryRequestMessage{" +
                "dealerMSISDN='" + this.dealerMSISDN + '\'' +
                ", pin='" + this.pin + '\'' +
                ", type=" + this.type +
                ", brand=" + this.brand +
                ", denomination='" + this.denomination + '\'' +
                ", quantity='" + this.quantity + '\'' +
                ", originalTransactionId='" + this.originalTransactionId + '\'' +
                ", evcTransactionId='" + this.evcTransactionId + '\'' +
                '}';
    }
}
