/*
 * Sends putFile as a SOAP call through Apache Axis: each call builds a fresh Call on the kept
 * Service, aimed at the kept endpoint, with four string parameters, one boolean and no return
 * value.
 */
package it.people.backend.webservice;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.encoding.XMLType;

/**
 * Stand-in for the People platform's client of the attachments web service, which is not served
 * by any registry. putFile makes a real SOAP call through Apache Axis to the endpoint; AllegatiService
 * beside it is a small service that answers it.
 */
public class AllegatiServiceSoapBindingStub {

    public static final String NAMESPACE = "urn:AllegatiService";

    private URL endpointURL;

    private Service service;

    public AllegatiServiceSoapBindingStub(URL endpointURL, Service service) throws AxisFault {
        this.endpointURL = endpointURL;
        this.service = service == null ? new org.apache.axis.client.Service() : service;
    }

    public void putFile(String codiceComune, String idPratica, String nomeFile, String file, boolean flag) throws RemoteException {
        Call call;
        try {
            call = this.service.createCall();
        } catch (ServiceException e) {
            throw AxisFault.makeFault(e);
        }
        call.setTargetEndpointAddress(this.endpointURL.toString());
        call.setOperationName(new QName(NAMESPACE, "putFile"));
        call.addParameter("codiceComune", XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter("idPratica", XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter("nomeFile", XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter("file", XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter("flag", XMLType.XSD_BOOLEAN, ParameterMode.IN);
        call.setReturnType(XMLType.AXIS_VOID);
        call.invoke(new Object[] { codiceComune, idPratica, nomeFile, file, Boolean.valueOf(flag) });
    }

}
