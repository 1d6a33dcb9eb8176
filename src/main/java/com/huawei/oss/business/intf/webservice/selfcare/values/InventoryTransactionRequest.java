/*
 * Binds the body of an inventory transaction request for JAXB. With FIELD access, the elements
 * take the field names in propOrder rather than the getter names. So getPIN and
 * getEVCTransactionId do not affect the XML, while renaming a field changes its element.
 */
package com.huawei.oss.business.intf.webservice.selfcare.values;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The body of an inventory transaction request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InventoryTransactionRequest", propOrder = {"dealerMSISDN", "pin", "type", "brand", "denomination", "quantity", "originalTransactionId", "evcTransactionId"})
public class InventoryTransactionRequest
{

    protected String dealerMSISDN;

    protected String pin;

    // type and brand are ints, so an unset value goes out as 0 and the element is always present,
    // whereas a null string field is left out.
    protected int type;

    protected int brand;

    protected String denomination;

    // quantity is a string, not a number, so it is sent exactly as the caller formats it.
    protected String quantity;

    protected String originalTransactionId;

    protected String evcTransactionId;

    public String getDealerMSISDN()
    {
        return dealerMSISDN;
    }

    public void setDealerMSISDN(String value)
    {
        this.dealerMSISDN = value;
    }

    public String getPIN()
    {
        return pin;
    }

    public void setPIN(String value)
    {
        this.pin = value;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int value)
    {
        this.type = value;
    }

    public int getBrand()
    {
        return brand;
    }

    public void setBrand(int value)
    {
        this.brand = value;
    }

    public String getDenomination()
    {
        return denomination;
    }

    public void setDenomination(String value)
    {
        this.denomination = value;
    }

    public String getQuantity()
    {
        return quantity;
    }

    public void setQuantity(String value)
    {
        this.quantity = value;
    }

    public String getOriginalTransactionId()
    {
        return originalTransactionId;
    }

    public void setOriginalTransactionId(String value)
    {
        this.originalTransactionId = value;
    }

    public String getEVCTransactionId()
    {
        return evcTransactionId;
    }

    public void setEVCTransactionId(String value)
    {
        this.evcTransactionId = value;
    }
}
