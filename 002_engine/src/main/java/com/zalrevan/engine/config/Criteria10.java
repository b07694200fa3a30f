/*
 * Converts boolean filter trees between DOM elements and Criteria beans. parseCriteria reads each
 * direct child element: criterion children become Criterion leaves, and and, or and neg children
 * recurse into parseCriteria and become nested Criteria groups. generateCriteria walks the bean
 * the same way, writing the leaves first and then the and, or and neg groups, under a top-level
 * element name chosen by the caller. The set of allowed operators given to parseCriteria is passed
 * down through every level of recursion.
 */
package com.zalrevan.engine.config;

import com.zalrevan.engine.ws.common.Criteria;
import com.zalrevan.engine.ws.common.Criterion;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Criteria10 {
	
	/**
	 * Parses Criteria XML DOM element to Criteria bean.
	 * @param criteriaElement the criteria XML element. E.g. Select element, where criteria.
	 * @param validOperators the set of operator values.
	 * @return the configuration bean.
	 * @throws ConfigException if the criterion operator value is not valid.
	 */
	public static Criteria parseCriteria(Element criteriaElement, Set<String> validOperators)
	throws ConfigException {

		Criteria criteria = new Criteria();

		// Each list is created only when the first child of its kind appears, so a kind with no
		// children leaves its setter uncalled. For example, a where element with two criterion
		// children and one or child gives a Criterion array of length 2, an or array of length 1,
		// and no and or not arrays.
		List<Criterion> cns = null;
		List<Criteria> ands = null;
		List<Criteria> ors = null;
		List<Criteria> negs = null;
		
		NodeList childrens = criteriaElement.getChildNodes();
		for (int i = 0; i < childrens.getLength(); i++) {
			Node child = childrens.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;

			if ("criterion".equals(child.getLocalName())) {
				Element cnElement = (Element) child;
				Criterion criterion = parseCriterion(cnElement, validOperators);
				
				if (cns == null) {
					cns = new LinkedList<Criterion>();
				}
				cns.add(criterion);
			} else if ("and".equals(child.getLocalName())) {
				Element andElement = (Element) child;
				Criteria andCrit = parseCriteria(andElement, validOperators);
				
				if (ands == null) {
					ands = new LinkedList<Criteria>();
				}
				ands.add(andCrit);
			} else if ("or".equals(child.getLocalName())) {
				Element orElement = (Element) child;
				Criteria orCrit = parseCriteria(orElement, validOperators);

				if (ors == null) {
					ors = new LinkedList<Criteria>();
				}
				ors.add(orCrit);
			} else if ("neg".equals(child.getLocalName())) {
				Element negElement = (Element) child;
				Criteria negCrit = parseCriteria(negElement, validOperators);

				if (negs == null) {
					negs = new LinkedList<Criteria>();
				}
				negs.add(negCrit);
			}
		}
		
		if (cns != null) {
			criteria.setCriterion(cns.toArray(new Criterion[cns.size()]));
		}
		if (ands != null) {
			criteria.setAnd(ands.toArray(new Criteria[ands.size()]));
		}
		if (ors != null) {
			criteria.setOr(ors.toArray(new Criteria[ors.size()]));
		}
		if (negs != null) {
			criteria.setNot(negs.toArray(new Criteria[negs.size()]));
		}
		
		return criteria;
	}
	
	private static Criterion parseCriterion(Element criterionElement, Set<String> validOperators)
	throws ConfigException {
		
		Criterion criterion = new Criterion();

    	String fieldText = Tools.getElementText(criterionElement, "field");
    	criterion.setField(fieldText);
    	
    	String operatorText = Tools.getElementText(criterionElement, "operator");
    	// An operator outside the given set stops the whole parse, at whatever depth the criterion
    	// sits.
    	if (! validOperators.contains(operatorText)) {
    		throw new ConfigException("Invalid operator: " + operatorText);
    	}
    	criterion.setOperator(operatorText);

    	Element valueElement = Tools.getElement(criterionElement, "value", false);
    	if (valueElement != null) {
        	// The value text is stored untrimmed. A criterion without a value element keeps no
        	// value, and generation reproduces that by leaving out the value element.
        	String valueText = valueElement.getTextContent();
        	criterion.setValue(valueText);
    	}
		
		return criterion;
	}
	
	/**
	 * Generates the Criteria type XML dom elements by the configuration bean.
	 * @param criteria the bean.
	 * @param name the element name.
	 * @param document the XML document element.
	 * @return the generated XML DOM Element.
	 */
	public static Element generateCriteria(Criteria criteria, String name, Document document) {
		// Output is grouped by kind: criteria first, then and, or and neg. Input that mixed the
		// kinds therefore comes back in this grouped order, with order kept within each kind.
		Element criteriaElement = document.createElement(name);
		
		//// Generate criterion if any of this bean.
		if (criteria.getCriterion() != null) {
			for (Criterion cn : criteria.getCriterion()) {
				Element cnElement = generateCriterion(cn, document);
				criteriaElement.appendChild(cnElement);
			}
		}

		//// Generate and if any of this bean.
		if (criteria.getAnd() != null) {
			for (Criteria and : criteria.getAnd()) {
				Element andElement = generateCriteria(and, "and", document);
				criteriaElement.appendChild(andElement);
			}
		}
		
		//// Generate or if any of this bean.
		if (criteria.getOr() != null) {
			for (Criteria or : criteria.getOr()) {
				Element orElement = generateCriteria(or, "or", document);
				criteriaElement.appendChild(orElement);
			}
		}
		
		//// Generate not if any of this bean.
		if (criteria.getNot() != null) {
			for (Criteria neg : criteria.getNot()) {
				Element negElement = generateCriteria(neg, "neg", document);
				criteriaElement.appendChild(negElement);
			}
		}
		
		return criteriaElement;
	}
	
	private static Element generateCriterion(Criterion criterion, Document document) {
		Element criterionElement = document.createElement("criterion");
		
		Element fieldElement = document.createElement("field");
		fieldElement.setTextContent(criterion.getField());
		criterionElement.appendChild(fieldElement);
		
		Element operatorElement = document.createElement("operator");
    	operatorElement.setTextContent(criterion.getOperator());
    	criterionElement.appendChild(operatorElement);
    	
    	if (criterion.getValue() != null) {
			Element valueElement = document.createElement("value");
    		valueElement.setTextContent(criterion.getValue());
    		criterionElement.appendChild(valueElement);
    	}
		
		return criterionElement;
	}

	public static void validateNew(Criteria criteria) throws ConfigException {
	}

	private Criteria10() {}
}
