/*
 * Converts log definitions between DOM elements and LogDefinition objects and checks them. parse
 * reads a logdef element from the top down. It fills the scalar properties first, then hands off
 * to helpers for the field list, each dfconnector with its matching criteria and parsers, and the
 * tags; each helper scans only direct children, matched by local name. generate walks the object
 * in the same order to build an element tree, so a parsed definition is written back in the layout
 * parse expects. validateNew applies structural rules to objects built in code, and parse and
 * validateNew share validatePriority.
 */
package com.zalrevan.engine.config;

import com.zalrevan.engine.ws.common.Criteria;
import com.zalrevan.engine.ws.common.Dfconnector;
import com.zalrevan.engine.ws.common.FieldParser;
import com.zalrevan.engine.ws.common.FieldnameList;
import com.zalrevan.engine.ws.common.LogDefinition;
import com.zalrevan.engine.ws.common.LogDefinitionField;
import com.zalrevan.engine.ws.common.LogDefinitionFieldList;
import com.zalrevan.engine.ws.common.ParameterList;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class LogDefinition10 {
    /**
     * Operators passed to Criteria10.parseCriteria as the allowed set for each dfconnector's
     * matching criteria; the TreeSet keeps the four strings sorted and unique.
     */
    private static final Set<String> VALID_OPERATORS;
    static {
        VALID_OPERATORS = new TreeSet<String>();
        VALID_OPERATORS.add("regexp");
        VALID_OPERATORS.add("=");
        VALID_OPERATORS.add("equals");
        VALID_OPERATORS.add("endswith");
    }
    
    /**
     * Builds a LogDefinition from a logdef element and throws ConfigException at the first broken
     * rule. Version, name and vendor are required, weight is optional but must lie in 1..10, and
     * priority must be one of five words. Text values are trimmed before checking, except priority
     * and humanreadable, which are used as read. Behaviour on an absent required sub-element rests
     * on Tools.getElement.
     */
    public static LogDefinition parse(Element logDefElement) throws ConfigException {
        LogDefinition logDef = new LogDefinition();
        
        String idText = Tools.getAttribute(logDefElement, "id");
        // A missing or blank id gets a random UUID, so every parsed definition carries an id; the
        // assignment inside the condition also stores the trimmed text used on the else branch.
        if (idText == null || "".equals(idText=idText.trim())) {
            logDef.setId(UUID.randomUUID().toString());
        } else {
            logDef.setId(idText);
        }

        String versionText = Tools.getAttribute(logDefElement, "version");
        if (versionText == null || "".equals(versionText=versionText.trim())) {
            throw new ConfigException("LogDefinition version must be set!");
        }
        
        // Only decimal integers pass: "3" parses, while "3.0" or "v3" ends in the ConfigException
        // below; no range is enforced on the version.
        try {
            logDef.setVersion(Integer.parseInt(versionText));
        } catch (NumberFormatException e) {
            throw new ConfigException("LogDefinition version must be a number!");
        }
        
        Element nameElement = Tools.getElement(logDefElement, "name");
        String nameText = nameElement.getTextContent();
        if (nameText == null || "".equals(nameText=nameText.trim())) {
            throw new ConfigException("LogDefinition name must be set!");
        }
        logDef.setName(nameText);
        
        Element descriptionElement = Tools.getElement(logDefElement, "description");
        String descriptionText = descriptionElement.getTextContent();
        // Description may be empty; the trimmed text is stored, so an empty element gives an empty
        // string rather than leaving the property unset.
        if (descriptionText != null) {
            logDef.setDescription(descriptionText.trim());
        }
        
        Element vendorElement = Tools.getElement(logDefElement, "vendor");
        String vendorText = vendorElement.getTextContent();
        if (vendorText == null || "".equals(vendorText=vendorText.trim())) {
            throw new ConfigException("LogDefinition vendor must be set!");
        }
        logDef.setVendor(vendorText);
        
        Element weightElement = Tools.getElement(logDefElement, "weight");
        String weightText = weightElement.getTextContent();
        // A blank weight leaves the object's default in place. For "0" or "11" the range check
        // throws a ConfigException, which is not a NumberFormatException and so passes the catch
        // unchanged; "abc" instead becomes the must-be-a-number error.
        if (weightText != null && !"".equals(weightText=weightText.trim())) {
            try {
                int weight = Integer.parseInt(weightText);
                if (weight < 1 || weight > 10) {
                    throw new ConfigException("LogDefinition weight must be between 1 and 10!");
                }
                logDef.setWeight(weight);
            } catch (NumberFormatException e) {
                throw new ConfigException("LogDefinition weight must be a number!");
            }
        }
        
        Element priorityElement = Tools.getElement(logDefElement, "priority");
        String priorityText = priorityElement.getTextContent();
        // The raw text is validated without trimming, so it must equal one of the five words
        // exactly; "High", or "high" with surrounding whitespace, is rejected.
        validatePriority(priorityText);
        logDef.setPriority(priorityText);
        
        Element fieldsElement = Tools.getElement(logDefElement, "fields");
        // Fields come from the single fields element, whereas dfconnectors and tags are read as
        // repeated direct children of logdef itself.
        parseFields(fieldsElement, logDef);
        parseDfconnectors(logDefElement, logDef);
        
        parseTags(logDefElement, logDef);
        
        // humanreadable is optional: with the false argument the lookup may return null, which is
        // checked here, and the text is stored untrimmed.
        Element humanreadableElement = Tools.getElement(logDefElement, "humanreadable", false);
        if (humanreadableElement != null) {
            String humanreadableText = humanreadableElement.getTextContent();
            if (humanreadableText != null) {
                logDef.setHumanreadable(humanreadableText);
            }
        }
        
        return logDef;
    }

    /**
     * Appends one LogDefinitionField for each direct child named field, in document order, to the
     * object's existing field list. Text nodes, comments and other element names are skipped, and
     * deeper descendants are never visited.
     */
    private static void parseFields(Element fieldsElement, LogDefinition logDef) throws ConfigException {
        NodeList childrens = fieldsElement.getChildNodes();
        for (int i = 0; i < childrens.getLength(); i++) {
            Node child = childrens.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if ("field".equals(child.getLocalName())) {
                Element fieldElement = (Element) child;
                logDef.getFields().add(parseField(fieldElement));
            }
        }
    }

    /**
     * Only datatype is mandatory here; the name attribute is stored as read with no check, and a
     * null name is rejected only by validateNew.
     */
    private static LogDefinitionField parseField(
            Element fieldElement) throws ConfigException {
        LogDefinitionField field = new LogDefinitionField();
        String name = Tools.getAttribute(fieldElement, "name");
        field.setName(name);
        
        String datatypeText = Tools.getElementText(fieldElement, "datatype");
        if (datatypeText == null || "".equals(datatypeText=datatypeText.trim())) {
            throw new ConfigException("LogDefinition field(name:" + name + ") datatype must be set!");
        }
        field.setDatatype(datatypeText);
        
        String indexText = Tools.getElementText(fieldElement, "index");
        // Boolean.parseBoolean gives true only for "true" in any letter case; null or any other
        // text, such as "yes" or "1", gives false.
        field.setIndex(Boolean.parseBoolean(indexText));

        String storeText = Tools.getElementText(fieldElement, "store");
        field.setStore(Boolean.parseBoolean(storeText));
        
        String descriptionText = Tools.getElementText(fieldElement, "description");
        field.setDescription(descriptionText);

        // formatstring is optional and kept untrimmed, whereas alias below is trimmed;
        // generateFields writes each only when non-null, matching this optional reading.
        Element formatstringElement = Tools.getElement(fieldElement, "formatstring", false);
        if (formatstringElement != null) {
            field.setFormatstring(formatstringElement.getTextContent());
        }

        Element aliasElement = Tools.getElement(fieldElement, "alias", false);
        if (aliasElement != null) {
            String aliasText = aliasElement.getTextContent();
            if (aliasText != null) {
                field.setAlias(aliasText.trim());
            }
        }
        
        return field;
    }

    /**
     * Collects every direct dfconnector child of logdef in document order; parse accepts a
     * definition with none, while validateNew requires at least one.
     */
    private static void parseDfconnectors(Element logDefElement, LogDefinition logDef) throws ConfigException {
        NodeList childrens = logDefElement.getChildNodes();
        for (int i = 0; i < childrens.getLength(); i++) {
            Node child = childrens.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if ("dfconnector".equals(child.getLocalName())) {
                Element dfconnectorElement = (Element) child;
                Dfconnector dfcon = parseDfconnector(dfconnectorElement);
                logDef.getDfconnector().add(dfcon);
            }
        }
    }

    /**
     * Stores the df attribute without checking it, requires a matchingcriteria element whose
     * content Criteria10 parses against VALID_OPERATORS, and then gathers the parser children.
     */
    private static Dfconnector parseDfconnector(Element dfconElement) throws ConfigException {
        Dfconnector dfcon = new Dfconnector();
        String dfText = Tools.getAttribute(dfconElement, "df");
        dfcon.setDf(dfText);
        
        Element mcElement = Tools.getElement(dfconElement, "matchingcriteria");
        Criteria criteria = Criteria10.parseCriteria(mcElement, VALID_OPERATORS);
        dfcon.setMatchingcriteria(criteria);
        
        parseParsers(dfconElement, dfcon);
        
        return dfcon;
    }

    /**
     * Uses the same direct-child scan as parseFields, here over parser elements; the list keeps
     * document order, which generateDfconnector reproduces when writing.
     */
    private static void parseParsers(Element dfcElement, Dfconnector dfcon) throws ConfigException {
        NodeList childrens = dfcElement.getChildNodes();
        for (int i = 0; i < childrens.getLength(); i++) {
            Node child = childrens.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if ("parser".equals(child.getLocalName())) {
                Element parserElement = (Element) child;
                FieldParser parser = parseParser(parserElement);
                dfcon.getParser().add(parser);
            }
        }
    }

    /**
     * The parameters, inputfields and outputfields containers are all looked up with the
     * two-argument form of Tools.getElement, and each list is built fresh before being set on the
     * parser.
     */
    private static FieldParser parseParser(Element fpElement) throws ConfigException {
        FieldParser parser = new FieldParser();
        String functionText = Tools.getAttribute(fpElement, "function");
        parser.setFunction(functionText);

        Element parametersElement = Tools.getElement(fpElement, "parameters");
        ParameterList parameters = new ParameterList();
        parseParserParams(parametersElement, parameters);
        parser.setParameters(parameters);
        
        Element inputfieldsElement = Tools.getElement(fpElement, "inputfields");
        FieldnameList inputFields = new FieldnameList();
        parseFieldnameList(inputfieldsElement, inputFields);
        parser.setInputfields(inputFields);
        
        Element outputfieldsElement = Tools.getElement(fpElement, "outputfields");
        FieldnameList outputFields = new FieldnameList();
        parseFieldnameList(outputfieldsElement, outputFields);
        parser.setOutputfields(outputFields);
        
        return parser;
    }

    /**
     * Field names are taken as raw text content, untrimmed, and empty ones are still added, unlike
     * tags.
     */
    private static void parseFieldnameList(Element listElement, FieldnameList list) {
        NodeList childrens = listElement.getChildNodes();
        for (int i = 0; i < childrens.getLength(); i++) {
            Node child = childrens.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if ("field".equals(child.getLocalName())) {
                Element fieldElement = (Element) child;
                String fieldName = fieldElement.getTextContent();
                list.getField().add(fieldName);
            }
        }
    }

    /**
     * Tags are trimmed and blank ones dropped, so a tag holding only spaces adds nothing, while
     * one holding " a " adds "a".
     */
    private static void parseTags(Element logDefElement, LogDefinition logDef) {
        NodeList childrens = logDefElement.getChildNodes();
        for (int i = 0; i < childrens.getLength(); i++) {
            Node child = childrens.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if ("tag".equals(child.getLocalName())) {
                Element tagElement = (Element) child;
                String tagText = tagElement.getTextContent();
                if (tagText != null && !"".equals(tagText=tagText.trim())) {
                    logDef.getTag().add(tagText);
                }
            }
        }
    }

    /**
     * Parameter text is passed through as read, keeping surrounding whitespace and empty values.
     */
    private static void parseParserParams(Element paramsElement, ParameterList params) {
        NodeList childrens = paramsElement.getChildNodes();
        for (int i = 0; i < childrens.getLength(); i++) {
            Node child = childrens.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if ("parameter".equals(child.getLocalName())) {
                Element parameterElement = (Element) child;
                String parameterText = parameterElement.getTextContent();
                params.add(parameterText);
            }
        }
    }

    /**
     * Writes a logdef element in the child order parse reads. The order is name, description,
     * vendor, weight, priority and fields, then repeated dfconnector and tag elements, with
     * humanreadable only when set. The element is created by the given document but not attached;
     * the caller must append it. Weight is always written, so whatever value the object holds, set
     * or default, appears in the output.
     */
    public static Element generate(LogDefinition logDef, Document document) {
        Element root = document.createElement("logdef");
        root.setAttribute("id", logDef.getId());
        root.setAttribute("version", String.valueOf(logDef.getVersion()));
        
        Element nameElement = document.createElement("name");
        nameElement.setTextContent(logDef.getName());
        root.appendChild(nameElement);

        Element descriptionElement = document.createElement("description");
        descriptionElement.setTextContent(logDef.getDescription());
        root.appendChild(descriptionElement);

        Element vendorElement = document.createElement("vendor");
        vendorElement.setTextContent(logDef.getVendor());
        root.appendChild(vendorElement);

        Element weightElement = document.createElement("weight");
        weightElement.setTextContent(String.valueOf(logDef.getWeight()));
        root.appendChild(weightElement);

        Element priorityElement = document.createElement("priority");
        priorityElement.setTextContent(logDef.getPriority());
        root.appendChild(priorityElement);
        
        Element fieldsElement = generateFields(logDef.getFields(), document);
        root.appendChild(fieldsElement);
        
        for (Dfconnector dfcon : logDef.getDfconnector()) {
            Element dfconElement = generateDfconnector(dfcon, document);
            root.appendChild(dfconElement);
        }

        for (String tag : logDef.getTag()) {
            Element tagElement = document.createElement("tag");
            tagElement.setTextContent(tag);
            root.appendChild(tagElement);
        }

        if (logDef.getHumanreadable() != null) {
            Element humanreadableElement = document.createElement("humanreadable");
            humanreadableElement.setTextContent(logDef.getHumanreadable());
            root.appendChild(humanreadableElement);        
        }
        
        return root;
    }

    /**
     * Criteria10 serialises the matching criteria under the element name matchingcriteria, the
     * same name parseDfconnector looks up.
     */
    private static Element generateDfconnector(Dfconnector dfcon, Document document) {
        Element dfconElement = document.createElement("dfconnector");
        dfconElement.setAttribute("df", dfcon.getDf());
        
        Element mcElement = Criteria10.generateCriteria(
                dfcon.getMatchingcriteria(), "matchingcriteria", document);
        dfconElement.appendChild(mcElement);
        
        for (FieldParser fp : dfcon.getParser()) {
            Element fpElement = generateParser(fp, document);
            dfconElement.appendChild(fpElement);
        }
        
        return dfconElement;
    }

    /**
     * Emits all three container elements even when their lists are empty, so the output always
     * holds the elements parseParser looks up.
     */
    private static Element generateParser(FieldParser fieldParser, Document document) {
        Element fpElement = document.createElement("parser");
        fpElement.setAttribute("function", fieldParser.getFunction());
        
        Element parametersElement = document.createElement("parameters");
        fpElement.appendChild(parametersElement);
        for (String parameter : fieldParser.getParameters().getParameter()) {
            Element parameterElement = document.createElement("parameter");
            parameterElement.setTextContent(parameter);
            parametersElement.appendChild(parameterElement);
        }
        
        Element inputfieldsElement = document.createElement("inputfields");
        fpElement.appendChild(inputfieldsElement);
        for (String inputfield : fieldParser.getInputfields().getField()) {
            Element fieldElement = document.createElement("field");
            fieldElement.setTextContent(inputfield);
            inputfieldsElement.appendChild(fieldElement);
        }
        
        Element outputfieldsElement = document.createElement("outputfields");
        fpElement.appendChild(outputfieldsElement);
        for (String outputfield : fieldParser.getOutputfields().getField()) {
            Element fieldElement = document.createElement("field");
            fieldElement.setTextContent(outputfield);
            outputfieldsElement.appendChild(fieldElement);
        }
        
        return fpElement;
    }

    /**
     * For each field, datatype, index, store and description are always written; index and store
     * become "true" or "false", which Boolean.parseBoolean reads back to the same value.
     */
    private static Element generateFields(LogDefinitionFieldList ltfl, Document document) {
        Element fieldsElement = document.createElement("fields");
        for (LogDefinitionField ltf : ltfl.getField()) {
            Element fieldElement = document.createElement("field");
            fieldElement.setAttribute("name", ltf.getName());
        
            Element datatypeElement = document.createElement("datatype");
            datatypeElement.setTextContent(ltf.getDatatype());
            fieldElement.appendChild(datatypeElement);
            
            Element indexElement = document.createElement("index");
            indexElement.setTextContent(Boolean.toString(ltf.getIndex()));
            fieldElement.appendChild(indexElement);
            
            Element storeElement = document.createElement("store");
            storeElement.setTextContent(Boolean.toString(ltf.getStore()));
            fieldElement.appendChild(storeElement);
            
            Element descriptionElement = document.createElement("description");
            descriptionElement.setTextContent(ltf.getDescription());
            fieldElement.appendChild(descriptionElement);
            
            if (ltf.getFormatstring() != null) {
                Element formatstringElement = document.createElement("formatstring");
                formatstringElement.setTextContent(ltf.getFormatstring());
                fieldElement.appendChild(formatstringElement);
            }
            
            if (ltf.getAlias() != null) {
                Element aliasElement = document.createElement("alias");
                aliasElement.setTextContent(ltf.getAlias());
                fieldElement.appendChild(aliasElement);
            }
            
            fieldsElement.appendChild(fieldElement);
        }
        return fieldsElement;
    }
    
    /**
     * Checks a LogDefinition built outside parse before it is accepted as new, and may modify its
     * argument by replacing a blank id with a random UUID. It is stricter than parse in places:
     * weight must lie within 1..10 even if never set, and the definition needs at least one field,
     * one dfconnector and one parser per dfconnector. Messages name a missing part with a leading
     * question mark.
     */
    public static void validateNew(LogDefinition logDef) throws ConfigException {
        if (logDef == null) {
            throw new ConfigException("?LogDefinition");
        }
        if (logDef.getId() == null || "".equals(logDef.getId().trim())) {
            logDef.setId(UUID.randomUUID().toString());
        }
        if (logDef.getName() == null || "".equals(logDef.getName().trim())) {
            throw new ConfigException("LogDefinition ?name");
        }
        if (logDef.getVendor() == null || "".equals(logDef.getVendor().trim())) {
            throw new ConfigException("LogDefinition ?vendor");
        }
        if (logDef.getWeight() < 1 || logDef.getWeight() > 10) {
            throw new ConfigException("LogDefinition weight not in [1..10]");
        }
        validatePriority(logDef.getPriority());
        
        LogDefinitionFieldList ltfl = logDef.getFields();
        if (ltfl == null) {
            throw new ConfigException("LogDefinition ?fields");
        }
        if (ltfl.getField().size() < 1) {
            throw new ConfigException("LogDefinition fields ?field");
        }
        for (LogDefinitionField ltf : ltfl.getField()) {
            if (ltf.getName() == null) {
                throw new ConfigException("LogDefinition fields field ?name");
            }
            if (ltf.getDatatype() == null) {
                throw new ConfigException("LogDefinition fields field ?datatype");
            }
        }
        
        if (logDef.getDfconnector().size() < 1) {
            throw new ConfigException("LogDefinition ?dfconnector");
        }
        for (Dfconnector dfcon : logDef.getDfconnector()) {
            if (dfcon.getDf() == null) {
                throw new ConfigException("LogDefinition dfconnector ?df");
            }
            if (dfcon.getMatchingcriteria() == null) {
                throw new ConfigException("LogDefinition dfconnector ?matchingcriteria");
            }
            // Checking of the criteria's own content is delegated to Criteria10 once the criteria
            // object is known to exist.
            Criteria10.validateNew(dfcon.getMatchingcriteria());
            if (dfcon.getParser().size() < 1) {
                throw new ConfigException("LogDefinition dfconnector ?parser");
            }
            for (FieldParser fp : dfcon.getParser()) {
                if (fp.getFunction() == null) {
                    throw new ConfigException("LogDefinition dfconnector parser ?function");
                }
                ParameterList params = fp.getParameters();
                if (params == null) {
                    throw new ConfigException("LogDefinition dfconnector parser ?parameters");
                }
                FieldnameList ifl = fp.getInputfields();
                if (ifl == null) {
                    throw new ConfigException("LogDefinition dfconnector parser ?inputfields");
                }
                FieldnameList ofl = fp.getOutputfields();
                if (ofl == null) {
                    throw new ConfigException("LogDefinition dfconnector parser ?outputfields");
                }
                // Output fields need at least one entry, whereas input fields only need the list
                // to exist and may be empty.
                if (ofl.getField().size() < 1) {
                    throw new ConfigException("LogDefinition dfconnector parser outputfields ?field");
                }
            }
        }
    }

    /**
     * Accepts exactly critical, high, medium, low or noise, compared case-sensitively with no
     * trimming. Null fails with its own message; any other value is named in the error.
     */
    public static void validatePriority(String priority) throws ConfigException {
        if (priority == null) {
            throw new ConfigException("LogDefinition priority must be set!");
        }
        if (!"critical".equals(priority)
                && !"high".equals(priority)
                && !"medium".equals(priority)
                && !"low".equals(priority)
                && !"noise".equals(priority)) {
            throw new ConfigException("LogDefinition unknown priority: " + priority);
        }
    }


    /**
     * The private constructor keeps the class static-only; it is never instantiated.
     */
    private LogDefinition10() {}
}
