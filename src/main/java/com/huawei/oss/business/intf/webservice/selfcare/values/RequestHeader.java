/*
 * Binds the SOAP header sent with each request: command id, version and transaction id, in that
 * order. commandId and version have setters only, because JAXB reads the fields directly when
 * marshalling.
 */
package com.huawei.oss.business.intf.webservice.selfcare.values;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The header of every request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestHeader", propOrder = {"commandId", "version", "transactionId"})
public class RequestHeader
{

    protected String commandId;

    protected String version;

    protected String transactionId;

    public void setCommandId(String value)
    {
        this.commandId = value;
    }

    public void setVersion(String value)
    {
        this.version = value;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public void setTransactionId(String value)
    {
        this.transactionId = value;
    }
}
