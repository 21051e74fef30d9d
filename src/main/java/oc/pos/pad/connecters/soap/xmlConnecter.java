/*
 * Sends a request XML string to a SOAP endpoint as the tran argument of a CreditTransaction call.
 * It returns the response text, or "FFFFF" when the call fails or the reply is a SOAP fault.
 */
package oc.pos.pad.connecters.soap;

import java.io.IOException;

import oc.pos.pad.addons.ksoap.SoapFault;
import oc.pos.pad.addons.ksoap.serialization.SoapObject;
import oc.pos.pad.addons.ksoap.serialization.SoapSerializationEnvelope;
import oc.pos.pad.addons.ksoap.transport.HttpTransportSE;

import org.xmlpull.v1.XmlPullParserException;

public class xmlConnecter {

    public static String XmlConnecter(String uri, String xml) {
		
		// 110 = SOAP 1.1
		SoapSerializationEnvelope   soapEnvelope = new SoapSerializationEnvelope(110);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.setAddAdornments(false);
		
	    // The namespace is supplied as an explicit xmlns attribute rather than through the
	    // SoapObject namespace. Properties are written as child elements in the order they are
	    // added: tran, then pw.
	    SoapObject Request = new SoapObject("", "CreditTransaction");
	    
		Request.addAttribute("xmlns", "http://www.mercurypay.com");
		Request.addProperty("tran", xml);
		Request.addProperty("pw", "PLACEHOLDER_PASSWORD");
		
		soapEnvelope.setOutputSoapObject(Request);
		
		HttpTransportSE transport = new HttpTransportSE(uri);
		transport.debug = true;
		 try 
		 {
		 // Transport and parse errors are printed and reported as the failure marker "FFFFF"
		 // that callers already recognize.
		 transport.call("http://www.mercurypay.com/CreditTransaction", soapEnvelope);
		 }
		 catch (IOException e) 
	     {
	      e.printStackTrace();
	      return "FFFFF";
	     } 
		 catch (XmlPullParserException e) 
		 {
		      e.printStackTrace();
		      return "FFFFF";
		 }
		 
		String rep=null;
	     try {
	    	 // A SOAP fault from getResponse is folded into the same "FFFFF" marker, so callers
	    	 // cannot tell it apart from a transport failure.
	    	 rep=soapEnvelope.getResponse().toString();
		 } catch (SoapFault e) {
		      e.printStackTrace();
		      rep="FFFFF";
		     } 
		 
		return rep;
	}

	
}
