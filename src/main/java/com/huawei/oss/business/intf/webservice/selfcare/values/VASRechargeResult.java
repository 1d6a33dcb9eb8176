/*
 * Binds the reply body of a VAS recharge, which holds only the EVC transaction id under the
 * element evcTransactionID. The ResultHeader holder carries the result code and text.
 */
package com.huawei.oss.business.intf.webservice.selfcare.values;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The body of a VAS recharge reply.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VASRechargeResult", propOrder = {"evcTransactionID"})
public class VASRechargeResult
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
