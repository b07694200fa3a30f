/*
 * Maps transport type names to factories that each make a fresh Dtp, and builds a configured Dtp
 * from a DtpConfig. The six entries are registered once in the static initialiser. create finds
 * the key equal to the config type, makes the transport and initialises it with the config
 * parameters converted to a map.
 */
package com.zalrevan.engine.collector;

import com.zalrevan.engine.collector.dtp.FileDtp;
import com.zalrevan.engine.collector.dtp.JdbcDtp;
import com.zalrevan.engine.collector.dtp.ProtobufDtp;
import com.zalrevan.engine.collector.dtp.SocketDtp;
import com.zalrevan.engine.collector.dtp.SyslogDtp;
import com.zalrevan.engine.collector.dtp.SyslogOverTcpDtp;
import com.zalrevan.engine.ws.common.DtpConfig;
import com.zalrevan.engine.ws.common.Parameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Dtp factory.
 *
 */
public final class DtpFactory {

    /**
     * This registry is separate from the data format one, so "syslog" here names a transport even
     * though the same word names a format in DfFactory.
     */
    private static final Map<String, ObjectFactory<Dtp>> OFS;

    static {
        OFS = new HashMap<String, ObjectFactory<Dtp>>();

        OFS.put(
                "file",
                new ObjectFactory<Dtp>() {
                    public Dtp create() {
                        return new FileDtp();
                    }
                }
        );

        OFS.put(
                "socket",
                new ObjectFactory<Dtp>() {
                    public Dtp create() {
                        return new SocketDtp();
                    }
                }
        );

        OFS.put(
                "jdbc",
                new ObjectFactory<Dtp>() {
                    public Dtp create() {
                        return new JdbcDtp();
                    }
                }
        );

        OFS.put(
                "syslog",
                new ObjectFactory<Dtp>() {
                    public Dtp create() {
                        return new SyslogDtp();
                    }
                }
        );

        OFS.put(
                "protobuf",
                new ObjectFactory<Dtp>() {
                    public Dtp create() {
                        return new ProtobufDtp();
                    }
                }
        );

        OFS.put(
                "syslogovertcp",
                new ObjectFactory<Dtp>() {
                    public Dtp create() {
                        return new SyslogOverTcpDtp();
                    }
                }
        );

    }

    public static Dtp create(final DtpConfig dtpConfig)
            throws AssemblyException {
        // Exact, case-sensitive match: a type of "File" or null matches nothing and reaches the
        // unknown-type exception.
        for (final String dtpName : OFS.keySet()) {
            if (dtpName.equals(dtpConfig.getType())) {
                final Dtp newDtp = createDtp(dtpName);
                initDtp(newDtp, dtpConfig);
                return newDtp;
            }
        }
        throw new AssemblyException("Unknown dtp type: " + dtpConfig.getType());
    }

    /**
     * The name always comes from OFS's own key set, so get never returns null here.
     */
    private static Dtp createDtp(final String dtpName) {
        final ObjectFactory<Dtp> dtpOf = OFS.get(dtpName);
        return dtpOf.create();
    }

    /**
     * An InitException is turned into an AssemblyException whose message includes it, so callers
     * handle a single exception type.
     */
    private static void initDtp(final Dtp newDtp, final DtpConfig dtpConfig)
            throws AssemblyException {
        try {
            newDtp.init(Parameter.convert(dtpConfig.getParameter()));
        } catch (InitException e) {
            throw new AssemblyException("Could not init dtp: " + e);
        }
    }

    private DtpFactory() {
    }
}
