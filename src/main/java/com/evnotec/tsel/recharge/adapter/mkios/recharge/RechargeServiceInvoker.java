/*
 * Declares the five calls to the dealer web service; each takes a request and returns the reply or
 * throws RechargeServiceException.
 */
package com.evnotec.tsel.recharge.adapter.mkios.recharge;

import com.evnotec.tsel.recharge.adapter.mkios.recharge.model.MkiosRechargeRequest;
import com.evnotec.tsel.recharge.adapter.mkios.recharge.model.MkiosRechargeResponse;

/**
 * The calls to the MKIOS EVC dealer web service.
 */
public interface RechargeServiceInvoker {

    MkiosRechargeResponse recharge(MkiosRechargeRequest request) throws RechargeServiceException;

    MkiosRechargeResponse rechargeCustNumber(MkiosRechargeRequest request) throws RechargeServiceException;

    MkiosRechargeResponse deductStock(MkiosRechargeRequest request) throws RechargeServiceException;

    /**
     * Takes a request carrying the EVC id from an earlier deductStock reply, as the example and
     * the tests build it.
     */
    MkiosRechargeResponse rollbackDeductStock(MkiosRechargeRequest request) throws RechargeServiceException;

    MkiosRechargeResponse checkTransactionStatus(MkiosRechargeRequest request) throws RechargeServiceException;
}
