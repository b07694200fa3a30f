/*
 * Converts event definitions between a DOM element tree and EventDef or EventDefinitionIn objects,
 * and checks a definition before it is accepted. parse reads the id and version attributes, then
 * each child element by name, trims and range-checks the text, and fills a new EventDef; criteria
 * blocks go to Criteria10 with the shared operator set, and action blocks go through parseActions
 * and the recursive parseAction. generate walks the object in the same field order and builds
 * elements, leaving out optional ones whose value is null. validateNew checks required fields, the
 * rule name, criteria presence, action props and operators, and may assign a missing id.
 */
package com.zalrevan.engine.config;

import com.zalrevan.engine.eventer.EventDef;
import com.zalrevan.engine.ws.common.Criteria;
import com.zalrevan.engine.ws.common.Criterion;
import com.zalrevan.engine.ws.common.EventAction;
import com.zalrevan.engine.ws.common.EventActionList;
import com.zalrevan.engine.ws.common.EventActionProp;
import com.zalrevan.engine.ws.common.EventDefinitionIn;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds static methods only; the private constructor at the end prevents instances.
 */
public final class EventDefinition10 {

	/**
	 * Shared by parse, which passes it to Criteria10.parseCriteria, and by validateOperators.
	 * Membership is an exact, case-sensitive string match, so "Equals" or "==" is not accepted.
	 */
	private static final Set<String> VALID_OPERATORS = new TreeSet<>();
	
	static {
		VALID_OPERATORS.add("regexp");
		VALID_OPERATORS.add("=");
		VALID_OPERATORS.add("equals");
		VALID_OPERATORS.add("endswith");
	}
	
	public static EventDef parse(Element eventDefElement) throws ConfigException {
		EventDef eventDef = new EventDef();
		
		//	@id
		String idText = Tools.getAttribute(eventDefElement, "id", null);
		// The condition also reassigns idText to its trimmed form, so " abc " is stored as "abc".
		// A missing or blank id gets a random UUID, so every parsed definition has a non-empty id.
		if (null == idText || "".equals(idText = idText.trim())) {
			eventDef.setId(UUID.randomUUID().toString());
		} else {
			eventDef.setId(idText);
		}
		
		//	@version
		String versionText = Tools.getAttribute(eventDefElement, "version");
		// Version is optional; when it is absent or blank, setVersion is never called and the
		// object keeps its own default.
		if (null != versionText && !"".equals(versionText = versionText.trim())) {
			try {
				// parseInt rejects text such as "1.0" or values beyond the int range, which
				// surface as the "must be a number" error. The ConfigException thrown just below
				// is not a NumberFormatException, so the catch does not swallow it. Zero passes;
				// only negative values throw.
				int version = Integer.parseInt(versionText);
				if (version < 0) {
					throw new ConfigException("EventDefinition version must be a positive integer!");
				}
				eventDef.setVersion(version);
			} catch (NumberFormatException e) {
				throw new ConfigException("EventDefinition version must be a number!");
			}
		}
		
		//	name
		String nameText = Tools.getElementText(eventDefElement, "name");
		// Name is required; blank or whitespace-only text fails here, and the stored value is
		// trimmed.
		if (null == nameText || "".equals(nameText = nameText.trim())) {
			throw new ConfigException("EventDefinition name must be set!");
		}
		eventDef.setName(nameText);
		
		//	description
		Element descriptionElement = Tools.getElement(eventDefElement, "description");
		// Description is trimmed but may be empty, unlike name and vendor.
		String descriptionText = descriptionElement.getTextContent();
		if (null != descriptionText) {
			eventDef.setDescription(descriptionText.trim());
		}
		
		//	vendor
		Element vendorElement = Tools.getElement(eventDefElement, "vendor");
		String vendorText = vendorElement.getTextContent();
		if (null == vendorText || "".equals(vendorText = vendorText.trim())) {
			throw new ConfigException("EventDefinition vendor must be set!");
		}
		eventDef.setVendor(vendorText);
		
		//	group
		Element groupElement = Tools.getElement(eventDefElement, "group");
		String groupText = groupElement.getTextContent();
		// Group keeps null as null and otherwise stores the trimmed text, empty text included.
		eventDef.setGroup(null == groupText ? null : groupText.trim());
		
		//	rule
		Element ruleElement = Tools.getElement(eventDefElement, "rule");
		String ruleText = ruleElement.getTextContent();
		if (null == ruleText || "".equals(ruleText = ruleText.trim())) {
			throw new ConfigException("EventDefinition rule must be set!");
		}
		eventDef.setRule(ruleText);
		
		//	time
		Element timeElement = Tools.getElement(eventDefElement, "time", false);
		if (null != timeElement) {
			String timeText = timeElement.getTextContent();
			eventDef.setTime(timeText);
		}
		
		//	criteria
		Element criteriaElement = Tools.getElement(eventDefElement, "criteria", false);
		if (null != criteriaElement) {
			// The same operator set is used for criteria2, so both blocks accept the same
			// operators.
			Criteria criteria = Criteria10.parseCriteria(criteriaElement, VALID_OPERATORS);
			eventDef.setCriteria(criteria);
		}
				
		//	context
		Element contextElement = Tools.getElement(eventDefElement, "context", false);
		if (null != contextElement) {
			String contextText = contextElement.getTextContent();
			eventDef.setContext(contextText);
		}
		
		//	init	(0-1)
		Element initElement = Tools.getElement(eventDefElement, "init", false);
		if (null != initElement) {
			EventActionList init = new EventActionList();
			// parseActions appends to the fresh list, so an empty init element still sets an
			// empty, non-null list.
			parseActions(initElement, init);
			
			eventDef.setInit(init);
		}
		
		//	end		(0-1)
		Element endElement = Tools.getElement(eventDefElement, "end", false);
		if (null != endElement) {
			EventActionList end = new EventActionList();
			parseActions(endElement, end);
			
			eventDef.setEnd(end);
		}
		
		//	desc
		Element descElement = Tools.getElement(eventDefElement, "desc");
		// Unlike name and rule, desc text is stored without trimming or an emptiness check.
		String descText = descElement.getTextContent();
		eventDef.setDesc(descText);
		
		//	count	(0-1)
		Element countElement = Tools.getElement(eventDefElement, "count", false);
		if (null != countElement) {
			EventActionList count = new EventActionList();
			parseActions(countElement, count);
			
			eventDef.setCount(count);
		}
		
		//	slide	(0-1)
		Element slideElement = Tools.getElement(eventDefElement, "slide", false);
		if (null != slideElement) {
			EventActionList slide = new EventActionList();
			parseActions(slideElement, slide);
			
			eventDef.setSlide(slide);
		}
				
		//	multact
		Element multactElement = Tools.getElement(eventDefElement, "multact", false);
		if (null != multactElement) {
			String multactText = multactElement.getTextContent();
			// Boolean.parseBoolean returns true only for "true" in any letter case, and the text
			// is not trimmed: "TRUE" gives true, while "yes" or "\ntrue\n" gives false without an
			// error.
			eventDef.setMultact(Boolean.parseBoolean(multactText));
		}
		
		//	window
		Element windowElement = Tools.getElement(eventDefElement, "window", false);
		if (null != windowElement) {
			String windowText = windowElement.getTextContent();
			// Blank text leaves window unset. Any value of 0 or more is kept: "0" is stored, while
			// "-5" throws.
			if (null != windowText && !"".equals(windowText.trim())) {
				try {
					int window = Integer.parseInt(windowText.trim());
					if (window  < 0) {
						throw new ConfigException("EventDefinition window must be 0 or greather!");
					}
					eventDef.setWindow(window);
				} catch (NumberFormatException e) {
					throw new ConfigException("EventDefinition window must be a number!");
				}
			}
		}
		
		//	thresh
		Element threshElement = Tools.getElement(eventDefElement, "thresh", false);
		if (null != threshElement) {
			String threshText = threshElement.getTextContent();
			if (null != threshText && !"".equals(threshText.trim())) {
				try {
					int thresh = Integer.parseInt(threshText.trim());
					// thresh must be at least 1, so "0" throws here, while thresh2 below accepts
					// 0.
					if (thresh < 1) {
						throw new ConfigException("EventDefinition thresh must be greather then 0!");
					}
					eventDef.setThresh(thresh);
				} catch (NumberFormatException e) {
					throw new ConfigException("EventDefinition thresh must be a number!");
				}
			}
		}
		
		//	actions
		Element actionsElement = Tools.getElement(eventDefElement, "actions", false);
		if (null != actionsElement) {
			EventActionList actions = new EventActionList();
			parseActions(actionsElement, actions);
			
			eventDef.setActions(actions);
		}
		
		//	criteria2
		Element criteria2Element = Tools.getElement(eventDefElement, "criteria2", false);
		if (null != criteria2Element) {
			Criteria criteria = Criteria10.parseCriteria(criteria2Element, VALID_OPERATORS);
			eventDef.setCriteria2(criteria);
		}
				
		//	context2
		Element context2Element = Tools.getElement(eventDefElement, "context2", false);
		if (null != context2Element) {
			String context2Text = context2Element.getTextContent();
			eventDef.setContext2(context2Text);
		}
		
		//	desc2
		Element desc2Element = Tools.getElement(eventDefElement, "desc2", false);
		if (null != desc2Element) {
			String desc2Text = desc2Element.getTextContent();
			eventDef.setDesc2(desc2Text);
		}
		
		//	window2
		Element window2Element = Tools.getElement(eventDefElement, "window2", false);
		if (null != window2Element) {
			String window2Text = window2Element.getTextContent();
			if (null != window2Text && !"".equals(window2Text.trim())) {
				try {
					int window2 = Integer.parseInt(window2Text.trim());
					if (window2  < 0) {
						throw new ConfigException("EventDefinition window2 must be 0 or greather!");
					}
					eventDef.setWindow2(window2);
				} catch (NumberFormatException e) {
					throw new ConfigException("EventDefinition window2 must be a number!");
				}
			}
		}
		
		//	thresh2
		Element thresh2Element = Tools.getElement(eventDefElement, "thresh2", false);
		if (null != thresh2Element) {
			String thresh2Text = thresh2Element.getTextContent();
			if (null != thresh2Text && !"".equals(thresh2Text.trim())) {
				try {
					int thresh2 = Integer.parseInt(thresh2Text.trim());
					// Only negatives fail, so thresh2 may be 0, unlike thresh.
					if (thresh2 < 0) {
						throw new ConfigException("EventDefinition thresh2 must be not less than 0!");
					}
					eventDef.setThresh2(thresh2);
				} catch (NumberFormatException e) {
					throw new ConfigException("EventDefinition thresh2 must be a number!");
				}
			}
		}
		
		//	actions2
		Element actions2Element = Tools.getElement(eventDefElement, "actions2", false);
		if (null != actions2Element) {
			EventActionList actions2 = new EventActionList();
			parseActions(actions2Element, actions2);
			
			eventDef.setActions2(actions2);
		}
		
		//	tags*
		parseTags(eventDefElement, eventDef);   
		
		return eventDef;
	}
	
	/**
	 * Only direct children whose local name is "action" are used; text, comments and other
	 * elements are skipped without error. Matching by getLocalName assumes a namespace-aware DOM,
	 * because DOM gives a null local name for nodes built without namespace support.
	 */
	private static void parseActions(Element actionsElement, EventActionList actions) throws ConfigException {
		NodeList childrens = actionsElement.getChildNodes();
		for (int i = 0; i < childrens.getLength(); i++) {
			Node child = childrens.item(i);
			
			if (Node.ELEMENT_NODE == child.getNodeType() && ("action".equals(child.getLocalName()))) {
				EventAction action = parseAction((Element) child);
				actions.getAction().add(action);
			}
		}
	}
	
	private static EventAction parseAction(Element actionElement) throws ConfigException {
		//@type
		String type = Tools.getAttribute(actionElement, "type");
		
		EventAction action = new EventAction();
		action.setType(type);
		
		// Props and nested actions are read separately from the same child list, so the relative
		// order of prop and action children is not kept; generateAction later writes all props
		// first, then all nested actions.
		parseActionProps(actionElement, action.getProp());
		// This is null when the element has no nested actions, not an empty list; generateAction
		// checks for that null.
		List<EventAction> childEas = parseChildActions(actionElement);
		action.setAction(childEas);
		
		return action;
	}
	
	/**
	 * Recurses through parseAction, so the call depth equals the nesting depth of action elements.
	 */
	private static List<EventAction> parseChildActions(Element actionElement) throws ConfigException {
		List<EventAction> childEas = null;
		NodeList childrens = actionElement.getChildNodes();
		for (int i = 0; i < childrens.getLength(); i++) {
			Node child = childrens.item(i);
			if (Node.ELEMENT_NODE == child.getNodeType() && ("action".equals(child.getLocalName()))) {
				EventAction childEa = parseAction((Element)child);
				if (childEas == null) {
					childEas = new LinkedList<>();
				}
				childEas.add(childEa);
			}
		}
		return childEas;
	}
	
	/**
	 * Each prop needs a non-blank key, stored trimmed, while the value text is stored untrimmed
	 * and may be empty. Props with the same key are all added, in document order.
	 */
	private static void parseActionProps(Element actionElement, List<EventActionProp> props) throws ConfigException {
		NodeList childrens = actionElement.getChildNodes();
		for (int i = 0; i < childrens.getLength(); i++) {
			Node child = childrens.item(i);
			if (Node.ELEMENT_NODE == child.getNodeType() && ("prop".equals(child.getLocalName()))) {
				Element propElement = (Element) child;
				Element keyElement = Tools.getElement(propElement, "key");
				String keyText = keyElement.getTextContent();
				if (null == keyText || "".equals(keyText = keyText.trim())) {
					throw new ConfigException("Event action prop elements 'key' must be set!");
				}
				Element valueElement = Tools.getElement(propElement, "value");
				String valueText = valueElement.getTextContent();
				EventActionProp prop = new EventActionProp();
				prop.setKey(keyText);
				prop.setValue(valueText);
				props.add(prop);
			}
		}
	}
	
	/**
	 * Tags are trimmed and blank ones are skipped, so "<tag> a </tag>" adds "a" and "<tag> </tag>"
	 * adds nothing.
	 */
	private static void parseTags(Element eventDefElement, EventDefinitionIn eventDef) {
		NodeList childrens = eventDefElement.getChildNodes();
		for (int i = 0; i < childrens.getLength(); i++) {
			Node child = childrens.item(i);
			if (Node.ELEMENT_NODE == child.getNodeType() && ("tag".equals(child.getLocalName()))) {
				Element tagElement = (Element) child;
				String tagText = tagElement.getTextContent();
				if (null != tagText && !"".equals(tagText = tagText.trim())) {
					eventDef.getTag().add(tagText);
				}
			}
		}
	}
	
	/**
	 * Builds a new, unattached element; the caller must append it to the document. Optional fields
	 * are written only when non-null, so parsing the output leaves them unset again.
	 */
	public static Element generate(EventDefinitionIn eventDef, Document document) {
		Element root = document.createElement("eventdef");
		root.setAttribute("id", eventDef.getId());
		// The version is always written, as its decimal text, which parse reads back through
		// parseInt.
		root.setAttribute("version", String.valueOf(eventDef.getVersion()));

		Element nameElement = document.createElement("name");
		nameElement.setTextContent(eventDef.getName());
		root.appendChild(nameElement);
		
		// Description, vendor, group and desc are always written; under the DOM rules a null text
		// leaves the element empty, which parse then reads as empty text.
		Element descriptionElement = document.createElement("description");
		descriptionElement.setTextContent(eventDef.getDescription());
		root.appendChild(descriptionElement);
		
		Element vendorElement = document.createElement("vendor");
		vendorElement.setTextContent(eventDef.getVendor());
		root.appendChild(vendorElement);
		
		Element groupElement = document.createElement("group");
		groupElement.setTextContent(eventDef.getGroup());
		root.appendChild(groupElement);
		
		Element ruleElement = document.createElement("rule");
		ruleElement.setTextContent(eventDef.getRule());
		root.appendChild(ruleElement);
		
		if (null != eventDef.getTime()) {
			Element timeElement = document.createElement("time");
			timeElement.setTextContent(eventDef.getTime());
			root.appendChild(timeElement);
		}
		
		if (null != eventDef.getCriteria()) {
			// Criteria10 builds the element with the given name, so the same call serves criteria
			// and criteria2.
			Element criteriaElement = Criteria10.generateCriteria(eventDef.getCriteria(), "criteria", document);
			root.appendChild(criteriaElement);
		}
		
		if (null != eventDef.getContext()) {
			Element contextElement = document.createElement("context");
			contextElement.setTextContent(eventDef.getContext());
			root.appendChild(contextElement);
		}
		
		if (null != eventDef.getInit()) {
			Element initElement = document.createElement("init");
			generateActions(eventDef.getInit(), initElement, document);
			root.appendChild(initElement);
		}
		
		if (null != eventDef.getEnd()) {
			Element endElement = document.createElement("end");
			generateActions(eventDef.getEnd(), endElement, document);
			root.appendChild(endElement);
		}
		
		Element descElement = document.createElement("desc");
		descElement.setTextContent(eventDef.getDesc());
		root.appendChild(descElement);
		
		if (null != eventDef.getCount()) {
			Element countElement = document.createElement("count");
			generateActions(eventDef.getCount(), countElement, document);
			root.appendChild(countElement);
		}
		
		if (null != eventDef.getSlide()) {
			Element slideElement = document.createElement("slide");
			generateActions(eventDef.getSlide(), slideElement, document);
			root.appendChild(slideElement);
		}
		
		if (null != eventDef.getMultact()) {
			Element multactElement = document.createElement("multact");
			// String.valueOf gives "true" or "false", which parseBoolean reads back to the same
			// value.
			multactElement.setTextContent(String.valueOf(eventDef.getMultact()));
			root.appendChild(multactElement);
		}
		
		if (null != eventDef.getWindow()) {
			Element windowElement = document.createElement("window");
			windowElement.setTextContent(String.valueOf(eventDef.getWindow()));
			root.appendChild(windowElement);
		}
		
		if (null != eventDef.getThresh()) {
			Element threshElement = document.createElement("thresh");
			threshElement.setTextContent(String.valueOf(eventDef.getThresh()));
			root.appendChild(threshElement);
		}

		
		if (null != eventDef.getActions()) {
			Element actionsElement = document.createElement("actions");
			generateActions(eventDef.getActions(), actionsElement, document);
			root.appendChild(actionsElement);
		}
		
		if (null != eventDef.getCriteria2()) {
			Element criteria2Element = Criteria10.generateCriteria(eventDef.getCriteria2(), "criteria2", document);
			root.appendChild(criteria2Element);
		}
		
		if (null != eventDef.getContext2()) {
			Element context2Element = document.createElement("context2");
			context2Element.setTextContent(eventDef.getContext2());
			root.appendChild(context2Element);
		}
		
		if (null != eventDef.getDesc2()) {
			Element desc2Element = document.createElement("desc2");
			desc2Element.setTextContent(eventDef.getDesc2());
			root.appendChild(desc2Element);
		}
		
		if (null != eventDef.getWindow2()) {
			Element window2Element = document.createElement("window2");
			window2Element.setTextContent(String.valueOf(eventDef.getWindow2()));
			root.appendChild(window2Element);
		}
		
		if (null != eventDef.getThresh2()) {
			Element thresh2Element = document.createElement("thresh2");
			thresh2Element.setTextContent(String.valueOf(eventDef.getThresh2()));
			root.appendChild(thresh2Element);
		}
		
		if (null != eventDef.getActions2()) {
			Element actions2Element = document.createElement("actions2");
			generateActions(eventDef.getActions2(), actions2Element, document);
			root.appendChild(actions2Element);
		}
		
		// One tag element per entry, written last, matching the order parse reads them in.
		for(String tag : eventDef.getTag()) {
			Element tagElement = document.createElement("tag");
			tagElement.setTextContent(tag);
			root.appendChild(tagElement);
		}
		
		return root;
	}
	
	private static void generateActions(EventActionList actions, Element actionsElement, Document document) {
		for (EventAction action : actions.getAction()) {
			Element actionElement = generateAction(action, document);
			actionsElement.appendChild(actionElement);
								
		}
	}
	
	private static Element generateAction(EventAction action, Document document) {
		Element actionElement = document.createElement("action");
		actionElement.setAttribute("type", action.getType());
		
		for (EventActionProp prop : action.getProp()) {
			Element propElement = generateActionProp(prop, document);
			actionElement.appendChild(propElement);
		}
		
		// A null child list means no nested actions, the form parseChildActions produces.
		if (action.getAction() != null) {
			for (EventAction childAction : action.getAction()) {
				Element childActionElement = generateAction(childAction, document);
				actionElement.appendChild(childActionElement);
			}
		}
		
		return actionElement;
	}
	
	/**
	 * The key and value are written as child elements in that order; the value keeps any
	 * surrounding whitespace, as parse stores it untrimmed.
	 */
	private static Element generateActionProp(EventActionProp prop, Document document) {
		Element propElement = document.createElement("prop");
		
		Element keyElement = document.createElement("key");
		propElement.appendChild(keyElement);
		keyElement.setTextContent(prop.getKey());
		
		Element valueElement = document.createElement("value");
		propElement.appendChild(valueElement);
		valueElement.setTextContent(prop.getValue());
		
		return propElement;
	}
	
	/**
	 * Checks run in order and the first failure throws. The method also writes to its argument: a
	 * blank id is replaced with a random UUID before later checks run.
	 */
	public static void validateNew(EventDefinitionIn eventDef) throws ConfigException {
		if (null == eventDef) {
			throw new ConfigException("?EventDefinition");
		}
		
		// Unlike parse, a non-blank id is left as is, so " abc " stays untrimmed here.
		if (null == eventDef.getId() || "".equals(eventDef.getId().trim())) {
			eventDef.setId(UUID.randomUUID().toString());
		}
		
		if (eventDef.getVersion() < 0) {
			throw new ConfigException("EventDefinition version must be a positive integer");
		}

		if (null == eventDef.getName() || "".equals(eventDef.getName().trim())) {
			throw new ConfigException("EventDefinition ?name");
		}

		if (null == eventDef.getVendor() || "".equals(eventDef.getVendor().trim())) {
			throw new ConfigException("EventDefinition ?vendor");
		}

		String rule = eventDef.getRule();
		if (null == rule) {
			throw new ConfigException("EventDefinition ?rule");
		}
		
		// parse accepts any non-blank rule text, but only these six exact, case-sensitive names
		// pass here; "pair" fails with "?rule:pair".
		switch (rule) {
		case "Single":
		case "Pair":
		case "PairWithWindow":
		case "SingleWithThreshold":
		case "SingleWith2Thresholds":
		case "EventGroup":
			break;
		default:
			throw new ConfigException("EventDefinition ?rule:" + rule);
		}

		// Criteria is required for every rule, while criteria2 is required only for Pair and
		// PairWithWindow. Both blocks, when present, go through the same checks below.
		if (null == eventDef.getCriteria()) {
			throw new ConfigException("EventDefinition ?criteria");
		}

		EventActionList init = eventDef.getInit();
		if (init != null)
			validateActions("init", init.getAction());

		EventActionList end = eventDef.getEnd();
		if (end != null)
			validateActions("end", end.getAction());

		EventActionList count = eventDef.getCount();
		if (count != null) 
			validateActions("count", count.getAction());
		
		EventActionList slide = eventDef.getSlide();
		if (slide != null) 
			validateActions("slide", slide.getAction());
		
		EventActionList actions = eventDef.getActions();
		if (actions != null)
			validateActions("actions", actions.getAction());

		if (("Pair".equals(rule) || "PairWithWindow".equals(rule))
				&& eventDef.getCriteria2() == null) {
			throw new ConfigException("EventDefinition ?criteria2");
		}

		EventActionList actions2 = eventDef.getActions2();
		if (actions2 != null)
			validateActions("actions2", actions2.getAction());

		// Criteria10 checks run after every action list has passed, so an action error is reported
		// before any criteria error.
		Criteria10.validateNew(eventDef.getCriteria());
		validateOperators("criteria", eventDef.getCriteria());
		if (null != eventDef.getCriteria2()) {
			Criteria10.validateNew(eventDef.getCriteria2());
			validateOperators("criteria2", eventDef.getCriteria2());
		}
	}

	/**
	 * Checks each operator of the tree against the set parse accepts, so that the saved
	 * definitions file can be read back.
	 */
	private static void validateOperators(String criteriaName, Criteria criteria) throws ConfigException {
		if (criteria.getCriterion() != null) {
			for (Criterion criterion : criteria.getCriterion()) {
				// A null operator fails as well as an unknown one; for example, a criterion using
				// "contains" throws "EventDefinition criteria ?operator:contains".
				if (null == criterion.getOperator() || !VALID_OPERATORS.contains(criterion.getOperator())) {
					throw new ConfigException("EventDefinition " + criteriaName + " ?operator:" + criterion.getOperator());
				}
			}
		}
		// Recurses into the and, or and not groups, skipping any that are null, so every criterion
		// in the tree is checked at every depth.
		for (Criteria[] groups : new Criteria[][] {criteria.getAnd(), criteria.getOr(), criteria.getNot()}) {
			if (groups != null) {
				for (Criteria group : groups) {
					validateOperators(criteriaName, group);
				}
			}
		}
	}

	/**
	 * Each action type needs one prop key: mail needs "to", create and delete need "context", and
	 * alias and unalias need "alias". Keys are matched exactly and values are not examined, so a
	 * "to" prop with empty text passes.
	 */
	private static void validateActions(String actionListName, List<EventAction> actions) throws ConfigException {
		for (EventAction action : actions) {
			String type = action.getType();
			if ("mail".equals(type)) {
				boolean propToFound = false;
				for (EventActionProp prop : action.getProp()) {
					if ("to".equals(prop.getKey())) {
						propToFound = true;
						break;
					}
				}
				if (!propToFound)
					throw new ConfigException("EventDefinition " + actionListName + " mail ?to");
			} else if ("event".equals(type) || "alert".equals(type)) {
				// ignore
			} else if("create".equals(type) || "delete".equals(type)) {
				boolean propContextFound = false;
				for (EventActionProp prop : action.getProp()) {
					if ("context".equals(prop.getKey())) {
						propContextFound = true;
						break;
					}
				}
				if (!propContextFound)
					throw new ConfigException("EventDefinition " + actionListName + " "+type+" ?context");
				
			}else if("alias".equals(type) || "unalias".equals(type)) {
				boolean propAliasFound = false;
				for (EventActionProp prop : action.getProp()) {
					if ("alias".equals(prop.getKey())) {
						propAliasFound = true;
						break;
					}
				}
				if (!propAliasFound)
					throw new ConfigException("EventDefinition " + actionListName + " "+type+" ?alias");
			}else{
				//	other action types are not validated
			}
		}
	}

	/**
	 * Blocks instantiation; all callers use the static methods.
	 */
	private EventDefinition10() { }
}
