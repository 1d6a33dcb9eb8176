/*
 * Immutable, serializable value object holding the fields of one recharge request, all set once by
 * the constructor and read back through plain getters. toString prints every field except the pin,
 * which it masks. equals compares six of the nine fields and hashCode mixes four of those six, so
 * the two stay consistent.
 */
package com.evnotec.tsel.recharge.adapter.mkios.recharge.model;

import java.io.Serializable;
import java.util.Objects;

public class MkiosRechargeRequest implements Serializable {
    /**
     * Deserialization checks that this fixed UID matches the one in the stream, so changing it
     * breaks reading data written with the old value.
     */
    private static final long serialVersionUID = 1378334229039922996L;

    private final String transactionId;

    private final String evcTransactionId;

    private final String dealerNumber;

    private final String pin;

    private final String vasId;

    private final String contentId;

    private final String custNumber;

    private final String denomination;

    private final String umbTrxId;

    /**
     * Stores every argument as given, with no null checks or validation, so any field may be null
     * and the getters then return null.
     */
    public MkiosRechargeRequest(String transactionId, String evcTransactionId, String dealerNumber, String pin, String vasId, String contentId, String custNumber, String denomination, String umbTrxId) {
        this.transactionId = transactionId;
        this.evcTransactionId = evcTransactionId;
        this.dealerNumber = dealerNumber;
        this.pin = pin;
        this.vasId = vasId;
        this.contentId = contentId;
        this.custNumber = custNumber;
        this.denomination = denomination;
        this.umbTrxId = umbTrxId;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public String getEvcTransactionId() {
        return this.evcTransactionId;
    }

    public String getDealerNumber() {
        return this.dealerNumber;
    }

    public String getPin() {
        return this.pin;
    }

    public String getVasId() {
        return this.vasId;
    }

    public String getContentId() {
        return this.contentId;
    }

    public String getCustNumber() {
        return this.custNumber;
    }

    public String getDenomination() {
        return this.denomination;
    }

    public String getUmbTrxId() {
        return this.umbTrxId;
    }

    @Override
    public String toString() {
        // The pin is always printed as five asterisks, even when it is null, so the text never
        // contains its value; other fields print as-is, a null one as "null".
        return "MkiosRechargeRequest{" +
                "transactionId='" + this.transactionId + '\'' +
                ", evcTransactionId='" + this.evcTransactionId + '\'' +
                ", dealerNumber='" + this.dealerNumber + '\'' +
                ", pin='*****'" +
                ", vasId='" + this.vasId + '\'' +
                ", contentId='" + this.contentId + '\'' +
                ", custNumber='" + this.custNumber + '\'' +
                ", denomination='" + this.denomination + '\'' +
                ", umbTrxId='" + this.umbTrxId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of any subclass never
        // equals a plain MkiosRechargeRequest, and the reverse holds too.
        if(o == null || getClass() != o.getClass()) return false;
        MkiosRechargeRequest that = (MkiosRechargeRequest) o;
        // Equality ignores vasId, denomination and umbTrxId; null fields are equal to null.
        return Objects.equals(this.contentId, that.contentId) && Objects.equals(this.custNumber, that.custNumber) && Objects.equals(this.dealerNumber, that.dealerNumber) && Objects.equals(this.pin, that.pin) && Objects.equals(this.evcTransactionId, that.evcTransactionId) && Objects.equals(this.transactionId, that.transactionId);
    }

    @Override
    public int hashCode() {
        // Hashes only four of the six fields compared in equals, so equal objects always get equal
        // hashes. A null field hashes as 0.
        int result = Objects.hashCode(this.transactionId);
        // The result is ((h(transactionId)*31 + h(evcTransactionId))*31 + h(dealerNumber))*31 +
        // h(custNumber), with int overflow wrapping; for example, all four fields null gives 0.
        result = 31 * result + Objects.hashCode(this.evcTransactionId);
        result = 31 * result + Objects.hashCode(this.dealerNumber);
        result = 31 * result + Objects.hashCode(this.custNumber);
        return result;
    }
}
