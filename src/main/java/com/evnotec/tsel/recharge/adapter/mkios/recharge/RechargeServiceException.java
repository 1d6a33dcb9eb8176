package com.evnotec.tsel.recharge.adapter.mkios.recharge;

/**
 * A call to the MKIOS EVC dealer web service failed; the cause tells why.
 */
public class RechargeServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public RechargeServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
