/*
 * Converts query definitions between querydef DOM elements and QueryDefinition objects and checks
 * them. parse fills id, version, name, description, vendor and query in turn, then appends tags
 * from repeated direct tag children. generate writes the same children back in that order, and
 * validateNew applies matching rules to objects built in code. The methods are static and share no
 * state.
 */
package com.zalrevan.engine.config;

import com.zalrevan.engine.ws.common.QueryDefinition;

import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class QueryDefinition10 {
    /**
     * Unlike a log definition, the version here is optional: a blank value leaves the object's
     * default, while negative or non-numeric text is rejected. Name, vendor and query are required
     * after trimming; description is optional.
     */
    public static QueryDefinition parse(Element queryDefElement) throws ConfigException {
        QueryDefinition queryDef = new QueryDefinition();
        
        // The three-argument lookup passes null as its default; a missing or blank id gets a
        // random UUID.
        String idText = Tools.getAttribute(queryDefElement, "id", null);
        if (idText == null || "".equals(idText=idText.trim())) {
            queryDef.setId(UUID.randomUUID().toString());
        } else {
            queryDef.setId(idText);
        }

        String versionText = Tools.getAttribute(queryDefElement, "version");
        if (versionText != null && !"".equals(versionText=versionText.trim())) {
            try {
                // Zero passes the check and only values below zero, such as "-1", are rejected;
                // that ConfigException is not a NumberFormatException, so it leaves the catch
                // unchanged.
                int version = Integer.parseInt(versionText);
                if (version < 0) {
                    throw new ConfigException("QueryDefinition version must be a positive integer!");
                }
                queryDef.setVersion(version);
            } catch (NumberFormatException e) {
                throw new ConfigException("QueryDefinition version must be a number!");
            }
        }
        
        String nameText = Tools.getElementText(queryDefElement, "name");
        if (nameText == null || "".equals(nameText=nameText.trim())) {
            throw new ConfigException("QueryDefinition name must be set!");
        }
        queryDef.setName(nameText);
        
        // The false flag makes description optional; a missing element yields null text, and
        // nothing is set.
        Element descriptionElement = Tools.getElement(queryDefElement, "description", false);
        String descriptionText = descriptionElement == null ? null : descriptionElement.getTextContent();
        if (descriptionText != null) {
            queryDef.setDescription(descriptionText.trim());
        }
        
        Element vendorElement = Tools.getElement(queryDefElement, "vendor");
        String vendorText = vendorElement.getTextContent();
        if (vendorText == null || "".equals(vendorText=vendorText.trim())) {
            throw new ConfigException("QueryDefinition vendor must be set!");
        }
        queryDef.setVendor(vendorText);
        
        String queryText = Tools.getElementText(queryDefElement, "query");
        if (queryText == null || "".equals(queryText=queryText.trim())) {
            throw new ConfigException("QueryDefinition query must be set!");
        }
        queryDef.setQuery(queryText);
        
        parseTags(queryDefElement, queryDef);
        
        return queryDef;
    }

    /**
     * Trims each direct tag child and skips blank ones, adding the rest in document order.
     */
    private static void parseTags(Element queryDefElement, QueryDefinition queryDef) {
        NodeList childrens = queryDefElement.getChildNodes();
        for (int i = 0; i < childrens.getLength(); i++) {
            Node child = childrens.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if ("tag".equals(child.getLocalName())) {
                Element tagElement = (Element) child;
                String tagText = tagElement.getTextContent();
                if (tagText != null && !"".equals(tagText=tagText.trim())) {
                    queryDef.getTag().add(tagText);
                }
            }
        }
    }

    /**
     * Builds an unattached querydef element; version and description are always written, even when
     * never set, followed by one tag element per stored tag.
     */
    public static Element generate(QueryDefinition queryDef, Document document) {
        Element root = document.createElement("querydef");
        root.setAttribute("id", queryDef.getId());
        root.setAttribute("version", String.valueOf(queryDef.getVersion()));
        
        Element nameElement = document.createElement("name");
        nameElement.setTextContent(queryDef.getName());
        root.appendChild(nameElement);
    
        Element descriptionElement = document.createElement("description");
        descriptionElement.setTextContent(queryDef.getDescription());
        root.appendChild(descriptionElement);
    
        Element vendorElement = document.createElement("vendor");
        vendorElement.setTextContent(queryDef.getVendor());
        root.appendChild(vendorElement);
    
        Element queryElement = document.createElement("query");
        queryElement.setTextContent(queryDef.getQuery());
        root.appendChild(queryElement);
        
        for (String tag : queryDef.getTag()) {
            Element tagElement = document.createElement("tag");
            tagElement.setTextContent(tag);
            root.appendChild(tagElement);
        }
        
        return root;
    }

    /**
     * May modify its argument by giving a blank id a random UUID. It then rejects a negative
     * version and a blank name, vendor or query, stopping at the first failure.
     */
    public static void validateNew(QueryDefinition queryDef) throws ConfigException {
        if (queryDef == null) {
            throw new ConfigException("?QueryDefinition");
        }
        if (queryDef.getId() == null || "".equals(queryDef.getId().trim())) {
            queryDef.setId(UUID.randomUUID().toString());
        }
        if (queryDef.getVersion() < 0) {
            throw new ConfigException("QueryDefinition version must be a positive integer");
        }
        if (queryDef.getName() == null || "".equals(queryDef.getName().trim())) {
            throw new ConfigException("QueryDefinition ?name");
        }
        if (queryDef.getVendor() == null || "".equals(queryDef.getVendor().trim())) {
            throw new ConfigException("QueryDefinition ?vendor");
        }
        if (queryDef.getQuery() == null || "".equals(queryDef.getQuery().trim())) {
            throw new ConfigException("QueryDefinition ?query");
        }
    }


    /**
     * The private constructor keeps the class static-only.
     */
    private QueryDefinition10() {}
}
