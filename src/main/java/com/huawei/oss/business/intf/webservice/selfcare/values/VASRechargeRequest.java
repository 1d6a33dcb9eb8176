/*
 * Binds the body of a VAS recharge request: seven strings, written in the alphabetical order of
 * propOrder. With FIELD access, element names come from the fields, so vasID and contentID keep
 * their capital ID and bNumber its lower-case b, whatever the getters are called. A null field is
 * left out of the XML.
 */
package com.huawei.oss.business.intf.webservice.selfcare.values;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The body of a VAS recharge request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VASRechargeRequest", propOrder = {"accessCode", "bNumber", "contentID", "dealerMSISDN", "denomination", "pin", "vasID"})
public class VASRechargeRequest
{

    protected String accessCode;

    protected String bNumber;

    protected String contentID;

    protected String dealerMSISDN;

    protected String denomination;

    protected String pin;

    protected String vasID;

    public String getAccessCode()
    {
        return accessCode;
    }

    public void setAccessCode(String value)
    {
        this.accessCode = value;
    }

    public String getBNumber()
    {
        return bNumber;
    }

    public void setBNumber(String value)
    {
        this.bNumber = value;
    }

    public String getContentID()
    {
        return contentID;
    }

    public void setContentID(String value)
    {
        this.contentID = value;
    }

    public String getDealerMSISDN()
    {
        return dealerMSISDN;
    }

    public void setDealerMSISDN(String value)
    {
        this.dealerMSISDN = value;
    }

    public String getDenomination()
    {
        return denomination;
    }

    public void setDenomination(String value)
    {
        this.denomination = value;
    }

    public String getPIN()
    {
        return pin;
    }

    public void setPIN(String value)
    {
        this.pin = value;
    }

    public String getVASID()
    {
        return vasID;
    }

    public void setVASID(String value)
    {
        this.vasID = value;
    }
}
