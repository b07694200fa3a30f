/*
 * Converts statistic definitions between their DOM form and the web service objects. parse reads
 * the id, name, description, timeslice, dimensions and quantitatives, then passes the result to
 * validate. generate writes the same shape back. validateNew checks a definition built in code,
 * and validate holds the timeslice and quantitative rules shared by both paths. No state is kept
 * between calls.
 */
package com.zalrevan.engine.config;

import com.zalrevan.engine.ws.common.StatisticDefinition;
import com.zalrevan.engine.ws.common.StatisticDefinitionDimension;
import com.zalrevan.engine.ws.common.StatisticDefinitionQuantitative;

import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes a statdef element:
 * statdef(@id) with name, description, timeslice (seconds), dimension(@logfield) elements holding
 * include and exclude values, and quantitative(@name, @function) elements.
 */
public final class StatisticDefinition10 {
    /**
     * Checks run in this order: name, then timeslice presence and format, then the child elements,
     * then validate. The first failure throws, and the partly built object is dropped.
     */
    public static StatisticDefinition parse(Element statDefElement) throws ConfigException {
        StatisticDefinition statDef = new StatisticDefinition();

        String idText = Tools.getAttribute(statDefElement, "id");
        // A missing or blank id gets a fresh random UUID, so re-parsing an element without an id
        // changes its id each time.
        if (idText == null || "".equals(idText = idText.trim())) {
            statDef.setId(UUID.randomUUID().toString());
        } else {
            statDef.setId(idText);
        }

        String nameText = Tools.getElementText(statDefElement, "name");
        if (nameText == null || "".equals(nameText = nameText.trim())) {
            throw new ConfigException("StatisticDefinition name must be set!");
        }
        statDef.setName(nameText);

        String descriptionText = Tools.getElementText(statDefElement, "description");
        if (descriptionText != null) {
            statDef.setDescription(descriptionText.trim());
        }

        // The text is trimmed before parsing, so " 60 " becomes 60.
        String timesliceText = Tools.getElementText(statDefElement, "timeslice");
        if (timesliceText == null || "".equals(timesliceText = timesliceText.trim())) {
            throw new ConfigException("StatisticDefinition timeslice must be set!");
        }
        // parseInt rejects "60s", "1.5" and values beyond int range such as "3000000000". "0" and
        // "-5" parse here and are rejected later by validate.
        try {
            statDef.setTimeslice(Integer.parseInt(timesliceText));
        } catch (NumberFormatException e) {
            throw new ConfigException("StatisticDefinition timeslice must be a number!");
        }

        // Dimensions and quantitatives may be interleaved in the element. Each goes to its own
        // list in document order, and unknown children are skipped.
        NodeList childrens = statDefElement.getChildNodes();
        for (int i = 0; i < childrens.getLength(); i++) {
            Node child = childrens.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if ("dimension".equals(child.getLocalName())) {
                statDef.getDimension().add(parseDimension((Element) child));
            } else if ("quantitative".equals(child.getLocalName())) {
                Element quantElement = (Element) child;
                StatisticDefinitionQuantitative quant = new StatisticDefinitionQuantitative();
                // Missing name or function attributes give null here; validate rejects a null or
                // blank function but allows a null name.
                quant.setName(Tools.getAttribute(quantElement, "name"));
                quant.setFunction(Tools.getAttribute(quantElement, "function"));
                statDef.getQuantitative().add(quant);
            }
        }

        // Runs after the loop because it needs the quantitative list filled.
        validate(statDef);

        return statDef;
    }

    /**
     * A missing logfield attribute leaves the logfield null. Include and exclude values keep their
     * document order, and an empty include element adds an empty string.
     */
    private static StatisticDefinitionDimension parseDimension(Element dimElement) {
        StatisticDefinitionDimension dim = new StatisticDefinitionDimension();
        dim.setLogfield(Tools.getAttribute(dimElement, "logfield"));
        NodeList childrens = dimElement.getChildNodes();
        for (int i = 0; i < childrens.getLength(); i++) {
            Node child = childrens.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // Values are kept as written, since field values are matched exactly.
            if ("include".equals(child.getLocalName())) {
                dim.getInclude().add(child.getTextContent());
            } else if ("exclude".equals(child.getLocalName())) {
                dim.getExclude().add(child.getTextContent());
            }
        }
        return dim;
    }

    /**
     * Returns an unattached element built in the given document. Elements are created without a
     * namespace, so their local name is null, and parse can read them only after the document is
     * saved and parsed again.
     */
    public static Element generate(StatisticDefinition statDef, Document document) {
        Element root = document.createElement("statdef");
        root.setAttribute("id", statDef.getId());

        Element nameElement = document.createElement("name");
        nameElement.setTextContent(statDef.getName());
        root.appendChild(nameElement);

        Element descriptionElement = document.createElement("description");
        descriptionElement.setTextContent(statDef.getDescription());
        root.appendChild(descriptionElement);

        Element timesliceElement = document.createElement("timeslice");
        // Written as plain decimal, so parse reads back the same int.
        timesliceElement.setTextContent(String.valueOf(statDef.getTimeslice()));
        root.appendChild(timesliceElement);

        // All dimensions are written before all quantitatives, whatever their order when parsed.
        // parse reads them into separate lists, so this changes nothing on reading back.
        for (StatisticDefinitionDimension dim : statDef.getDimension()) {
            Element dimElement = document.createElement("dimension");
            dimElement.setAttribute("logfield", dim.getLogfield());
            for (String include : dim.getInclude()) {
                Element includeElement = document.createElement("include");
                includeElement.setTextContent(include);
                dimElement.appendChild(includeElement);
            }
            for (String exclude : dim.getExclude()) {
                Element excludeElement = document.createElement("exclude");
                excludeElement.setTextContent(exclude);
                dimElement.appendChild(excludeElement);
            }
            root.appendChild(dimElement);
        }

        for (StatisticDefinitionQuantitative quant : statDef.getQuantitative()) {
            Element quantElement = document.createElement("quantitative");
            quantElement.setAttribute("name", quant.getName());
            quantElement.setAttribute("function", quant.getFunction());
            root.appendChild(quantElement);
        }

        return root;
    }

    /**
     * Checks a definition built in code rather than parsed; a missing or blank id becomes a random
     * UUID.
     */
    public static void validateNew(StatisticDefinition statDef) throws ConfigException {
        // Unlike parse, this changes the given object and assigns the id before the name check, so
        // a rejected definition may still have gained an id. Name and other values are not
        // trimmed.
        if (statDef == null) {
            throw new ConfigException("?StatisticDefinition");
        }
        if (statDef.getId() == null || "".equals(statDef.getId().trim())) {
            statDef.setId(UUID.randomUUID().toString());
        }
        if (statDef.getName() == null || "".equals(statDef.getName().trim())) {
            throw new ConfigException("StatisticDefinition ?name");
        }
        validate(statDef);
    }

    /**
     * The rules shared by parse and validateNew. The timeslice divides entry times, and the first
     * quantitative is the one the store reads first, so both must be there.
     */
    private static void validate(StatisticDefinition statDef) throws ConfigException {
        // Rejects zero and negatives, such as a timeslice of 0 that parse accepted as a number.
        if (statDef.getTimeslice() < 1) {
            throw new ConfigException("StatisticDefinition timeslice must be a positive integer!");
        }
        List<StatisticDefinitionQuantitative> quants = statDef.getQuantitative();
        // At least one quantitative must exist; a definition with only dimensions fails here.
        if (quants == null || quants.size() < 1) {
            throw new ConfigException("StatisticDefinition ?quantitative");
        }
        for (StatisticDefinitionQuantitative quant : quants) {
            if (quant.getFunction() == null || "".equals(quant.getFunction().trim())) {
                // A quantitative without a name appears as "name:null" in the message.
                throw new ConfigException("StatisticDefinition quantitative(name:" + quant.getName() + ") ?function");
            }
        }
    }


    /**
     * Only static methods are offered, so no instances are made.
     */
    private StatisticDefinition10() {}
}
