/*
 * Binds the reply body of an inventory transaction, which holds only the EVC transaction id. Its
 * element is evcTransactionID with a capital ID, unlike the request's evcTransactionId, and XML
 * names are case-sensitive.
 */
package com.huawei.oss.business.intf.webservice.selfcare.values;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The body of an inventory transaction reply.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InventoryTransactionResult", propOrder = {"evcTransactionID"})
public class InventoryTransactionResult
{

    protected String evcTransactionID;

    public String getEVCTransactionID()
    {
        return evcTransactionID;
    }

    public void setEVCTransactionID(String value)
    {
        this.evcTransactionID = value;
    }
}
