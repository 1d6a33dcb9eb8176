/*
 * Keeps a read-only copy of everything one VAS recharge exchange involves as one audit payload.
 * That covers the body fields, the header's command id, version and transaction id, the EVC id,
 * and the result code and description. Its toString becomes the stored text.
 */
package com.evnotec.tsel.recharge.adapter.mkios.recharge.model;

import java.io.Serializable;

/**
 * Immutable audit payload of a VAS recharge request.
 */
public class RechargeRequestMessages implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String transactionId;

    private final String dealerMsisdn;

    private final String pin;

    private final String vasId;

    private final String contentId;

    private final String bNumber;

    private final String denomination;

    private final String commandId;

    private final String version;

    private final String accessCode;

    private final String evcTransactionId;

    private final String resultCode;

    private final String resultDesc;

    /**
     * Arguments are taken by position in field order, which differs from the alphabetical element
     * order of VASRechargeRequest. Since all are strings, a call that lists them in that other
     * order would swap values without any error.
     */
    public RechargeRequestMessages(String transactionId, String dealerMsisdn, String pin, String vasId, String contentId, String bNumber, String denomination, String commandId, String version, String accessCode, String evcTransactionId, String resultCode, String resultDesc) {
        this.transactionId = transactionId;
        this.dealerMsisdn = dealerMsisdn;
        this.pin = pin;
        this.vasId = vasId;
        this.contentId = contentId;
        this.bNumber = bNumber;
        this.denomination = denomination;
        this.commandId = commandId;
        this.version = version;
        this.accessCode = accessCode;
        this.evcTransactionId = evcTransactionId;
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
    }

    @Override
    public String toString() {
        // Prints all thirteen fields quoted, a null as 'null'. The tests look for vasId='null' and
        // vasId='V7' in this text and expect the pin never to appear in it.
        return "RechargeRequestMessages{" +
                "transactionId='" + this.transactionId + '\'' +
                ", dealerMsisdn='" + this.dealerMsisdn + '\'' +
                ", pin='" + this.pin + '\'' +
                ", vasId='" + this.vasId + '\'' +
                ", contentId='" + this.contentId + '\'' +
                ", bNumber='" + this.bNumber + '\'' +
                ", denomination='" + this.denomination + '\'' +
                ", commandId='" + this.commandId + '\'' +
                ", version='" + this.version + '\'' +
                ", accessCode='" + this.accessCode + '\'' +
                ", evcTransactionId='" + this.evcTransactionId + '\'' +
                ", resultCode='" + this.resultCode + '\'' +
                ", resultDesc='" + this.resultDesc + '\'' +
                '}';
    }
}
