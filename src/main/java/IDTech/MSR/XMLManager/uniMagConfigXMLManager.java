package IDTech.MSR.XMLManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.util.AbstractQueue;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads reader profiles from the config XML:
 * <pre>
 * &lt;IDTECHPRODUCTS&gt;
 *   &lt;manufacturer in lower case&gt;             (or "templates")
 *     &lt;model&gt;                                 (Build.MODEL, compared ignoring case)
 *       &lt;InputFreq&gt;48000&lt;/InputFreq&gt; ...       (one element per setting)
 * </pre>
 * The settings carry the names that ConfigParameter.toXMLString writes, plus powerupLastBeforeCMD.
 */
public class uniMagConfigXMLManager {
	private String pathFileName = null;

	public void setPathFileName(String strPathFileName) {
		pathFileName = strPathFileName;
	}

	/**
	 * Adds to the queue every profile under the manufacturer's element whose model matches, or all
	 * of them when model is null. Returns false when the file can't be read or nothing matched.
	 */
	public boolean ReadXMLCfgByModel(String manufacturer, String model, AbstractQueue<StructConfigParameters> profiles) {
		boolean found = false;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(pathFileName));
			for (Node m = doc.getDocumentElement().getFirstChild(); m != null; m = m.getNextSibling()) {
				if (!(m instanceof Element) || !m.getNodeName().equalsIgnoreCase(manufacturer))
					continue;
				for (Node p = m.getFirstChild(); p != null; p = p.getNextSibling()) {
					if (p instanceof Element && (model == null || p.getNodeName().equalsIgnoreCase(model))) {
						profiles.add(readProfile((Element) p));
						found = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return found;
	}

	private StructConfigParameters readProfile(Element e) {
		StructConfigParameters s = new StructConfigParameters();
		s.modelNumber = e.getNodeName();
		s.directionOutputWave = (short) number(e, "directionOutputWave", s.directionOutputWave);
		s.frequenceInput = (int) number(e, "InputFreq", s.frequenceInput);
		s.frequenceOutput = (int) number(e, "OutputFreq", s.frequenceOutput);
		s.waveDirection = (int) number(e, "WaveDirct", s.waveDirection);
		s.recordBufferSize = (int) number(e, "RecBuffSize", s.recordBufferSize);
		s.recordReadBufferSize = (int) number(e, "ReadRecBuffSize", s.recordReadBufferSize);
		s.powerupLastBeforeCMD = (int) number(e, "powerupLastBeforeCMD", s.powerupLastBeforeCMD);
		s._Low = (short) number(e, "_Low", s._Low);
		s._High = (short) number(e, "_High", s._High);
		s.__Low = (short) number(e, "__Low", s.__Low);
		s.__High = (short) number(e, "__High", s.__High);
		s.highThreshold = (short) number(e, "highThreshold", s.highThreshold);
		s.lowThreshold = (short) number(e, "lowThreshold", s.lowThreshold);
		s.device_Apm_Base = number(e, "device_Apm_Base", s.device_Apm_Base);
		s.min = (short) number(e, "min", s.min);
		s.max = (short) number(e, "max", s.max);
		s.baudRate = (int) number(e, "baudRate", s.baudRate);
		s.preAmbleFactor = (short) number(e, "preAmbleFactor", s.preAmbleFactor);
		s.shuttleChannel = (byte) number(e, "shuttle_channel", s.shuttleChannel);
		s.useVoiceRecognition = (short) number(e, "useVoiceRecognition", s.useVoiceRecognition);
		s.forceHeadsetPlug = (short) number(e, "force_headset_plug", s.forceHeadsetPlug);
		s.volumeLevelAdjust = (short) number(e, "volumeLevelAdjust", s.volumeLevelAdjust);
		return s;
	}

	/** The number in the profile's child element of that name; the default when it is absent. */
	private static double number(Element profile, String name, double dflt) {
		for (Node n = profile.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name))
				return Double.parseDouble(n.getTextContent().trim());
		}
		return dflt;
	}
}
