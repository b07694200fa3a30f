/*
 * Verifies at startup that the required third-party libraries are on the classpath in exact
 * versions, and separately that a database connection reaches Apache Derby 10.12 with a matching
 * data dictionary. Each check finds a library class by name and reads its version from package
 * metadata, a reflective version call or jar manifests. Any mismatch or missing library ends in a
 * DepException whose message names the required and found versions; the data dictionary check can
 * instead only log a warning.
 */
package com.zalrevan.engine.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

public class DepChecker {

    private static final Logger LOG = Logger.getLogger(DepChecker.class);

    /**
     * Runs the library checks in fixed order; the first failure throws and the remaining checks
     * are skipped.
     */
    public static void check() throws DepException {
        checkLucene();
        checkItextpdf();
        checkJfreechart();
        checkJsonSimple();
    }

    private static void checkLucene() throws DepException {
        Class<?> luceneClass = null;
        try {
            luceneClass = Class.forName("org.apache.lucene.LucenePackage");
        } catch (ClassNotFoundException cnfe) {
            throw new DepException("Could not find Lucene implementation");
        }

        // The version comes from the package's specification version; a null package or null
        // version fails the check and is reported as found: null.
        Package lucenePackage = luceneClass.getPackage();
        String luceneVersion = null;
        if (lucenePackage != null) {
            luceneVersion = lucenePackage.getSpecificationVersion();
        }

        String requiredLuceneVersion = "4.10.4";
        if (lucenePackage == null || luceneVersion == null
                || !requiredLuceneVersion.equals(luceneVersion)) {
            StringBuilder sb = new StringBuilder(170);
            sb.append("Required Lucene version: ").append(requiredLuceneVersion);
            sb.append(" (found: ").append(luceneVersion).
                    append(")");
            sb.append(
                    ". Replace the lucene jars (lucene-core, lucene-analyzers-common, lucene-queryparser (, lucene-queries, lucene-sandbox)).");
            throw new DepException(sb.toString());
        }
    }

    private static void checkItextpdf() throws DepException {
        String requiredItextVersion = "5.5.12";
        Class<?> itextClass = null;
        try {
            // When the Version class is absent, the Document class is tried next so that an
            // installed release of another version can be named in the message.
            itextClass = Class.forName("com.itextpdf.text.Version");
        } catch (ClassNotFoundException cnfe) {
            try {
                Class<?> ipDocClass = Class.forName("com.itextpdf.text.Document");
                Method grMethod = ipDocClass.getMethod("getRelease");
                Object rObj = grMethod.invoke(ipDocClass);
                // This DepException is not in the catch list below, so it propagates with the
                // found version; only reflection failures fall through to the generic error.
                wrongItextpdfVersion(requiredItextVersion, rObj.toString());
            } catch (ClassNotFoundException | NoSuchMethodException | SecurityException
                    | IllegalAccessException | IllegalArgumentException | InvocationTargetException ignor) {
            }
            throw new DepException("Could not find itextpdf implementation");
        }

        Package itextPackage = itextClass.getPackage();
        String itextVersion = null;
        if (itextPackage != null) {
            // Unlike the Lucene check, this reads the implementation version, not the
            // specification version.
            itextVersion = itextPackage.getImplementationVersion();
        }
        if (itextPackage == null || itextVersion == null
                || !requiredItextVersion.equals(itextVersion)) {
            wrongItextpdfVersion(requiredItextVersion, itextVersion);
        }
    }

    /**
     * Builds the mismatch message and always throws.
     */
    private static void wrongItextpdfVersion(String requiredVersion, String foundVersion) throws DepException {
        StringBuilder sb = new StringBuilder(210);
        sb.append("Required itextpdf version: ").append(requiredVersion);
        sb.append(" (found: ").append(foundVersion).
                append(")");
        sb.append(". Replace the itextpdf jar.");
        throw new DepException(sb.toString());
    }

    private static void checkJfreechart() throws DepException {

        // Any reflection failure leaves the version null, which then fails the exact comparison
        // below.
        String jfreechartVersion = null;
        try {
            jfreechartVersion = getVersionFromJfreeInfoField(
                    "org.jfree.chart.JFreeChart");
        } catch (ClassNotFoundException | SecurityException | IllegalAccessException
                | IllegalArgumentException | NoSuchFieldException | NoSuchMethodException
                | InvocationTargetException e) {
            // ignor
        }

        String jcommonVersion = null;
        try {
            jcommonVersion = getVersionFromJfreeInfoField("org.jfree.JCommon");
        } catch (ClassNotFoundException | SecurityException | IllegalAccessException
                | IllegalArgumentException | NoSuchFieldException | NoSuchMethodException
                | InvocationTargetException e) {
            // ignor
        }

        // Both libraries must match exactly, jfreechart 1.0.18 and jcommon 1.0.22; one wrong or
        // missing version fails the check.
        if (!"1.0.18".equals(jfreechartVersion) || !"1.0.22".equals(
                jcommonVersion)) {
            System.out.println(
                    jfreechartVersion + " " + jcommonVersion);
            throw new DepException(
                    "One of jfreechart of jcommon library is missing or has wrong version. "
                    + "Please add/replace jfreechart jar with version 1.0.19 amd jcommon jar with version 1.0.23.");
        }
    }

    private static void checkJsonSimple() throws DepException {
        Class<?> jsonClass = null;
        try {
            jsonClass = Class.forName("org.json.simple.JSONObject");
        } catch (ClassNotFoundException cnfe) {
            throw new DepException("Could not find json-simple implementation");
        }

        String jsonVersion = null;
        try {
            // Scans every manifest visible to the class loader that found the JSON class, since
            // the version is not read from the class's package.
            Enumeration<URL> resources = jsonClass.getClassLoader().
                    getResources("META-INF/MANIFEST.MF");
            while (resources.hasMoreElements()) {
                Manifest manifest;
                try (InputStream in = resources.nextElement().openStream()) {
                    manifest = new Manifest(in);
                }
                // the JSON.simple manifest carries the library version
                Attributes attrs = manifest.getMainAttributes();
                // The first manifest naming the bundle supplies the version; if none does, or
                // reading throws IOException, the version stays null and the check fails.
                if ("JSON.simple".equals(attrs.getValue("Bundle-Name"))) {
                    jsonVersion = attrs.getValue("Bundle-Version");
                    break;
                }
            }
        } catch (IOException e) {
            // version stays unknown
        }

        String requiredJsonVersion = "1.1.1";
        if (!requiredJsonVersion.equals(jsonVersion)) {
            StringBuilder sb = new StringBuilder(210);
            sb.append(
                    "Found incorrect version of JSON-simple library. Required version: ").
                    append(requiredJsonVersion);
            // The found part is left out when no version could be read.
            if (jsonVersion != null) {
                sb.append(", found: ").append(jsonVersion);
            }
            sb.append(". Replace the JSON.simple jar.");
            throw new DepException(sb.toString());
        }
    }

    /**
     * Reads the public static INFO field of the named class and calls getVersion on its value,
     * passing every reflection failure to the caller.
     */
    private static String getVersionFromJfreeInfoField(String className)
            throws ClassNotFoundException, NoSuchFieldException, SecurityException,
            IllegalArgumentException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        Class<?> classWithInfo = Class.forName(className);
        Field infoField = classWithInfo.getField("INFO");
        Object info = infoField.get(classWithInfo);
        Class<?> infoClass = info.getClass();
        Method gvMethod = infoClass.getMethod("getVersion");
        Object vObj = gvMethod.invoke(info);
        return vObj.toString();
    }

    /**
     * Checks the Derby server version first, then the on-disk data dictionary version;
     * DepExceptions thrown inside pass straight out, since only SQLException is caught below.
     */
    public static void checkDb(Connection conn) throws DepException {
        try {
            DatabaseMetaData dbmd = conn.getMetaData();
            String productVersion = dbmd.getDatabaseProductVersion();
            if (productVersion == null || !productVersion.startsWith("10.12.")) {
                throw new DepException("Required Apache Derby version: 10.12 (found: "
                        + productVersion + "). Replace the derby jar.");
            }

            String dictVersion = null;
            Integer dictMajor = null;
            Integer dictMinor = null;
            // Asks Derby for the database property holding the data dictionary version as
            // major.minor.
            String sql = "values syscs_util.syscs_get_database_property('DataDictionaryVersion')";
            try (CallableStatement stmt = conn.prepareCall(sql)) {
                if (stmt.execute()) {
                    try (ResultSet rs = stmt.getResultSet()) {
                        if (rs.next()) {
                            dictVersion = rs.getString(1);
                        }
                    }
                }
            }

            if (dictVersion != null) {
                // Major and minor are parsed separately; a non-numeric or missing part leaves it
                // null, which then counts as a wrong version.
                String[] parts = dictVersion.split("\\.");
                if (parts.length > 0) {
                    try {
                        dictMajor = Integer.valueOf(parts[0]);
                    } catch (NumberFormatException e) {
                        // ignor
                    }
                    if (parts.length > 1) {
                        try {
                            dictMinor = Integer.valueOf(parts[1]);
                        } catch (NumberFormatException e) {
                            // ignor
                        }
                    }
                }
            }

            // Any major other than 10, or an unreadable version, is fatal; a different minor only
            // warns. Example: 10.11 warns with the upgrade hint, 10.13 warns without it, 11.0
            // throws.
            if (dictVersion == null || dictMajor == null || dictMinor == null
                    || dictMajor != 10) {
                throw new DepException(
                        "Wrong db data dictionary version: " + dictVersion);
            } else if (dictMinor != 12) {
                StringBuilder message = new StringBuilder(
                        "Recommended db data dictionary version: 10.12 (found: ");
                message.append(dictVersion).append(").");
                if (dictMinor < 12) {
                    message.append(" Upgrade your db data dictionary.");
                }

                LOG.warn(message.toString());
            }
        } catch (SQLException e) {
            // Turns SQL failures into a DepException, adding the chained next exception's message
            // when there is one.
            StringBuilder message = new StringBuilder(
                    "Exception while checking db: ");
            message.append(e.getMessage());
            SQLException next = e.getNextException();
            if (next != null) {
                message.append(" Next exception: ").append(next.getMessage());
            }
            throw new DepException(message.toString());
        }
    }
}
