package bios.report.engine.api;

/**
 * A caller's handler of report events, named by class in the configuration.
 */
public interface IEventHandler
    {
    }
