/*
 * Describes a credit transaction request as a ksoap KvmSerializable object. getPropertyInfo gives
 * each index its element name, getProperty returns the field at that index, and setProperty writes
 * it back. Most values are strings, and some start at fixed defaults. Indices 9 and 10 instead
 * return PropertyInfo wrappers, built once in the constructor around a SoapAmount and a
 * SoapAccount, so the amount and card data are set at construction.
 */
package oc.pos.pad.connecters.soap;

import java.util.Hashtable;
import java.util.Vector;

import oc.pos.pad.addons.ksoap.serialization.KvmSerializable;
import oc.pos.pad.addons.ksoap.serialization.PropertyInfo;

public class SoapTransaction extends Vector<String> implements KvmSerializable {
	private static final long serialVersionUID = -1166006770093411055L;
	private String tran_type="Credit";
	private String tran_code="PreAuth";
	private String memo="Your a towel!";
	private String frequency="OneTime";
	private String partial_auth = "Allow";
	private String merch_id;
	private String invoice_id;
	private String ref_no;
	private String record_no;
	private String terminal;
	private PropertyInfo sam;
	private PropertyInfo sacc;
	/**
	 * amount arrives as text. String.valueOf returns that same text, or "null" for a null
	 * argument.
	 */
	public SoapTransaction(String merch, String invoice, String ref, String record, String term, String eb, String ek,String amount)
	{
		this.merch_id=merch;
		this.invoice_id=invoice;
		this.ref_no=ref;
		this.record_no=record;
		this.terminal=term;
		SoapAmount sa_amount = new SoapAmount();
		sa_amount.add(String.valueOf(amount));
		// The wrapper carries a name, the value and the value's runtime class, so getProperty(9)
		// hands the serializer a named, typed nested object rather than plain text.
		sam = new PropertyInfo();
		sam.setName("Amount");
		sam.setValue(sa_amount);
		sam.setType(sa_amount.getClass());
		
		// eb and ek become the account's encrypted block and key, while its format and source keep
		// their defaults.
		SoapAccount sa_account = new SoapAccount(eb, ek);
		sa_account.add(String.valueOf(amount));
		sacc = new PropertyInfo();
		sacc.setName("Account");
		sacc.setValue(sa_account);
		sacc.setType(sa_account.getClass());

	}
	@Override
	public Object getProperty(int index) {
		switch(index)
		{
		case  0:
		{
			return this.merch_id;
		}
		case  1: 
		{
			return this.tran_type;
		}
		case  2:
		{
			return this.tran_code;
		}
		case  3:
		{
			return this.invoice_id;
		}
		case  4:
		{
			return this.ref_no;
		}
		case  5:
		{
			return this.memo;
		}
		case  6:
		{
			return this.frequency;
		}
		case  7: 
		{
			return this.record_no;
		}
		case  8:
		{
			return this.partial_auth;
		}
		case  9: 
		{
			// Returns the PropertyInfo wrapper, not the amount object itself. Index 10 does the
			// same for the account.
			return this.sam;	
		}
		case  10: 
		{
			return this.sacc;	
		}
		case  11:
		{
			return this.terminal;
		}
		default:
			// Unknown indices yield the string "error" instead of throwing.
			return "error";
		}
	}
	@Override
	public int getPropertyCount() {
		return 11;
	}
	@Override
	public void getPropertyInfo(int index,Hashtable arg1, PropertyInfo arg2) {
		switch (index)
		{
		case  0:
		{
			arg2.name = "MerchantID";
			arg2.type = PropertyInfo.STRING_CLASS ;
			break;
		}
		case  1: 
		{
			arg2.name = "TranType";
			arg2.type = PropertyInfo.STRING_CLASS ;
			break;
		}
		case  2:
		{
			// Index 2 returns tran_code and is named TranCode, so that value goes out under
			// this element name.
			arg2.name = "TranCode";
			arg2.type = PropertyInfo.STRING_CLASS ;
			break;
		}
		case  3:
		{
			arg2.name = "InvoiceNo";
			arg2.type = PropertyInfo.STRING_CLASS ;
			break;
		}
		case  4:
		{
			arg2.name ="RefNo";
			arg2.type = PropertyInfo.STRING_CLASS ;
			break;
		}
		case  5:
		{
			arg2.name = "Memo";
			arg2.type = PropertyInfo.STRING_CLASS ;
			break;
		}
		case  6:
		{
			arg2.name = "Frequency";
			arg2.type = PropertyInfo.STRING_CLASS ;
			break;
		}
		case  7: 
		{
			arg2.name = "RecordNo";
			arg2.type = PropertyInfo.STRING_CLASS ;
			break;
		}
		case  8:
		{
			arg2.name = "PartialAuth";
			arg2.type = PropertyInfo.STRING_CLASS ;
			break;
		}
		case  9: 
		{
			arg2.name = "Amount";
			arg2.type = PropertyInfo.STRING_CLASS ;
			break;
		}
		case  10: 
		{
			arg2.name = "Account";
			arg2.type = PropertyInfo.STRING_CLASS ;
			break;
		}
		case  11: 
		{
			arg2.name = "TerminalName";
			arg2.type = PropertyInfo.STRING_CLASS ;
			break;
		}
		}
		
	}
	@Override
	public void setProperty(int index, Object value) {
		// Indices 9 and 10 cannot be replaced here: 9 is accepted and ignored, and 10 matches no
		// case, so like any other unknown index it is silently dropped. The other cases call
		// value.toString(), so a null value throws.
		switch (index)
		{
		case  0:
		{
			this.merch_id = value.toString();
			break;
		}
		case  1: 
		{
			this.tran_type = value.toString();
			break;
		}
		case  2:
		{
			this.tran_code = value.toString();
			break;
		}
		case  3:
		{
			this.invoice_id = value.toString();
			break;
		}
		case  4:
		{
			this.ref_no = value.toString();
			break;
		}
		case  5:
		{
			this.memo = value.toString();
			break;
		}
		case  6:
		{
			this.frequency = value.toString();
			break;
		}
		case  7: 
		{
			this.record_no = value.toString();
			break;
		}
		case  8:
		{
			this.partial_auth = value.toString();
			break;
		}
		case  9: 
		{
			break;
		}
		case  11:
		{
			this.terminal = value.toString();
			break;
		}
		}
	}
}
