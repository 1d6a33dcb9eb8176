/*
 * Defines the two SOAP operations of the dealer service for a JAX-WS client. With BARE parameter
 * style, each body parameter is the whole body element. RequestHeader goes out as a SOAP header
 * and ResultHeader comes back as one. Both operations return void: the caller passes empty Holder
 * objects and reads their values after the call. XmlSeeAlso hands JAXB the ObjectFactory of the
 * value classes.
 */
package com.huawei.oss.business.intf.webservice.selfcare.services;

import com.huawei.oss.business.intf.webservice.selfcare.values.InventoryTransactionRequest;
import com.huawei.oss.business.intf.webservice.selfcare.values.InventoryTransactionResult;
import com.huawei.oss.business.intf.webservice.selfcare.values.ObjectFactory;
import com.huawei.oss.business.intf.webservice.selfcare.values.RequestHeader;
import com.huawei.oss.business.intf.webservice.selfcare.values.ResultHeader;
import com.huawei.oss.business.intf.webservice.selfcare.values.VASRechargeRequest;
import com.huawei.oss.business.intf.webservice.selfcare.values.VASRechargeResult;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Holder;

/**
 * The EVC dealer interface: document/literal, the request and result headers travel as SOAP
 * headers and the results come back through the holders.
 */
@WebService(name = "EVCDealerInterfaceServiceportType")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso(ObjectFactory.class)
public interface EVCDealerInterfaceServiceportType
{

    /**
     * Sends a VASRechargeRequest body. The reply fills the ResultHeader holder and the
     * VASRechargeResult holder, which carries only the EVC transaction id.
     */
    @WebMethod(operationName = "VASRechargeInterface")
    void vasRechargeInterface(
        @WebParam(name = "RequestHeader", header = true) RequestHeader requestHeader,
        @WebParam(name = "VASRechargeRequest") VASRechargeRequest vasRechargeRequest,
        @WebParam(name = "ResultHeader", header = true, mode = WebParam.Mode.OUT) Holder<ResultHeader> resultHeader,
        @WebParam(name = "VASRechargeResult", mode = WebParam.Mode.OUT) Holder<VASRechargeResult> vasRechargeResult);

    /**
     * Has the same shape as the recharge operation, with the inventory body and result. Renaming
     * an annotation value here changes the element names on the wire.
     */
    @WebMethod(operationName = "InventoryTransactionInterface")
    void inventoryTransactionInterface(
        @WebParam(name = "RequestHeader", header = true) RequestHeader requestHeader,
        @WebParam(name = "InventoryTransactionRequest") InventoryTransactionRequest inventoryTransactionRequest,
        @WebParam(name = "ResultHeader", header = true, mode = WebParam.Mode.OUT) Holder<ResultHeader> resultHeader,
        @WebParam(name = "InventoryTransactionResult", mode = WebParam.Mode.OUT) Holder<InventoryTransactionResult> inventoryTransactionResult);
}
