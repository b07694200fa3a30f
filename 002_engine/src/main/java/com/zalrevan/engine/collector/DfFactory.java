/*
 * Maps data format type names to factories that each make a fresh Df instance, and builds a
 * configured Df from a DfConfig. The registry is filled once in the static initialiser. create
 * finds the name matching the config type, makes the instance and passes it the config parameters
 * converted to a map. Any failure comes back as an AssemblyException.
 */
package com.zalrevan.engine.collector;

import com.zalrevan.engine.collector.df.AuditdDf;
import com.zalrevan.engine.collector.df.CEFDf;
import com.zalrevan.engine.collector.df.CsvDf;
import com.zalrevan.engine.collector.df.IdentityDf;
import com.zalrevan.engine.collector.df.JsonDf;
import com.zalrevan.engine.collector.df.NcsaDf;
import com.zalrevan.engine.collector.df.SyslogDf;
import com.zalrevan.engine.ws.common.DfConfig;
import com.zalrevan.engine.ws.common.Parameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Df factory.
 *
 */
public final class DfFactory {

    /**
     * Keys are the exact type strings accepted in DfConfig; adding a format means adding one entry
     * here.
     */
    private static final Map<String, ObjectFactory<Df>> OFS;

    static {
        OFS = new HashMap<String, ObjectFactory<Df>>();

        OFS.put(
                "identity",
                new ObjectFactory<Df>() {
                    public Df create() {
                        return new IdentityDf();
                    }
                }
        );

        OFS.put(
                "syslog",
                new ObjectFactory<Df>() {
                    public Df create() {
                        return new SyslogDf();
                    }
                }
        );

        OFS.put(
                "json",
                new ObjectFactory<Df>() {
                    public Df create() {
                        return new JsonDf();
                    }
                }
        );

        OFS.put(
                "ncsa",
                new ObjectFactory<Df>() {
                    public Df create() {
                        return new NcsaDf();
                    }
                }
        );

        OFS.put(
                "csv",
                new ObjectFactory<Df>() {
                    public Df create() {
                        return new CsvDf();
                    }
                }
        );

        OFS.put(
                "auditd",
                new ObjectFactory<Df>() {
                    public Df create() {
                        return new AuditdDf();
                    }
                }
        );

        OFS.put(
                "cef",
                new ObjectFactory<Df>() {
                    public Df create() {
                        return new CEFDf();
                    }
                }
        );
    }

    public static Df create(final DfConfig dfConfig)
            throws AssemblyException {
        // The match is an exact, case-sensitive equals, so a type of "JSON" or null finds no key
        // and ends in the unknown-type exception.
        for (final String dfName : OFS.keySet()) {
            if (dfName.equals(dfConfig.getType())) {
                final Df newDf = createDf(dfName);
                initDf(newDf, dfConfig);
                return newDf;
            }
        }
        throw new AssemblyException("Unknown df type: " + dfConfig.getType());
    }

    /**
     * Only called with a key taken from OFS, so the lookup always finds a factory.
     */
    private static Df createDf(final String dfName) {
        final ObjectFactory<Df> dfOf = OFS.get(dfName);
        return dfOf.create();
    }

    /**
     * An InitException is rethrown as an AssemblyException with its text in the message, so create
     * exposes a single exception type.
     */
    private static void initDf(final Df newDf, final DfConfig dfConfig)
            throws AssemblyException {
        try {
            newDf.init(Parameter.convert(dfConfig.getParameter()));
        } catch (InitException e) {
            throw new AssemblyException("Could not init df: " + e);
        }
    }

    private DfFactory() {
    }
}
