package com.huawei.oss.business.intf.webservice.selfcare.services;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * The EVC dealer web service. No WSDL is read: the port is built from the annotations of
 * EVCDealerInterfaceServiceportType, and its caller sets the endpoint address.
 */
@WebServiceClient(name = "EVCDealerInterfaceService")
public class EVCDealerInterfaceService extends Service
{

    public EVCDealerInterfaceService()
    {
        super(null, new QName("EVCDealerInterfaceService"));
    }

    @WebEndpoint(name = "EVCDealerInterfacePort")
    public EVCDealerInterfaceServiceportType getEVCDealerInterfacePort()
    {
        return super.getPort(EVCDealerInterfaceServiceportType.class);
    }
}
