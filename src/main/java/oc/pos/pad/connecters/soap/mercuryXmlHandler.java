/*
 * Parses the payment reply XML into an immutable Entry and builds the request XML strings for
 * swiped and keyed card sales. readEntry drives a namespace-aware pull parser through RStream,
 * then CmdResponse, then TranResponse. It hands each recognised child element to a small read
 * helper that consumes the element and returns its text or "Error", and sends unknown elements
 * through skip. The helpers share the parser with readEntry, so each must leave it on its
 * element's end tag for the caller's next() to move on. The two builders concatenate fixed element
 * strings with the sale data, escaping the text arguments through escapeXml.
 */
package oc.pos.pad.connecters.soap;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class mercuryXmlHandler {
	/**
	 * These element names serve both as the dispatch keys in readEntry and as the tags each helper
	 * requires, so changing one constant changes both checks.
	 */
	private static final String RESPONSE_ORGIN="ResponseOrigin";
	private static final String RETURN_CODE="DSIXReturnCode";
	private static final String STATUS="CmdStatus";
	private static final String RESPONSE="TextResponse";
	private static final String TRAN_CODE="TranCode";
	private static final String AUTH_CODE="AuthCode";
	private static final String REFERENCE_NUMBER="RefNum";
	private static final String INVOICE_ID="InvoiceNo";
	private static final String PURCHASE_TOTAL="Purchase";
	private static final String AUTHORIZE_TOTAL="Authorize";
	private static final String AQUISITION_REFERENCE_DATA="AcqRefData";
	private static final String PROCESS_DATA="ProcessData";
	private static final String CARD_TYPE="CardType";
	private static final String RECORD_NUMBER="RecordNo";
	private static final String AMOUNT="Amount";
	/**
	 * A null namespace passed to require means the namespace is not checked, so tags match by name
	 * alone.
	 */
	private static final String ns=null;
	
	/**
	 * Parse failures never escape this method; they come back as an Entry whose text response
	 * names the stage, 101 for parser setup or the root element and 55 for the body. Fields whose
	 * elements never appear in the reply stay null.
	 */
	public static Entry  readEntry(String txt)
	{
		
			
		
		Log.d("Here 7", " "+txt);
		XmlPullParser xp;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespace processing on, getName returns the local name, so a prefixed element
			// still matches the constants.
			factory.setNamespaceAware(true);
			xp = factory.newPullParser();
			xp.setInput(new StringReader(txt));
			// nextTag moves past leading whitespace to the first start tag, and require then
			// insists it is RStream. Either call failing lands in the catch below.
			xp.nextTag();
			xp.require(XmlPullParser.START_TAG, ns, "RStream");
		} catch (Throwable e) {		
			// Fourteen arguments in Entry order: origin "Internal", an empty return code, status
			// "Error", a text response carrying the stage number, and "Error" for the ten
			// transaction fields.
			return new Entry("Internal", "", "Error", "Internal Parse Error 101", "Error", "Error", "Error", "Error","Error", "Error", "Error", "Error","Error", "Error" );	
		}
		
		// Locals start null so that a field absent from the reply reaches Entry as null, which
		// callers can tell apart from the "Error" a failed helper returns.
		String ResponseOrigin=null;
		String DSIXReturnCode=null;
		String CmdStatus=null;
		String TextResponse=null;
		String TranCode=null;
		String AuthCode=null;
		String RefNum=null;
		String InvoiceNo=null;
		String Purchase=null;
		String Authorize=null;
		String AcqRefData=null;
		String ProcessData=null;
		String CardType=null;
		String RecordNo=null;
		
		Log.d("Here 8", " OMG ");
		try {
		// Walks the children of RStream until its end tag (or the document's end, once a missing
		// TranResponse has consumed that tag); each child start tag must be
		// CmdResponse, or require throws and the outer catch returns error 55.
		while (xp.next()!=XmlPullParser.END_TAG && xp.getEventType()!=XmlPullParser.END_DOCUMENT)
		{	
			Log.d("Here 110", xp.getText()+" - "  );
			if(xp.getEventType()== XmlPullParser.START_TAG)
			{
				xp.require(XmlPullParser.START_TAG, ns, "CmdResponse");
				
				
				
				// This loop ends on CmdResponse's end tag. Because each helper leaves the parser
				// on its own element's end tag, next() steps past that tag instead of mistaking it
				// for CmdResponse's end.
				while (xp.next()!=XmlPullParser.END_TAG)
				{
					if(xp.getEventType()== XmlPullParser.START_TAG)
					{
						String name = xp.getName();
						// Dispatch is by local name. CardType and RecordNo have no branch in this
						// section, so inside CmdResponse they fall to skip.
						if (name.equals(RESPONSE_ORGIN))
						{
							 ResponseOrigin= readOrgin(xp);
						}else if (name.equals(RETURN_CODE))
						{
							DSIXReturnCode= readCode(xp);
						}else if (name.equals(STATUS))
						{
							CmdStatus= readStatus(xp);
						}else if (name.equals(RESPONSE))
						{
							TextResponse= readResponse(xp);
						}
						else if (name.equals(TRAN_CODE))
						{
							TranCode= readTranCode(xp);
						}
						else if (name.equals(AUTH_CODE))
						{
							AuthCode= readAuthCode(xp);
						}
						else if (name.equals(REFERENCE_NUMBER))
						{
							RefNum= readRefNum(xp);
						}
						else if (name.equals(INVOICE_ID))
						{
							InvoiceNo= readInvoice(xp);
						}
						else if (name.equals(AMOUNT))
						{
							// readLink2 returns a two-slot array with Purchase first and Authorize
							// second, and either slot may hold "Error".
							String [] temp = readLink2(xp);
							Purchase= temp[0];
							Authorize= temp[1];
						}
						else if (name.equals(AQUISITION_REFERENCE_DATA))
						{
							AcqRefData= readRefData(xp);
						} 
						else if (name.equals(PROCESS_DATA))
						{
							ProcessData= readProcessData(xp);
						}
						else {
							skip(xp);
						}
					}
				}
				Log.d("Here 9", " OMG ");
				try {
					// After CmdResponse ends, nextTag must land on the TranResponse start tag. If
					// the reply has none, require throws into the catch below.
					xp.nextTag();
				xp.require(XmlPullParser.START_TAG, ns, "TranResponse");

				// Repeats the CmdResponse dispatch, so a value present in both sections ends up as
				// the one read here. For example, a TranCode in each section leaves the
				// TranResponse text.
				while (xp.next()!=XmlPullParser.END_TAG)
				{
					if(xp.getEventType()== XmlPullParser.START_TAG)
					{
						Log.d("here 111", " ");
						String name = xp.getName();
						if (name.equals(RESPONSE_ORGIN))
						{
							 ResponseOrigin= readOrgin(xp);
						}else if (name.equals(RETURN_CODE))
						{
							DSIXReturnCode= readCode(xp);
						}else if (name.equals(STATUS))
						{
							CmdStatus= readStatus(xp);
						}else if (name.equals(RESPONSE))
						{
							TextResponse= readResponse(xp);
						}
						else if (name.equals(TRAN_CODE))
						{
							TranCode= readTranCode(xp);
						}
						else if (name.equals(AUTH_CODE))
						{
							AuthCode= readAuthCode(xp);
						}
						else if (name.equals(REFERENCE_NUMBER))
						{
							RefNum= readRefNum(xp);
						}
						else if (name.equals(INVOICE_ID))
						{
							InvoiceNo= readInvoice(xp);
						}
						else if (name.equals(AMOUNT))
						{
							String [] temp = readLink2(xp);
							Purchase= temp[0];
							Authorize= temp[1];
						}
						else if (name.equals(AQUISITION_REFERENCE_DATA))
						{
							AcqRefData= readRefData(xp);
						} 
						else if (name.equals(PROCESS_DATA))
						{
							ProcessData= readProcessData(xp);
						}
						else if (name.equals(CARD_TYPE))
						{
							CardType= readCardTypeData(xp);
						}
						else if (name.equals(RECORD_NUMBER))
						{
							RecordNo= readRecordData(xp);
						}
						else {
							skip(xp);
						}
					}
				}
				} catch (Throwable e)  {	
					Log.e("error" , e.getMessage()); 
					 TranCode=("Error");
					 AuthCode=("Error");
				  	 RefNum= ("Error");
				  	 InvoiceNo=("Error");
				  	 Purchase=("Error");
				  	 Authorize=("Error");
				  	 AcqRefData=("Error");
				  	 ProcessData=("Error");
				  	 CardType=("Error");
				  	 RecordNo=("Error");
			}
			}
			
			}

		} catch (Throwable e) {
			
			Log.d("Here 11", " OMG ");
			// Same shape as the setup-failure Entry, with 55 marking a failure while walking the
			// reply body.
			return new Entry("Internal", "", "Error", "Internal Parse Error 55", "Error", "Error", "Error", "Error","Error", "Error", "Error", "Error","Error", "Error" );
		}
		Log.d("Here 10", " OMG ");
		return new Entry( ResponseOrigin,  DSIXReturnCode,  CmdStatus,  TextResponse,
				 TranCode,  AuthCode,  RefNum,  InvoiceNo,
				 Purchase,  Authorize,  AcqRefData,  ProcessData,
				 CardType,  RecordNo);
	}
	
	/**
	 * Immutable result of readEntry: one public final String per reply field, named after the
	 * matching element constant, with Purchase and Authorize stored as PURCHASE_TOTAL and
	 * ATHORIZE_TOTAL.
	 */
	public static class Entry 
	{
		public final String RESPONSE_ORGIN;
		public final String RETURN_CODE;
		public final String STATUS;
		public final String RESPONSE;
		public final String TRAN_CODE;
		public final String AUTH_CODE;
		public final String REFERENCE_NUMBER;
		public final String INVOICE_ID;
		public final String PURCHASE_TOTAL;
		public final String ATHORIZE_TOTAL;
		public final String AQUISITION_REFERENCE_DATA;
		public final String PROCESS_DATA;
		public final String CARD_TYPE;
		public final String RECORD_NUMBER;
		
		
		/**
		 * The constructor is private, so instances come from readEntry. Its fourteen parameters
		 * are positional and all Strings, so swapping two at a call site still compiles.
		 */
		private Entry (	 String ResponseOrigin,   String DSIXReturnCode,   String CmdStatus,   String TextResponse,
				   String TranCode,   String AuthCode,   String RefNum,   String InvoiceNo,
				   String Purchase,   String Authorize,   String AcqRefData,   String ProcessData,
				   String CardType,   String RecordNo)
		{
			this.RESPONSE_ORGIN=ResponseOrigin;
			this.RETURN_CODE=DSIXReturnCode;
			this.STATUS=CmdStatus;
			this.RESPONSE=TextResponse;
			this.TRAN_CODE=TranCode;
			this.AUTH_CODE=AuthCode;
			this.REFERENCE_NUMBER=RefNum;
			this.INVOICE_ID=InvoiceNo;
			this.PURCHASE_TOTAL=Purchase;
			this.ATHORIZE_TOTAL=Authorize;
			this.AQUISITION_REFERENCE_DATA=AcqRefData;
			this.PROCESS_DATA=ProcessData;
			this.CARD_TYPE=CardType;
			this.RECORD_NUMBER=RecordNo;
		}
		
	}
	/**
	 * Each read helper follows one pattern: require the start tag, read its text, require the end
	 * tag, and return "Error" if a step throws before the text is read. On success the parser sits
	 * on the element's end tag.
	 */
	private static String readOrgin (XmlPullParser xp) {
		String title = "Error";
		try {
			xp.require(XmlPullParser.START_TAG, ns, RESPONSE_ORGIN);
			title = readText(xp);
			xp.require(XmlPullParser.END_TAG, ns, RESPONSE_ORGIN);
		} catch (Throwable e) {
		}
		return title;
	}
	private static String readCode (XmlPullParser xp) {
		String title = "Error";
		try {
			xp.require(XmlPullParser.START_TAG, ns, RETURN_CODE);
			title = readText(xp);
			xp.require(XmlPullParser.END_TAG, ns, RETURN_CODE);
		} catch (Throwable e) {
		}
		return title;
	}
	private static String readStatus (XmlPullParser xp) {
		String title = "Error";
		try {
			xp.require(XmlPullParser.START_TAG, ns, STATUS);
			title = readText(xp);
			xp.require(XmlPullParser.END_TAG, ns, STATUS);
		} catch (Throwable e) {
		}
		return title;
	}
	private static String readResponse (XmlPullParser xp) {
		String title = "Error";
		try {
			xp.require(XmlPullParser.START_TAG, ns, RESPONSE);
			title = readText(xp);
			xp.require(XmlPullParser.END_TAG, ns, RESPONSE);
		} catch (Throwable e) {
		}
		return title;
	}
	private static String readTranCode (XmlPullParser xp) {
		String title = "Error";
		try {
			xp.require(XmlPullParser.START_TAG, ns, TRAN_CODE);
			title = readText(xp);
			xp.require(XmlPullParser.END_TAG, ns, TRAN_CODE);
		} catch (Throwable e) {
		}
		return title;
	}
	private static String readAuthCode (XmlPullParser xp) {
		String title = "Error";
		try {
			xp.require(XmlPullParser.START_TAG, ns, AUTH_CODE);
			title = readText(xp);
			xp.require(XmlPullParser.END_TAG, ns, AUTH_CODE);
		} catch (Throwable e) {
		}
		return title;
	}
	private static String readRefNum (XmlPullParser xp) {
		String title = "Error";
		try {
			xp.require(XmlPullParser.START_TAG, ns, REFERENCE_NUMBER);
			title = readText(xp);
			xp.require(XmlPullParser.END_TAG, ns, REFERENCE_NUMBER);
		} catch (Throwable e) {
		}
		return title;
	}
	private static String readInvoice (XmlPullParser xp) {
		String title = "Error";
		try {
			xp.require(XmlPullParser.START_TAG, ns, INVOICE_ID);
			title = readText(xp);
			xp.require(XmlPullParser.END_TAG, ns, INVOICE_ID);
		} catch (Throwable e) {
		}
		return title;
	}
	
 
	
	private static String readRefData (XmlPullParser xp) {
		String title = "Error";
		try {
			xp.require(XmlPullParser.START_TAG, ns, AQUISITION_REFERENCE_DATA);
			title = readText(xp);
			xp.require(XmlPullParser.END_TAG, ns, AQUISITION_REFERENCE_DATA);
		} catch (Throwable e) {
		}
		return title;
	}
	private static String readProcessData (XmlPullParser xp) {
		String title = "Error";
		try {
			xp.require(XmlPullParser.START_TAG, ns, PROCESS_DATA);
			title = readText(xp);
			xp.require(XmlPullParser.END_TAG, ns, PROCESS_DATA);
		} catch (Throwable e) {
		}
		return title;
	}
	private static String readCardTypeData (XmlPullParser xp) {
		String title = "Error";
		try {
			xp.require(XmlPullParser.START_TAG, ns, CARD_TYPE);
			title = readText(xp);
			xp.require(XmlPullParser.END_TAG, ns, CARD_TYPE);
		} catch (Throwable e) {
		}
		// Normalises two card type spellings: "M/C" becomes "MC" and "DCVR" becomes "DISC". Other
		// values, including "Error", pass through unchanged.
		if ("M/C".equals(title))title="MC";
		else if ("DCVR".equals(title))title="DISC";
		return title;
	}
	private static String readRecordData (XmlPullParser xp) {
		String title = "Error";
		try {
			xp.require(XmlPullParser.START_TAG, ns, RECORD_NUMBER);
			title = readText(xp);
			xp.require(XmlPullParser.END_TAG, ns, RECORD_NUMBER);
		} catch (Throwable e) {
		}
		return title;
	}
	
	
	/**
	 * Expects the parser on the Amount start tag with Purchase and then Authorize inside. Trace:
	 * nextTag reaches Purchase, readText leaves the parser on its end tag, nextTag reaches
	 * Authorize, readText leaves it on its end tag, and the final nextTag lands on Amount's end
	 * tag. If Authorize is absent, the require throws, slot 1 stays "Error" and the parser remains
	 * on Amount's end tag.
	 */
	private static String[] readLink2(XmlPullParser xp) {
		String[] link = new String[2];
		link[0]="Error";
		link[1]="Error";
		try {
			xp.nextTag();
			xp.require(XmlPullParser.START_TAG, ns, PURCHASE_TOTAL);
			link[0]=readText(xp);
			
			xp.require(XmlPullParser.END_TAG, ns, PURCHASE_TOTAL);
			xp.nextTag();
			xp.require(XmlPullParser.START_TAG, ns, AUTHORIZE_TOTAL);
			link[1]=readText(xp);
			xp.require(XmlPullParser.END_TAG, ns, AUTHORIZE_TOTAL);
			xp.nextTag();
		} catch (Throwable e) {
		}
		return link;
	}
	/**
	 * Returns the element's text when the next event is TEXT, and nextTag then moves to the end
	 * tag. An empty element such as <AuthCode></AuthCode> gives END_TAG at once, so the result
	 * stays "Error" and the parser already sits on the end tag the caller requires.
	 */
	private static String readText(XmlPullParser xp) {

		String result = "Error";
		try {
			if ((xp.next())==XmlPullParser.TEXT) {
				result = xp.getText();
				xp.nextTag();
			}
		} catch (Throwable e) {
		}
		return result;
	}
	// Skips the current element together with all of its children.
	private static void skip(XmlPullParser xp) throws XmlPullParserException, IOException {
		// Precondition: the parser must be on a start tag. readEntry calls skip only from its
		// START_TAG branches.
		if (xp.getEventType() != XmlPullParser.START_TAG) {
	        throw new IllegalStateException();
	    }
	    // depth counts open elements from the current start tag. For <a><b/></a> it goes 1, 2, 1,
	    // 0 and stops with the parser on </a>, which the caller's next() then steps past.
	    int depth = 1;
	    while (depth != 0) {
	        switch (xp.next()) {
	        case XmlPullParser.END_TAG:
	            depth--;
	            break;
	        case XmlPullParser.START_TAG:
	            depth++;
	            break;
	        }
	    }     
	}

	// Escapes text placed into the request XML.
	private static String escapeXml(String value) {
		// A null value becomes the literal text "null". Ampersand is replaced first so the
		// entities added by the later replacements are not escaped again; for example "A&B<"
		// becomes "A&amp;B&lt;".
		if (value == null) return "null";
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
/**
 * Builds a credit Sale request for swiped card data, with the encrypted block and key in the
 * Account element. The amount is formatted with two decimals, so 12.5 becomes "12.50", and invoice
 * and ref_num are written as decimal integers.
 */
public static String mercurySwipeXMLBuilder( int merchant_id, boolean part_auth, int invoice, int ref_num, String track2, String ksn, double amount, String terminal) {
		
		
		String xml =  "<?xml version=\"1.0\"?>" +
				      "<TStream>" +
				      "<Transaction>" +
				      "<MerchantID>"+String.valueOf(395347308)+"=E2ETKN</MerchantID>" ;
			
		
		         xml=xml+  "<TranType>Credit</TranType>" +
		      "<TranCode>Sale</TranCode>" +
		      "<OperatorID>test</OperatorID>"+
		      "<InvoiceNo>"+String.valueOf(invoice)+"</InvoiceNo>"+
		      "<RefNo>"+String.valueOf(ref_num)+"</RefNo>"+
		      "<Memo>OrderCounter v.0bvu5ly.y0ur.n07.4.60lf3r</Memo>"+
		      "<Frequency>OneTime</Frequency>"+
		      "<RecordNo>RecordNumberRequested</RecordNo>" ;
		      
	xml=xml+"<PartialAuth>Allow</PartialAuth>";
		

		// Only track2, ksn and terminal pass through escapeXml. The other interpolated values are
		// numbers, whose text cannot contain markup.
		xml+=      
		      "<Amount>"+
		      "<Purchase>"+String.format("%.2f",amount)+"</Purchase>" +
		      "</Amount>" +
		      "<Account>"+
		      "<EncryptedFormat>MagneSafe</EncryptedFormat>" +
		      "<AccountSource>Swiped</AccountSource>"+
		      "<EncryptedBlock>"+escapeXml(track2)+"</EncryptedBlock>"+
		      "<EncryptedKey>"+escapeXml(ksn)+"</EncryptedKey>" +
		      "</Account>" +
		      "<TerminalName>"+escapeXml(terminal)+"</TerminalName>" +
		      "</Transaction>" +
		      "</TStream>"; 
		      

		return xml;
	}
/**
 * Builds the same Sale request as the swipe builder, except that the Account element carries the
 * keyed card number and expiry date instead of the encrypted block and key.
 */
public static String mercuryManualXMLBuilder( int merchant_id, boolean part_auth, int invoice, int ref_num, String cardNum, String expDate, double amount, String terminal) {
	
	
	String xml =  "<?xml version=\"1.0\"?>" +
			      "<TStream>" +
			      "<Transaction>" +
			      "<MerchantID>"+String.valueOf(395347308)+"=E2ETKN</MerchantID>" ;
		
	
	         xml=xml+  "<TranType>Credit</TranType>" +
	      "<TranCode>Sale</TranCode>" +
	      "<OperatorID>test</OperatorID>"+
	      "<InvoiceNo>"+String.valueOf(invoice)+"</InvoiceNo>"+
	      "<RefNo>"+String.valueOf(ref_num)+"</RefNo>"+
	      "<Memo>OrderCounter v.0bvu5ly.y0ur.n07.4.60lf3r</Memo>"+
	      "<Frequency>OneTime</Frequency>"+
	      "<RecordNo>RecordNumberRequested</RecordNo>" ;
	      
xml=xml+"<PartialAuth>Allow</PartialAuth>";
	

	xml+=      
	      "<Amount>"+
	      "<Purchase>"+String.format("%.2f",amount)+"</Purchase>" +
	      "</Amount>" +
	      "<Account>"+
	      "<AcctNo>"+escapeXml(cardNum)+"</AcctNo>"+
	      "<ExpDate>"+escapeXml(expDate)+"</ExpDate>" +
	      "</Account>" +
	      "<TerminalName>"+escapeXml(terminal)+"</TerminalName>" +
	      "</Transaction>" +
	      "</TStream>"; 
	      

	return xml;
}
	
}
