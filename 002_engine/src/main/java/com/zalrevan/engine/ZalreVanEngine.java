package com.zalrevan.engine;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.log4j.Logger;

/**
 * Main ZalreVan Engine class.
 */
public final class ZalreVanEngine
{
    private static final Logger LOG = Logger.getLogger(ZalreVanEngine.class);
    private static final PrintStream SYSOUT =System.out;
    private static final PrintStream SYSERR =System.err;

    /**
     * Dummy constructor.
     */
    private ZalreVanEngine() { }

    /**
     * Main method used to start up ZalreVan Engine.
     *
     * @param   args    command line arguments.
     */
    public static void main(String[] args)
    {
        // Also printed to standard output, so startup is visible even when the file logger is not
        // set up.
        logInfo("Starting ZalreVan Engine...");
        final Engine engine = new Engine();
        //Parse configuration file's name from command line
        String cfgFileName = "engine.xml";
        if(args.length > 0)
        {
            cfgFileName = args[0];
        }
        File cfgFile = null;
        //open file system file gracefully
        try
        {
            // getCanonicalFile throws IOException, which the catch below turns into a logged error
            // and an exit code of -1.
            cfgFile = new File( cfgFileName).getCanonicalFile();
        }
        catch(final IOException e)
        {
            logError("Error while opening config file.", e);
            exit();
        }
        try
        {
            engine.init(cfgFile);
        }
        catch(final Exception e)
        {
            logError("Error occurred during initialization of ZalreVan Engine."
                     + " Startup aborted.", e);
            // Ends the JVM, so start() is never reached after an init failure.
            exit();
        }
        //Adding shutdown hook.
        Runtime.getRuntime().addShutdownHook(
            new Thread(new Runnable ()
            {
                @Override
                public void run()
                {
                    //try to terminate gracefully ZalreVan Engine.
                    try
                    {
                        logInfo("ZalreVan Engine is shutting down...");
                        engine.shutDown();
                        logInfo("ZalreVan Engine stopped.");
                    }
                    catch(final Exception e)
                    {
                        logError("Error occurred during shutting down ZalreVan Engine.", e);
                    }
                }
            }, "ZalreVan shutdown hook"));
        // main returns after this, and the JVM keeps running on the non-daemon threads started by
        // the components.
        engine.start();
        logInfo("ZalreVan Engine started.");
    }

    /**
     * Method responsible for logging info level message both into
     *  log file and system output.
     * @param message   message.
     */
    private static void logInfo(String message)
    {
        LOG.info(message);
        SYSOUT.println(message);
    }

    /**
     * Method responsible for logging error level message both into
     *  log file and system output.
     * @param message   message.
     */
    private static void logError(String message, Exception e)
    {
        LOG.error(message, e);
        SYSERR.println(message);
        // The stack trace goes to standard output, while the message goes to standard error.
        e.printStackTrace(SYSOUT);
    }

    /**
     * Gracefully exits JVM producing exit code as -1.
     */
    private static void exit()
    {
        System.exit(-1);
    }

}
