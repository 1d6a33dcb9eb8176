/*
 * Binds the SOAP header of each reply, which JAXB fills from the message and puts in the
 * ResultHeader holder. Its three values match the first three of MkiosRechargeResponse.
 */
package com.huawei.oss.business.intf.webservice.selfcare.values;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The header of every reply.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResultHeader", propOrder = {"transactionId", "resultCode", "resultDesc"})
public class ResultHeader
{

    protected String transactionId;

    // Holds a string code; the tests treat "0" as success.
    protected String resultCode;

    protected String resultDesc;

    public String getTransactionId()
    {
        return transactionId;
    }

    public void setTransactionId(String value)
    {
        this.transactionId = value;
    }

    public String getResultCode()
    {
        return resultCode;
    }

    public void setResultCode(String value)
    {
        this.resultCode = value;
    }

    public String getResultDesc()
    {
        return resultDesc;
    }

    public void setResultDesc(String value)
    {
        this.resultDesc = value;
    }
}
