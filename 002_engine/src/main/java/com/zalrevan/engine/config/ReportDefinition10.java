/*
 * Converts report definitions between their DOM form and the web service objects. parse builds a
 * definition from an element and hands each section element to parseSection; it fills in a random
 * id when none is given and fails on a blank name or section type. generate writes the reverse
 * element tree, and validateNew applies matching checks to a definition built in code. All methods
 * are static and keep no state, so they may be called in any order.
 */
package com.zalrevan.engine.config;

import com.zalrevan.engine.ws.common.ReportDefinition;
import com.zalrevan.engine.ws.common.ReportDefinitionSection;
import com.zalrevan.engine.ws.common.ReportDefinitionSectionParameter;

import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes a reportdef element:
 * reportdef(@id) with name, description and reportsection(@type) elements, each holding
 * parameter(@name) elements whose text is the value.
 */
public final class ReportDefinition10 {

    /**
     * Reads only the direct children of the element, so nested content is not searched. It throws
     * ConfigException on the first rule broken, and the partly built definition is dropped.
     */
    public static ReportDefinition parse(Element reportDefElement) throws ConfigException {
        ReportDefinition reportDef = new ReportDefinition();

        String idText = Tools.getAttribute(reportDefElement, "id");
        // The id is trimmed before use, so "  r1 " is stored as "r1". A missing or blank id gets a
        // fresh UUID on every parse, so an element without an id gets a different id each time it
        // is read.
        if (idText == null || "".equals(idText = idText.trim())) {
            reportDef.setId(UUID.randomUUID().toString());
        } else {
            reportDef.setId(idText);
        }

        String nameText = Tools.getElementText(reportDefElement, "name");
        if (nameText == null || "".equals(nameText = nameText.trim())) {
            throw new ConfigException("ReportDefinition name must be set!");
        }
        reportDef.setName(nameText);

        String descriptionText = Tools.getElementText(reportDefElement, "description");
        // A missing description element leaves the description unset, while an empty one sets it
        // to the empty string.
        if (descriptionText != null) {
            reportDef.setDescription(descriptionText.trim());
        }

        // Sections are added in document order; name, description and any other child elements are
        // skipped here.
        NodeList childrens = reportDefElement.getChildNodes();
        for (int i = 0; i < childrens.getLength(); i++) {
            Node child = childrens.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if ("reportsection".equals(child.getLocalName())) {
                reportDef.getReportsection().add(parseSection((Element) child));
            }
        }

        return reportDef;
    }

    private static ReportDefinitionSection parseSection(Element sectionElement) throws ConfigException {
        ReportDefinitionSection section = new ReportDefinitionSection();
        String typeText = Tools.getAttribute(sectionElement, "type");
        // A blank type such as "  " fails in the same way as a missing attribute.
        if (typeText == null || "".equals(typeText = typeText.trim())) {
            throw new ConfigException("ReportDefinition reportsection type must be set!");
        }
        section.setType(typeText);

        NodeList childrens = sectionElement.getChildNodes();
        for (int i = 0; i < childrens.getLength(); i++) {
            Node child = childrens.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if ("parameter".equals(child.getLocalName())) {
                Element parameterElement = (Element) child;
                ReportDefinitionSectionParameter parameter = new ReportDefinitionSectionParameter();
                // A missing name attribute gives a null name here; only validateNew checks
                // parameter names.
                parameter.setName(Tools.getAttribute(parameterElement, "name"));
                // The value is kept as written, a text section may rely on its whitespace.
                parameter.setValue(parameterElement.getTextContent());
                section.getParameters().addParameter(parameter);
            }
        }
        return section;
    }

    /**
     * Builds the element in the given document but does not attach it, so the caller must append
     * it. Elements are created without a namespace, so their local name is null; parse can read
     * this tree only after the document is saved and parsed again.
     */
    public static Element generate(ReportDefinition reportDef, Document document) {
        Element root = document.createElement("reportdef");
        root.setAttribute("id", reportDef.getId());

        Element nameElement = document.createElement("name");
        nameElement.setTextContent(reportDef.getName());
        root.appendChild(nameElement);

        // The description element is always written, even when empty, so parsing the output sets a
        // description.
        Element descriptionElement = document.createElement("description");
        descriptionElement.setTextContent(reportDef.getDescription());
        root.appendChild(descriptionElement);

        for (ReportDefinitionSection section : reportDef.getReportsection()) {
            Element sectionElement = document.createElement("reportsection");
            sectionElement.setAttribute("type", section.getType());
            // A section without a parameters object is written with no parameter children.
            if (section.getParameters() != null) {
                for (ReportDefinitionSectionParameter parameter : section.getParameters().getParameter()) {
                    Element parameterElement = document.createElement("parameter");
                    parameterElement.setAttribute("name", parameter.getName());
                    parameterElement.setTextContent(parameter.getValue());
                    sectionElement.appendChild(parameterElement);
                }
            }
            root.appendChild(sectionElement);
        }

        return root;
    }

    /**
     * Mirrors the parse rules for a definition built in code; a missing or blank id becomes a
     * random UUID.
     */
    public static void validateNew(ReportDefinition reportDef) throws ConfigException {
        // Unlike parse, this changes the given object in place and keeps values untrimmed: a name
        // of " Daily " passes and keeps its spaces.
        if (reportDef == null) {
            throw new ConfigException("?ReportDefinition");
        }
        if (reportDef.getId() == null || "".equals(reportDef.getId().trim())) {
            // The id is set before the name is checked, so a definition rejected for its name
            // still comes back with a new id.
            reportDef.setId(UUID.randomUUID().toString());
        }
        if (reportDef.getName() == null || "".equals(reportDef.getName().trim())) {
            throw new ConfigException("ReportDefinition ?name");
        }
        // A null section list passes; within each section, parameter names must be non-null but
        // may be blank.
        if (reportDef.getReportsection() != null) {
            for (ReportDefinitionSection section : reportDef.getReportsection()) {
                if (section.getType() == null || "".equals(section.getType().trim())) {
                    throw new ConfigException("ReportDefinition reportsection ?type");
                }
                if (section.getParameters() != null) {
                    for (ReportDefinitionSectionParameter parameter : section.getParameters().getParameter()) {
                        if (parameter.getName() == null) {
                            throw new ConfigException("ReportDefinition reportsection parameter ?name");
                        }
                    }
                }
            }
        }
    }


    /**
     * Only static methods are offered, so no instances are made.
     */
    private ReportDefinition10() {}
}
