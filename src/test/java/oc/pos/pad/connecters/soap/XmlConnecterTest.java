package oc.pos.pad.connecters.soap;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.gateway.MercuryGateway;

/** xmlConnecter's SOAP call to the card gateway's URL, answered by the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XmlConnecterTest {
    private static final String URL = "https://w1.mercurydev.net/ws/ws.asmx";
    /** An expiry date (MMYY) two years ahead. */
    private static final String EXP = String.format("%1$tm%1$ty", LocalDate.now().plusYears(2));
    private static MercuryGateway gateway;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = MercuryGateway.start();
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        gateway.stop();
    }

    @Test
    public void keyedSaleComesBackAsTheApprovedResult() {
        String xml = mercuryXmlHandler.mercuryManualXMLBuilder(0, true, 7, 1, "4111111111111111", EXP, 12.5, "a<b&c");

        mercuryXmlHandler.Entry e = mercuryXmlHandler.readEntry(xmlConnecter.XmlConnecter(URL, xml));

        assertEquals(e.RESPONSE, "Approved", e.STATUS);
        assertEquals("12.50", e.ATHORIZE_TOTAL);
        assertEquals("7", e.INVOICE_ID);
        assertEquals("VISA", e.CARD_TYPE);
    }

    @Test
    public void replyWithoutTranResponseReadsAsErrorWithItsText() {
        String xml = mercuryXmlHandler.mercuryManualXMLBuilder(0, true, 1, 1, "4111111111111112", EXP, 5, "t");

        mercuryXmlHandler.Entry e = mercuryXmlHandler.readEntry(xmlConnecter.XmlConnecter(URL, xml));

        assertEquals("Error", e.STATUS);
        assertEquals("Invalid Field - Account Number", e.RESPONSE);
    }

    @Test
    public void faultReplyGivesFFFFF() {
        assertEquals("FFFFF", xmlConnecter.XmlConnecter(URL, "<TStream><Transaction>"));
    }
}
