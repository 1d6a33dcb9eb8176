/*
 * Carries the result of one dealer-service call back to the caller: the transaction id, the result
 * code and description, and the EVC transaction id.
 */
package com.evnotec.tsel.recharge.adapter.mkios.recharge.model;

import java.io.Serializable;

/**
 * Immutable reply of a MKIOS call, as the web service sent it.
 */
public class MkiosRechargeResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String transactionId;

    private final String resultCode;

    private final String resultDesc;

    private final String evcTrxId;

    public MkiosRechargeResponse(String transactionId, String resultCode, String resultDesc, String evcTrxId) {
        this.transactionId = transactionId;
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
        this.evcTrxId = evcTrxId;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultDesc() {
        return this.resultDesc;
    }

    /**
     * The example feeds this value into the request for the status checks and the rollback.
     */
    public String getEvcTrxId() {
        return this.evcTrxId;
    }

    @Override
    public String toString() {
        // The tests expect the payload of the Receive Response audit row to end with exactly this
        // text, so changing the format changes what they compare.
        return "MkiosRechargeResponse{" +
                "transactionId='" + this.transactionId + '\'' +
                ", resultCode='" + this.resultCode + '\'' +
                ", resultDesc='" + this.resultDesc + '\'' +
                ", evcTrxId='" + this.evcTrxId + '\'' +
                '}';
    }
}
