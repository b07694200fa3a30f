/*
 * Converts between a collector configuration bean and its "collector" DOM element in both
 * directions, and checks a bean before it is used as new. parse works down the element: it reads
 * id, name and weight directly, hands the startup, dtp and df children to their own helpers, then
 * gathers the direct logdef and tag children into the bean's lists. generate mirrors this and
 * builds name, weight, startup, dtp, df, then one element per logdef and per tag, in that order.
 * Both directions share one static date formatter for schedule times, so every use of it is
 * wrapped in a synchronized block on that formatter. validateNew checks bean rules that parse
 * enforces only partly or not at all, and fills in a missing id.
 */
package com.zalrevan.engine.config;

import com.zalrevan.engine.ws.common.CollectorConfig;
import com.zalrevan.engine.ws.common.DfConfig;
import com.zalrevan.engine.ws.common.DtpConfig;
import com.zalrevan.engine.ws.common.Parameter;
import com.zalrevan.engine.ws.common.StartupConfig;
import com.zalrevan.engine.ws.common.StartupConfigSchedule;
import com.zalrevan.engine.ws.common.StartupConfigScheduleRepeat;
import com.zalrevan.engine.ws.common.StartupConfigStartupMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads up and generates XML DOM representations of the {@link CollectorConfig} configuration bean.
 * It follows the engine.xml 1.0 schema syntax and semantics.
 *
 */
public final class CollectorConfig10 {
    /**
     * Pattern used both to read and to write schedule start and end times, so written times parse
     * back at the same whole-second precision.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    
    // The SimpleDateFormat is not thread safe use it as static, synchronizing it first.
    private static final SimpleDateFormat SDF = new SimpleDateFormat(DATE_FORMAT, StaticCfg.US);
    
    /**
     * Parses a CollectorConfig("collector") XML DOM element to a {@link CollectorConfig} bean.
     * @param collCfgElement the collector configuration XML element.
     * @return the configuration bean.
     * @throws ConfigException if the configuration element is not valid.
     */
    public static CollectorConfig parse(Element collCfgElement) 
    throws ConfigException {

    	// Fields are filled one at a time; a ConfigException at any step means this partly built
    	// bean is never returned.
    	CollectorConfig collCfg = new CollectorConfig();

    	//// Parse collector ID
    	String idText = Tools.getAttribute(collCfgElement, "id", null);
    	
    	// The assignment inside the condition keeps the trimmed id, so " abc " is stored as "abc".
    	// A missing or blank id gets a fresh random UUID, so parsing the same id-less element
    	// twice gives two different ids.
    	if (idText == null || "".equals(idText = idText.trim())) {
    		collCfg.setId(UUID.randomUUID().toString());
    	} else {
    		collCfg.setId(idText);
    	}

    	//// Parse collector name
        String nameText = Tools.getElementText(collCfgElement, "name");
    	
    	// A blank name is rejected rather than defaulted, unlike the id; the stored name is
    	// trimmed.
    	if (nameText == null || nameText.trim().equals("")) {
    		throw new ConfigException("Collector name must be set!");
    	}
    	
    	collCfg.setName(nameText.trim());

        //// Parse collector weight
        String weightText = Tools.getElementText(collCfgElement, "weight");
        
        // Weight is optional: when it is absent or blank, setWeight is never called and the bean
        // keeps the weight it was built with.
        if (weightText != null && ! "".equals(weightText = weightText.trim())) {
            try {
                int weight = Integer.parseInt(weightText);
                // The range check sits inside the try, but its ConfigException is not a
                // NumberFormatException, so it passes the catch untouched. "11" parses to 11 and
                // fails the range, while "abc" fails parsing and gets the "must be a number"
                // message.
                if (weight < 1 || weight > 10)
                    throw new ConfigException("Collector weight must be between 1 and 10!");
                collCfg.setWeight(weight);
            } catch (NumberFormatException e) {
                throw new ConfigException("Collector weight must be a number!");
            }
        }
    	
    	//// Parse collector startup configuration
        
    	Element startupElement = Tools.getElement(collCfgElement, "startup");
    	// Each of the startup, dtp and df helpers works only on the element it is given here.
    	collCfg.setStartupConfig(parseStartupConfig(startupElement));

    	//// Parse data transfer provider (DTP) properties.
    	
    	Element dtpElement = Tools.getElement(collCfgElement, "dtp");
    	collCfg.setDtpConfig(parseDtpConfig(dtpElement));
    	
    	//// Parse data format provider (DF) properties.
    	
    	Element dfElement = Tools.getElement(collCfgElement, "df");
    	collCfg.setDfConfig(parseDfConfig(dfElement));
    	
    	//// Parse LogDefinition names.
    	
    	parseLogdefinitions(collCfgElement, collCfg);

        //// Parse Tags
        
        parseTags(collCfgElement, collCfg);
    	
    	return collCfg;
    }

    /**
     * Builds the startup settings from the mode attribute and leaves the mode null when the
     * attribute is missing or blank; validateNew is where a null mode is later rejected.
     */
    private static StartupConfig parseStartupConfig(Element startupElement)
    throws ConfigException {
    	String modeAttr = Tools.getAttribute(startupElement, "mode", null);

    	StartupConfigStartupMode mode = null;
		if (modeAttr != null && ! "".equals(modeAttr.trim())) {
	    	try {
	    		// The untrimmed attribute goes to valueOf, so it must match a constant name
	    		// exactly, case included; the trim above only decides whether the attribute counts
	    		// as present.
	    		mode = StartupConfigStartupMode.valueOf(modeAttr);
	    	} catch (IllegalArgumentException e) {
	    		throw new ConfigException("Illegal startup mode: " + modeAttr);
	    	}
    	}
		
    	StartupConfig sCfg = new StartupConfig(mode);

		// In scheduled mode a missing schedule element yields an empty schedule.
    	if (mode == StartupConfigStartupMode.scheduled) {
    		Element scheduleElement = Tools.getElement(startupElement, "schedule", false);
    		if (scheduleElement == null) {
    			sCfg.setSchedule(new StartupConfigSchedule());
    		} else {
    			StartupConfigSchedule schedule = parseSchedule(scheduleElement);
    			sCfg.setSchedule(schedule);
    		}
    	}
		
		return sCfg;
	}

	/**
	 * Reads the schedule children one by one. The starttime is mandatory and must parse with the
	 * shared formatter. Endtime, repeat and crontab are applied only when present with non-blank
	 * text, and interruptible only when present.
	 */
	private static StartupConfigSchedule parseSchedule(Element scheduleElement)
	throws ConfigException {
		StartupConfigSchedule schedule = new StartupConfigSchedule();
		
		Element stElement = Tools.getElement(scheduleElement, "starttime", true);
		String starttimeText = stElement.getTextContent();
		// The trimmed text is what gets parsed. Blank text is an error here, unlike endtime below,
		// where blank text just leaves the end time unset.
		if (starttimeText == null || "".equals(starttimeText = starttimeText.trim())) {
			throw new ConfigException("Schedule starttime must be set!");
		} else {
			try {
				Date starttime;
				// Parsing holds the formatter's lock because the formatter keeps mutable state
				// that concurrent parse and generate calls would otherwise share.
				synchronized (SDF) {
					// SimpleDateFormat.parse ignores trailing text after a matching prefix.
					starttime = SDF.parse(starttimeText);
				}
				schedule.setStarttime(starttime);
			} catch (ParseException e) {
				throw new ConfigException("Schedule starttime, incorrect date fomat: " + starttimeText);
			}
		}
		
		Element etElement = Tools.getElement(scheduleElement, "endtime", false);
		if (etElement != null) {
			String endtimeText = etElement.getTextContent();
			if (endtimeText != null && ! "".equals(endtimeText = endtimeText.trim())) {
				try {
					Date endtime;
					synchronized (SDF) {
						endtime = SDF.parse(endtimeText);
					}
					schedule.setEndtime(endtime);
				} catch (ParseException e) {
					throw new ConfigException("Schedule endtime, incorrect date fomat: " + endtimeText);
				}
			}
		}
		
		Element repeatElement = Tools.getElement(scheduleElement, "repeat", false);
		if (repeatElement != null) {
			String repeatText = repeatElement.getTextContent();
			if (repeatText != null && ! "".equals(repeatText = repeatText.trim())) {
		    	try {
					// As with the startup mode, the trimmed text must equal a constant name
					// exactly; the match is case-sensitive.
					StartupConfigScheduleRepeat repeat = StartupConfigScheduleRepeat.valueOf(repeatText);
			    	schedule.setRepeat(repeat);
		    	} catch (IllegalArgumentException e) {
		    		throw new ConfigException("Illegal repeat mode: " + repeatText);
		    	}
			}
		}
		
		Element crontabElement = Tools.getElement(scheduleElement, "crontab", false);
		if (crontabElement != null) {
			String crontabText = crontabElement.getTextContent();
			if (crontabText != null && ! "".equals(crontabText = crontabText.trim())) {
				// The crontab text is stored trimmed, with no syntax check; validateNew only
				// requires it to be non-null when repeat is crontab.
				schedule.setCrontab(crontabText);
			}
		}
		
		Element interruptibleElement = Tools.getElement(scheduleElement, "interruptible", false);
		if (interruptibleElement != null) {
			String interruptibleText = interruptibleElement.getTextContent();
			// Boolean.parseBoolean is true only for "true" in any case; any other text, including
			// whitespace around it, gives false.
			boolean interruptible = Boolean.parseBoolean(interruptibleText);
			schedule.setInterruptable(interruptible);
		}
		
		return schedule;
	}

    /**
     * The dtp type is taken as found, possibly null, and is checked only by validateNew;
     * parameters are added to the list that the new bean returns from getParameter.
     */
    private static DtpConfig parseDtpConfig(Element dtpElement) 
    throws ConfigException {
    	String typeText = Tools.getElementText(dtpElement, "type");
    	DtpConfig dtpc = new DtpConfig(typeText);
    	parseParameters(dtpElement, dtpc.getParameter());
    	return dtpc;
    }

    /**
     * Same steps as the dtp helper, applied to the df element.
     */
    private static DfConfig parseDfConfig(Element dfElement)
    throws ConfigException {
    	String typeText = Tools.getElementText(dfElement, "type");
    	DfConfig dfc = new DfConfig(typeText);
    	parseParameters(dfElement, dfc.getParameter());
    	return dfc;
    }

	/**
	 * Adds one Parameter per direct "parameter" child, in document order; other children such as
	 * type are skipped, and duplicate keys are all kept. Matching uses getLocalName, which DOM
	 * sets only on nodes built namespace-aware, so the element must come from such a parse for any
	 * child to match.
	 */
	private static void parseParameters(Element element, List<Parameter> params)
	throws ConfigException {
		
		NodeList childrens = element.getChildNodes();
		
		for (int i = 0; i < childrens.getLength(); i++) {
			Node child = childrens.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			
			if ("parameter".equals(child.getLocalName())) {
				Element parameter = (Element) child;
				String key = Tools.getAttribute(parameter, "key");
				String value = Tools.getAttribute(parameter, "value");
				
				params.add(new Parameter(key, value));
			}
		}
	}
	
	/**
	 * Collects the trimmed text of each direct logdef child in document order, skipping blank ones
	 * and keeping duplicates. Only child nodes are scanned, so logdef elements nested deeper are
	 * not seen; the same local-name rule as for parameters applies.
	 */
	private static void parseLogdefinitions(Element ccElement, CollectorConfig collCfg) {
		NodeList childrens = ccElement.getChildNodes();
		
		for (int i = 0; i < childrens.getLength(); i++) {
			Node child = childrens.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			
			if ("logdef".equals(child.getLocalName())) {
				Element ltElement = (Element) child;
				String ltText = ltElement.getTextContent();
				if (ltText != null && ! "".equals(ltText = ltText.trim())) {
					collCfg.getLogdef().add(ltText);
				}
			}
		}
	}

    /**
     * Same scan as for log definitions, applied to tag children and the bean's tag list.
     */
    private static void parseTags(Element ccElement, CollectorConfig collCfg) {
        NodeList childrens = ccElement.getChildNodes();
        
        for (int i = 0; i < childrens.getLength(); i++) {
            Node child = childrens.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            
            if ("tag".equals(child.getLocalName())) {
                Element tagElement = (Element) child;
                String tagText = tagElement.getTextContent();
                if (tagText != null && ! "".equals(tagText = tagText.trim())) {
                    collCfg.getTag().add(tagText);
                }
            }
        }
    }
	
    /**
     * Generates the CollectorConfig("collector") XML dom element by the configuration bean.
     */
    public static Element generate(CollectorConfig collCfg, Document document) {
    	
    	//// Generate collector root element.
    	Element root = document.createElement("collector");
    	//// Append ID attribute.
    	root.setAttribute("id", collCfg.getId());
    	
    	//// Append Name child element.
    	Element nameElement = document.createElement("name");
    	nameElement.setTextContent(collCfg.getName());
    	root.appendChild(nameElement);
    	
        //// Append weight child element.
        Element weightElement = document.createElement("weight");
        // Weight is always written, even when parse never set it, so a generated element always
        // carries an explicit weight.
        weightElement.setTextContent(String.valueOf(collCfg.getWeight()));
        root.appendChild(weightElement);
    	
    	//// Append Start up configuration child element.
    	Element startupElement = generateStartup(collCfg.getStartupConfig(), document);
    	root.appendChild(startupElement);

    	//// Append data transfer provider (DTP) configuration child element.
    	Element dtpElement = generateDtp(collCfg.getDtpConfig(), document);
    	root.appendChild(dtpElement);
    	
    	//// Append data format provider (DF) configuration child element.
    	Element dfElement = generateDf(collCfg.getDfConfig(), document);
    	root.appendChild(dfElement);
    	
    	//// Receive Log Definitions names from the configuration bean.
    	for (String logdefinition : collCfg.getLogdef()) {
    		// Logdef and tag elements are always placed after the provider elements, whatever
    		// their position in the parsed input.
    		Element ldElement = document.createElement("logdef");
    		ldElement.setTextContent(logdefinition);
    		root.appendChild(ldElement);
    	}

        //// Receive Tags from the configuration bean.
        for (String tag : collCfg.getTag()) {
            Element tagElement = document.createElement("tag");
            tagElement.setTextContent(tag);
            root.appendChild(tagElement);
        }

    	return root;
    } 

	/**
	 * The mode is written in the enum's string form, which is the name valueOf accepts on parse.
	 * The schedule child is added whenever the bean has one, whatever the mode.
	 */
	private static Element generateStartup(StartupConfig sCfg, Document document) {
        Element root = document.createElement("startup");
        root.setAttribute("mode", sCfg.getMode().toString());
        
        if (sCfg.getSchedule() != null) {
        	Element scheduleElement = generateSchedule(sCfg.getSchedule(), document);
        	root.appendChild(scheduleElement);
        }
        return root;
	}

    /**
     * Every child element is emitted, and starttime and endtime stay empty when their dates are
     * null. On re-parse an empty endtime is ignored but an empty starttime raises a
     * ConfigException, so a schedule with no start time does not survive a round trip.
     */
    private static Element generateSchedule(StartupConfigSchedule scs, Document document) {
    	Element root = document.createElement("schedule");
    	Element stElement = document.createElement("starttime");
    	if (scs.getStarttime() != null) {
            synchronized(SDF) {
            	stElement.setTextContent(SDF.format(scs.getStarttime()));
            }
    	}
    	root.appendChild(stElement);
    	Element etElement = document.createElement("endtime");
    	if (scs.getEndtime() != null) {
    		synchronized(SDF) {
            	etElement.setTextContent(SDF.format(scs.getEndtime()));
            }
    	}
    	root.appendChild(etElement);
    	Element repeatElement = document.createElement("repeat");
    	repeatElement.setTextContent(scs.getRepeat().toString());
    	root.appendChild(repeatElement);
    	Element crontabElement = document.createElement("crontab");
    	crontabElement.setTextContent(scs.getCrontab());
    	root.appendChild(crontabElement);
    	Element interruptibleElement = document.createElement("interruptible");
    	// Written as "true" or "false", which parseBoolean reads back to the same value.
    	interruptibleElement.setTextContent(Boolean.toString(scs.getInterruptable()));
    	root.appendChild(interruptibleElement);
    	
    	return root;
	}

    /**
     * Generates the data transfer provider configuration XML dom element by the configuration bean.
     */
    private static Element generateDtp(DtpConfig dtpConfig, Document document) {
        Element root = document.createElement("dtp");
        
        Element typeElement = document.createElement("type");
        typeElement.setTextContent(dtpConfig.getType());
        	
        root.appendChild(typeElement);
        
        generateParameterElements(root, dtpConfig.getParameter(), document);
        return root;
    }

    /**
     * Generates the data format provider configuration XML dom element by the configuration bean.
     */
	private static Element generateDf(DfConfig dfConfig, Document document) {
        Element root = document.createElement("df");
        
        Element typeElement = document.createElement("type");
        typeElement.setTextContent(dfConfig.getType());
        	
        root.appendChild(typeElement);
        
        generateParameterElements(root, dfConfig.getParameter(), document);
        return root;
	}
	
	@SuppressWarnings("deprecation")
	private static void generateParameterElements(Element root, List<Parameter> params, 
	        Document document) {
	    // Parameters are written as key and value attributes, in list order, after the type
	    // element.
	    for (Parameter p : params) {
            Element parameterElement = document.createElement("parameter");
            parameterElement.setAttribute("key", p.getKey());
            parameterElement.setAttribute("value", p.getValue());
            root.appendChild(parameterElement);
	    }
	}
	
	/**
	 * Checks a bean built outside parse in a fixed order and throws at the first broken rule. It
	 * also changes the bean: a blank id is replaced by a random UUID before the name is checked,
	 * so a bean that then fails still keeps the new id.
	 */
	public static void validateNew(CollectorConfig collCfg) throws ConfigException {
	    if (collCfg == null) {
	        throw new ConfigException("?CollectorConfig");
	    }
	    if (collCfg.getId() == null || "".equals(collCfg.getId().trim())) {
	        collCfg.setId(UUID.randomUUID().toString());
	    }
	    if (collCfg.getName() == null || "".equals(collCfg.getName().trim())) {
	        throw new ConfigException("CollectorConfig ?name");
	    }
	    // Same 1 to 10 bound that parse applies to the weight text; a weight of 0, for example,
	    // fails here.
	    if (collCfg.getWeight() < 1 
	        || collCfg.getWeight() > 10) {
	        throw new ConfigException("CollectorConfig weight not in [1..10]");
	    }
	    StartupConfig sCfg = collCfg.getStartupConfig();
	    if (sCfg == null) {
	        throw new ConfigException("CollectorConfig ?StartupConfig");
	    }
	    if (sCfg.getMode() == null) {
	        throw new ConfigException("CollectorConfig StartupConfig ?mode");
	    }
	    // Schedule rules apply only in scheduled mode; a schedule attached to a bean in another
	    // mode is not checked.
	    if (sCfg.getMode() == StartupConfigStartupMode.scheduled) {
	        StartupConfigSchedule scs = sCfg.getSchedule();
	        if (scs == null) {
	            throw new ConfigException("CollectorConfig StartupConfig ?Schedule");
	        }
	        if (scs.getStarttime() == null) {
	            throw new ConfigException("CollectorConfig StartupConfig Schedule ?starttime");
	        }
	        if (scs.getRepeat() == null) {
	            throw new ConfigException("CollectorConfig StartupConfig Schedule ?repeat");
	        }
	        // Only non-null is required for the crontab, so an empty string passes.
	        if (scs.getRepeat() == StartupConfigScheduleRepeat.crontab
	            && scs.getCrontab() == null) {
	            throw new ConfigException("CollectorConfig StartupConfig Schedule ?crontab");
	        }
	    }
	    // TODO validate: scs.endtime >  scs.starttime
	    DtpConfig dtpConfig = collCfg.getDtpConfig();
	    if (dtpConfig == null) {
	        throw new ConfigException("CollectorConfig ?DtpConfig");
	    }
	    if (dtpConfig.getType() == null || "".equals(dtpConfig.getType().trim())) {
	        throw new ConfigException("CollectorConfig DtpConfig ?type");
	    }
	    DfConfig dfConfig = collCfg.getDfConfig();
	    if (dfConfig == null) {
	        throw new ConfigException("CollectorConfig ?DfConfig");
	    }
	    if (dfConfig.getType() == null || "".equals(dfConfig.getType().trim())) {
	        throw new ConfigException("CollectorConfig DfConfig ?type");
	    }
	}

    /**
     * Private constructor; the class offers only static methods.
     */
    private CollectorConfig10() {}
}
