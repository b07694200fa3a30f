/*
 * Builds a PDF report file from a ReportDefinition: a cover page, then one block of content per
 * section, with data taken from the index and statistic services given to the constructor.
 * generate opens an iText Document on the target file, registers a header page event, writes the
 * cover through addCoverPageContent and hands each section to the text, stat or query handler by
 * its type string. All three handlers append to the same open Document. Each handler reads its
 * settings through getParam and skips its section with a log warning when a required parameter is
 * missing or invalid. Fonts come from Liberation TrueType files registered in the static
 * initializer, and HTML text is parsed with a FontProvider that maps font families onto those
 * files.
 */
package com.zalrevan.engine.reporter;

import com.itextpdf.awt.PdfGraphics2D;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.FontProvider;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.html.simpleparser.HTMLWorker;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;
import com.zalrevan.engine.ais.IndexService;
import com.zalrevan.engine.ais.SearchJob;
import com.zalrevan.engine.ais.SearchJobInitException;
import com.zalrevan.engine.ais.SearchResultHolder;
import com.zalrevan.engine.config.StaticCfg;
import com.zalrevan.engine.statistic.Statistic;
import com.zalrevan.engine.statistic.StatisticService;
import com.zalrevan.engine.util.DF;
import com.zalrevan.engine.ws.common.ReportDefinition;
import com.zalrevan.engine.ws.common.ReportDefinitionSection;
import com.zalrevan.engine.ws.common.ReportDefinitionSectionParameter;
import com.zalrevan.engine.ws.result.StatDataResult;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class PdfGenerator {

    private final static Logger LOG = Logger.getLogger(PdfGenerator.class);

    /**
     * Classpath resource used twice: once as the page header image and once, scaled, on the cover
     * page.
     */
    public final static URL LOGO_URL = PdfGenerator.class.getResource("/com/zalrevan/engine/resources/zalrevan_pdf_logo.jpg");

    public final static String PDF_CONTENT_TYPE = "application/pdf";

    /**
     * Supplies the search jobs behind "query" sections.
     */
    private final IndexService iService;
    /**
     * Supplies statistic definitions and their data for "stat" sections.
     */
    private final StatisticService sService;

    public PdfGenerator(IndexService iService, StatisticService sService) {
        this.iService = iService;
        this.sService = sService;
    }


    /**
     * Writes the whole report to file in a single pass. start is the generation time shown on the
     * cover. range bounds every stat and query section. Any exception from a handler propagates to
     * the caller, and the file may then be left incomplete.
     */
    public void generate(ReportDefinition reportDef, File file, long start, DateRange range) throws Exception {
        String generated = DF.gmttz(start);

        // A4 with margins of 36 points left and right, 64 top and 40 bottom. The chart sizing in
        // handleStatSection subtracts these same side and top values.
        Document document = new Document(PageSize.A4, 36f, 36f, 64f, 40f);
        FileOutputStream out = new FileOutputStream(file);
        try {
            PdfWriter writer = PdfWriter.getInstance(document, out);

            // The event is set before document.open, so every page, the cover included, goes
            // through it with the logo, the report name and a 10-point sans font.
            ZalreVanHeaderPageEvent event = new ZalreVanHeaderPageEvent(
                    Image.getInstance(LOGO_URL), reportDef.getName(), sansFont(10f));
            writer.setPageEvent(event);

            document.open();
            document.addTitle("ZalreVan Report");
            document.addCreationDate();
            document.addCreator("ZalreVan engine");

            // The time period text is the two range ends passed through DF.gmttz and joined with "
            // - ".
            addCoverPageContent(document, reportDef, generated, DF.gmttz(range.from) + " - " + DF.gmttz(range.to));
            // Forces the first section onto a fresh page, so the cover page holds only cover
            // content.
            document.newPage();

            // Sections are rendered in definition order. A section with any other type string, or
            // a null type, is skipped without a warning.
            for (ReportDefinitionSection section: reportDef.getReportsection()) {
                if ("text".equals(section.getType())) {
                    handleTextSection(document, section);
                } else if ("stat".equals(section.getType())) {
                    handleStatSection(document, writer, section, range);
                } else if ("query".equals(section.getType())) {
                    handleQuerySection(document, section, range);
                }
            }


            document.close();
        } finally {
            // Closed here too when a section fails and the document is left open.
            out.close();
        }

    }

    /**
     * Lays out the cover page from top to bottom: spacer, logo, spacer, "REPORT" heading, report
     * name, spacer, then a borderless description, generated and period table.
     */
    private void addCoverPageContent(Document document, ReportDefinition reportDef, String generated, String timePeriod) throws IOException, DocumentException {
        // A paragraph holding one space with a leading of 100 points acts as vertical padding. The
        // later spacers of 100 and 130 points push the title and the table further down the page.
        document.add(new Paragraph(100, " ", defaultFont()));

        Image img = Image.getInstance(LOGO_URL);
        // scaleToFit keeps the aspect ratio, so the 70-point height is the binding limit unless
        // the logo is more than about 14 times wider than it is tall (1000 / 70).
        img.scaleToFit(1000f, 70f);
        img.setAlignment(Image.MIDDLE);
        document.add(img);

        document.add(new Paragraph(100f, " ", defaultFont()));

        Paragraph title = new Paragraph("REPORT", sansFont(24f));
        title.setAlignment(Paragraph.ALIGN_CENTER);
        document.add(title);

        title = new Paragraph(reportDef.getName(), sansFont(22f));
        title.setAlignment(Paragraph.ALIGN_CENTER);
        document.add(title);

        document.add(new Paragraph(130f, " ", defaultFont()));

        Font serif12Bold = serif12BoldFont();
        Font serif12 = serif12Font();

        // Relative widths 25:75 give the label column a quarter of a table that spans 75 percent
        // of the text width.
        PdfPTable table = new PdfPTable(new float[]{25, 75});
        table.setWidthPercentage(75f);

        PdfPCell cell = new PdfPCell(new Phrase("Description:", serif12Bold));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(reportDef.getDescription(), serif12));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("Generated:", serif12Bold));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(generated, serif12));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("Time period:", serif12Bold));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(timePeriod, serif12));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);

        document.add(table);

    }

    /**
     * Adds free text as either a plain 12-point paragraph or parsed HTML elements. An absent or
     * empty "text" parameter skips the section before any page break happens.
     */
    private void handleTextSection(Document document, ReportDefinitionSection section) throws DocumentException {
        String text = getParam(section, "text");
        if (text == null || text.equals("")) {
            LOG.warn("text is null or empty");
            return;
        }
        // Unlike the stat and query sections, a page break happens here only when "newpage" is
        // "true", because Boolean.parseBoolean(null) is false.
        String newpage = getParam(section, "newpage");
        if (Boolean.parseBoolean(newpage)) {
            // The page size must be set before newPage, because it applies to the next page. The
            // reset to A4 portrait undoes a landscape size left by an earlier query section.
            document.setPageSize(PageSize.A4);
            document.newPage();
        }

        boolean textIsHtml = false;
        String textIsHtmlTxt = getParam(section, "textIsHtml");
        if (textIsHtmlTxt != null) {
            if (Boolean.parseBoolean(textIsHtmlTxt.trim())) {
                textIsHtml = true;
            }
        }
        if (textIsHtml) {
            try {
                List<Element> objects = parseHtml(text);
                for (Element p : objects) {
                    document.add(p);
                }
            } catch (IOException e) {
                LOG.warn("text is not valid html", e);
            }
        } else {
            document.add(new Paragraph(text, defaultFont()));
        }


    }

    /**
     * Renders one chart. It validates the parameters, fetches the data, and only then breaks the
     * page, writes a name and description table, and draws the chart. A failure at any check
     * returns before anything is added, so a skipped section leaves no empty page.
     */
    private void handleStatSection(Document document, PdfWriter writer, ReportDefinitionSection section, DateRange range) throws DocumentException {
        String statDefId = getParam(section, "statDefId");
        if (statDefId == null || "".equals(statDefId)) {
            LOG.warn("statDefId is null or empty");
            return;
        }
        Statistic stat = sService.getStat(statDefId);
        if (stat == null) {
            LOG.warn("stat is null");
            return;
        }
        String dimension = getParam(section, "dimension");
        if (dimension == null || dimension.equals("")) {
            LOG.warn("dimension is null or empty");
            return;
        }

        // top stays null when the parameter is absent or not an integer, and the data query then
        // falls back to MAX_TOP.
        Integer top = null;
        String topTxt = getParam(section, "top");
        if (topTxt != null) {
            try {
                top = Integer.parseInt(topTxt.trim());
            } catch(NumberFormatException nfe) {
                LOG.warn("top not number");
            }
        }
        String type = getParam(section, "type");
        if (type == null) {
            LOG.warn("type is null");
            return;
        }
        // Checking the type before fetching data keeps an unknown chart type from costing a
        // statistic query. The same five names are dispatched below.
        if (!("bar".equals(type) || "stackedbar".equals(type) || "pie".equals(type)
                || "line".equals(type) || "sumline".equals(type))) {
            LOG.warn("type not in: bar, stackedbar, pie, line, sumline");
            return;
        }

        StatDataResult sdr;
        // Only values from 1 to MAX_TOP are honoured. For example, a top of 0 or a top above
        // MAX_TOP is replaced by MAX_TOP, just like a missing one.
        if (top != null && top >= 1 && top <= StatisticService.MAX_TOP) {
            sdr = sService.getStatData(stat, range.from, range.to, dimension, top);
        } else {
            sdr = sService.getStatData(stat, range.from, range.to, dimension, StatisticService.MAX_TOP);
        }

        // Status 0 counts as success, and any other value skips the chart.
        if (sdr.getStatus() != 0) {
            LOG.warn("gathering stat data error, status: " + sdr.getStatus());
            return;
        }

        String newpage = getParam(section, "newpage");
        // A missing "newpage" means break, so each chart starts its own page unless the parameter
        // is given and is not "true".
        if (newpage == null || Boolean.parseBoolean(newpage)) {
            document.setPageSize(PageSize.A4);
            document.newPage();
        }

        Font sans12Bold = sansFont(12f, Font.BOLD);
        Font sans12 = sansFont(12f);

        PdfPTable statTable = new PdfPTable(2);
        statTable.setWidths(new int[]{20, 80});
        // On A4 the right edge is 595 points, so the table is locked to 595 - 68 = 527 points.
        statTable.setTotalWidth(document.getPageSize().getRight() - (36 + 32));
        statTable.setLockedWidth(true);

        PdfPCell cell = new PdfPCell(new Phrase("Name:", sans12Bold));
        cell.setBorder(PdfPCell.NO_BORDER);
        statTable.addCell(cell);
        cell = new PdfPCell(new Phrase(stat.getName(), sans12));
        cell.setBorder(PdfPCell.NO_BORDER);
        statTable.addCell(cell);

        cell = new PdfPCell(new Phrase("Description:", sans12Bold));
        cell.setBorder(PdfPCell.NO_BORDER);
        statTable.addCell(cell);
        cell= new PdfPCell(new Phrase(stat.getDescription(), sans12));
        cell.setBorder(PdfPCell.NO_BORDER);
        statTable.addCell(cell);
        document.add(statTable);

        document.add(new Paragraph(" ", defaultFont()));

        PdfContentByte content = writer.getDirectContent();
        // The chart fills the text width and half the height left after the 36 and 64 point
        // margins. On A4 that is 595 - 72 = 523 by (842 - 100) / 2 = 371 points.
        float width = document.getPageSize().getWidth() - 36 - 36;
        float height = (document.getPageSize().getHeight() - 36 - 64) / 2;

        // The chart is drawn as vector graphics into a PdfTemplate through PdfGraphics2D, and the
        // template is then wrapped as an Image. Because of this, it flows with the document
        // content instead of sitting at a fixed position.
        PdfTemplate chartTemplate1 = content.createTemplate(width, height);
        Graphics2D g2d1 = new PdfGraphics2D(chartTemplate1, width, height);
        Rectangle2D r2d1 = new Rectangle2D.Double(0, 0, width, height);

        if ("bar".equals(type)) {
            ChartUtils.writeBarChart(g2d1, r2d1, sdr);
        } else if ("stackedbar".equals(type)) {
            ChartUtils.writeStackedBarChart(g2d1, r2d1, sdr);
        } else if ("pie".equals(type)) {
            ChartUtils.writePieChart(g2d1, r2d1, sdr);
        } else if ("line".equals(type)) {
            // The boolean flag is the only difference between "line" and "sumline".
            ChartUtils.writeLineChart(g2d1, r2d1, sdr, false);
        } else if ("sumline".equals(type)) {
            ChartUtils.writeLineChart(g2d1, r2d1, sdr, true);
        }
        // dispose completes the drawing into the template. It has to run before the template is
        // wrapped and added.
        g2d1.dispose();

        document.add(Image.getInstance(chartTemplate1));

    }

    /**
     * Runs a search over the range and writes the hits as a table. The columns are either the
     * seven default columns or those named in "fieldList", with optional headings, widths and
     * alignments. A missing query, startRow or endRow, a non-numeric row bound, or a search job
     * that fails to initialise skips the section.
     */
    private void handleQuerySection(Document document, ReportDefinitionSection section, DateRange range) throws DocumentException {
        String query = getParam(section, "query");
        if (query == null) {
            LOG.warn("query null");
            return;
        }
        String sortBy = getParam(section, "sortBy");

        String startRowValue = getParam(section, "startRow");
        if (startRowValue == null) {
            LOG.warn("startRow null");
            return;
        }
        String[] fieldList = null;
        String flParam = getParam(section, "fieldList");
        if (flParam != null && !"".equals(flParam.trim())) {
            // For example, "a, b ,c" becomes {"a", "b", "c"}. The array length fixes the column
            // count for the headings, widths, alignments and colspans below.
            fieldList  = flParam.trim().split(",");
            for (int i=0; i<fieldList.length; i++) {
                fieldList[i] = fieldList[i].trim();
            }
        }
        String[] fieldNames = null;
        String fnParam = getParam(section, "fieldNames");
        // "fieldNames" is read only when fieldList is set. Missing headings fall back to the field
        // name: with fields a,b,c and names "A,B", the headings are A, B, c.
        if (fieldList != null && fnParam != null && !"".equals(fnParam.trim())) {
            fieldNames = new String[fieldList.length];
            String[] fieldNamesStrs  = fnParam.trim().split(",");
            for (int i=0; i<fieldList.length; i++) {
                if (i < fieldNamesStrs.length) {
                    fieldNames[i] = fieldNamesStrs[i].trim();
                } else {
                    fieldNames[i] = fieldList[i];
                }
            }
        }

        float[] fieldWidths = null;
        if (fieldList != null) {
            String fwParam = getParam(section, "fieldWidths");
            if (fwParam != null && !"".equals(fwParam.trim())) {
                // Each width is relative. An entry that is missing or unparsable becomes 1, so
                // "2,x" for three fields gives 2, 1, 1 and logs a warning for x.
                fieldWidths = new float[fieldList.length];
                String[] fieldWidthsStrs  = fwParam.trim().split(",");
                for (int i=0; i<fieldList.length; i++) {
                    if (i < fieldWidthsStrs.length) {
                        String widthStr = fieldWidthsStrs[i].trim();
                        try {
                            fieldWidths[i] = Float.parseFloat(widthStr);
                        } catch(NumberFormatException nfe) {
                            LOG.warn("Unable to parse float: " + widthStr);
                            fieldWidths[i] = 1f;
                        }
                    } else {
                        fieldWidths[i] = 1f;
                    }
                }
            }
        }

        int[] fieldAligns = null;
        if (fieldList != null) {
            String faParam = getParam(section, "fieldAligns");
            if (faParam != null && !"".equals(faParam.trim())) {
                // Matching is case-insensitive. An alignment that is missing or not recognised
                // falls back to left.
                fieldAligns = new int[fieldList.length];
                String[] fieldAlignsStrs  = faParam.trim().split(",");
                for (int i=0; i<fieldList.length; i++) {
                    if (i < fieldAlignsStrs.length) {
                        String alignStr = fieldAlignsStrs[i].trim();
                        if ("left".equalsIgnoreCase(alignStr)) {
                            fieldAligns[i] = Element.ALIGN_LEFT;
                        } else if ("center".equalsIgnoreCase(alignStr)) {
                            fieldAligns[i] = Element.ALIGN_CENTER;
                        } else if ("right".equalsIgnoreCase(alignStr)) {
                            fieldAligns[i] = Element.ALIGN_RIGHT;
                        } else {
                            LOG.warn("Unable to parse align: " + alignStr);
                            fieldAligns[i] = Element.ALIGN_LEFT;
                        }
                    } else {
                        fieldAligns[i] = Element.ALIGN_LEFT;
                    }
                }
            }
        }

        int startRow;
        try {
            startRow = Integer.parseInt(startRowValue);
        } catch(NumberFormatException nfe) {
            LOG.warn("startRow not number");
            return;
        }

        String endRowValue = getParam(section, "endRow");
        if (endRowValue == null) {
            LOG.warn("endRow null");
            return;
        }
        int endRow;
        try {
            endRow = Integer.parseInt(endRowValue);
        } catch(NumberFormatException nfe) {
            LOG.warn("endRow not number");
            return;
        }

        SearchJob searchJob;
        try {
            // The search is scoped to the report range and to the startRow to endRow window given
            // in the section.
            searchJob = iService.newSearchJob(query, sortBy, range.from, range.to, startRow, endRow);
        } catch (SearchJobInitException e) {
            LOG.warn(e.getMessage());
            return;
        }
        searchJob.start();

        // Loops until the job reports it has finished, waiting up to the given 1,000 milliseconds
        // per call. The hit count and results are read only after this.
        while (!searchJob.procFinished(1_000L)) {}

        String tableTitle = "Query: \"" + query + "\"" +
                (sortBy == null ? "" : ". Sorted by:" + sortBy) +
                ". Total rows: " + searchJob.getHits();

        String newpage = getParam(section, "newpage");
        // Query tables start on a landscape A4 page by default. If "newpage" is given and is not
        // "true", the page size is left as it is and the table follows on the current page.
        if (newpage == null || Boolean.parseBoolean(newpage)) {
            document.setPageSize(PageSize.A4.rotate());
            document.newPage();
        }

        PdfPTable table;
        if (fieldList == null) {
            // #, _timestamp, loghostname, facility, severity, program, message
            table = new PdfPTable(new float[] {1, 6, 4, 3, 3, 4, 12});
        } else {
            if (fieldWidths == null) {
                table = new PdfPTable(fieldList.length);
            } else {
                table = new PdfPTable(fieldWidths);
            }
        }
        // Ascender and descender settings on the default cell make text fit more tightly in cells
        // added from a bare Phrase.
        table.setWidthPercentage(100f);
        table.getDefaultCell().setUseAscender(true);
        table.getDefaultCell().setUseDescender(true);

        Font sans10Bold = sansFont(10f, Font.BOLD);
        Font sans10 = sansFont(10f);

        PdfPCell titleCell = new PdfPCell(new Phrase(tableTitle, defaultFont()));
        titleCell.setPadding(2f);
        titleCell.setFixedHeight(20f);
        titleCell.setHorizontalAlignment(Element.ALIGN_LEFT);

        // The title must span every column; otherwise it would take only the first cell of the
        // row.
        titleCell.setColspan(fieldList == null ? 7 : fieldList.length);
        titleCell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(titleCell);

        // Heading cells are added as bare Phrases, so they pick up this grey, centred styling from
        // the default cell.
        table.getDefaultCell().setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        if (fieldList == null) {
            table.addCell(new Phrase("#", sans10Bold));
            table.addCell(new Phrase("_timestamp", sans10Bold));
            table.addCell(new Phrase("loghostname", sans10Bold));
            table.addCell(new Phrase("facility", sans10Bold));
            table.addCell(new Phrase("severity", sans10Bold));
            table.addCell(new Phrase("program", sans10Bold));
            table.addCell(new Phrase("message", sans10Bold));
        } else {
            if (fieldNames == null) {
                for (String fieldName: fieldList) {
                    table.addCell(new Phrase(fieldName, sans10Bold));
                }
            } else {
                for (String fieldName: fieldNames) {
                    table.addCell(new Phrase(fieldName, sans10Bold));
                }
            }
        }
        // The reset must follow the headings so that data cells added as Phrases are neither grey
        // nor centred.
        table.getDefaultCell().setBackgroundColor(null);
        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
        // The title row and the heading row repeat at the top of every page the table spans.
        table.setHeaderRows(2);

        SearchResultHolder res = searchJob.resGet();
        if (res != null && res.docs.size() > 0) {
            int idx = 0;
            // A single GMT calendar is reused for every row. "__timestamp" is read as epoch
            // milliseconds and formatted as year-month-day hour:minute:second.millis. A value that
            // is missing or not numeric leaves the timestamp null.
            Calendar cal = Calendar.getInstance(StaticCfg.GMT);
            for (SearchResultHolder.Doc doc: res.docs) {
                idx++;
                String timestampGMT = null;
                String timestampStr = doc.fields.get("__timestamp");
                if (timestampStr != null) {
                    try {
                        cal.setTimeInMillis(Long.parseLong(timestampStr));
                        timestampGMT = String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL", cal);
                    } catch(NumberFormatException nfe) {}
                }
                if (fieldList == null) {
                    // idx is 1-based and counts rows only within this result set, not from
                    // startRow.
                    table.addCell(new Phrase(String.valueOf(idx), sans10));
                    table.addCell(new Phrase(timestampGMT, sans10));
                    table.addCell(new Phrase(doc.fields.get("loghostname"), sans10));
                    table.addCell(new Phrase(doc.fields.get("facility"), sans10));
                    table.addCell(new Phrase(doc.fields.get("severity"), sans10));
                    table.addCell(new Phrase(doc.fields.get("program"), sans10));
                    table.addCell(new Phrase(doc.fields.get("message"), sans10));
                } else {
                    for (int i = 0; i < fieldList.length; i++) {
                        String fieldName = fieldList[i];
                        String fieldValue;
                        // "_timestamp" matches case-insensitively and shows the formatted value.
                        // "#" shows the 1-based row index, "_tag" the document tags joined
                        // with ":". Any other name is looked up in the document fields.
                        if ("_timestamp".equalsIgnoreCase(fieldName)) {
                            fieldValue = timestampGMT;
                        } else if ("#".equals(fieldName)) {
                            fieldValue = String.valueOf(idx);
                        } else if ("_tag".equals(fieldName)) {
                            fieldValue = String.join(":", doc.tags);
                        } else {
                            fieldValue = doc.fields.get(fieldName);
                        }

                        // Null values print as empty cells in the custom layout.
                        Phrase phrase = new Phrase(fieldValue == null ? "" : fieldValue, sans10);
                        if (fieldAligns == null) {
                            table.addCell(phrase);
                        } else {
                            // An explicit PdfPCell takes the alignment configured for its column,
                            // not the default cell's left alignment.
                            PdfPCell cell = new PdfPCell(phrase);
                            cell.setHorizontalAlignment(fieldAligns[i]);
                            table.addCell(cell);
                        }
                    }
                }
            }
        } else {
            // The message spans the full row, and the header rows are still printed above it.
            PdfPCell noDataCell = new PdfPCell(new Phrase("No data for the specified date range.", defaultFont()));
            noDataCell.setPadding(2f);
            noDataCell.setFixedHeight(20f);
            noDataCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            noDataCell.setColspan(fieldList == null ? 7 : fieldList.length);
            table.addCell(noDataCell);
        }
        document.add(table);
    }

    /**
     * Linear search over the section's parameters. If a name occurs more than once, the first
     * match wins. Returns null when the section has no parameters or no parameter with that name.
     */
    private String getParam(ReportDefinitionSection section, String name) {
        if (section.getParameters() != null && section.getParameters().getParameter() != null) {
            for (ReportDefinitionSectionParameter param: section.getParameters().getParameter()) {
                if (name.equals(param.getName())) return param.getValue();
            }
        }
        return null;
    }

    /**
     * The 12-point sans font used for body text, spacers and table titles.
     */
    private static Font defaultFont() {
        return sansFont(12f);
    }

    private static Font sansFont(float size) {
        return font("Liberation Sans", size, Font.NORMAL);
    }

    private static Font sansFont(float size, int style) {
        return font("Liberation Sans", size, style);
    }

    private static Font serif12Font() {
        return font("Liberation Serif", 12f, Font.NORMAL);
    }

    private static Font serif12BoldFont() {
        return font("Liberation Serif", 12f, Font.BOLD);
    }

    /**
     * IDENTITY_H encoding allows any glyph in the registered TrueType file to be used.
     */
    private static Font font(String fontName, float size, int style) {
        return FontFactory.getFont(fontName, BaseFont.IDENTITY_H, size, style);
    }

    /**
     * Turns an HTML string into iText elements. Fonts requested by the markup are resolved through
     * LFontFactory, so they land on the registered Liberation files.
     */
    private static List<Element> parseHtml(String text) throws IOException {
        HashMap<String, Object> providers = new HashMap<>();
        providers.put(HTMLWorker.FONT_PROVIDER, new LFontFactory());
        return HTMLWorker.parseToList(new StringReader(text), null, providers);
    }

    private static class LFontFactory implements FontProvider {

        /**
         * Maps any family starting with "Courier" to Liberation Mono and any starting with "Times"
         * to Liberation Serif. Every other family, and a null name, gets Liberation Sans at the
         * requested size, style and colour.
         */
        public Font getFont(String fontname, String encoding, boolean embedded, float size, int style, BaseColor color) {

            if (fontname != null) {
                if (fontname.startsWith("Courier")) {
                    return FontFactory.getFont("Liberation Mono", BaseFont.IDENTITY_H, size, style, color);
                } else if (fontname.startsWith("Times")) {
                    return FontFactory.getFont("Liberation Serif", BaseFont.IDENTITY_H, size, style, color);
                }
            }
            return FontFactory.getFont("Liberation Sans", BaseFont.IDENTITY_H, size, style, color);

        }

        public boolean isRegistered(String fontname) {
            return FontFactory.isRegistered(fontname);
        }

    }

    static {
        // Runs when the class is initialised, so the Liberation fonts are registered before any
        // font lookup in this class.
        FontFactory.register("com/zalrevan/engine/resources/fonts/LiberationMono-Regular.ttf");
        FontFactory.register("com/zalrevan/engine/resources/fonts/LiberationSans-Regular.ttf");
        FontFactory.register("com/zalrevan/engine/resources/fonts/LiberationSerif-Regular.ttf");
    }

}
