/*
 * Supplies JAXB with one no-argument create method per request or result type in this package,
 * each returning a new, unpopulated instance.
 */
package com.huawei.oss.business.intf.webservice.selfcare.values;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * The registry annotation lets a JAXB context built for this package find and call these create
 * methods.
 */
@XmlRegistry
public class ObjectFactory
{

    /**
     * JAXB instantiates the registry itself, so a public no-argument constructor is needed.
     */
    public ObjectFactory()
    {
    }

    public RequestHeader createRequestHeader()
    {
        return new RequestHeader();
    }

    public VASRechargeResult createVASRechargeResult()
    {
        return new VASRechargeResult();
    }

    public ResultHeader createResultHeader()
    {
        return new ResultHeader();
    }

    public VASRechargeRequest createVASRechargeRequest()
    {
        return new VASRechargeRequest();
    }

    public InventoryTransactionRequest createInventoryTransactionRequest()
    {
        return new InventoryTransactionRequest();
    }

    public InventoryTransactionResult createInventoryTransactionResult()
    {
        return new InventoryTransactionResult();
    }
}
