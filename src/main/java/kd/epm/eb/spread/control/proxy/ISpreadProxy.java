package kd.epm.eb.spread.control.proxy;

/**
 * Buffers commands for the spread control and sends them in one go.
 */
public interface ISpreadProxy {

    /**
     * Buffers (or, for commands that cannot wait, sends) one command.
     * @param commandKey the command key
     * @param params the command parameters
     */
    void proxyCommand(String commandKey, Object params);

    /**
     * Sends the buffered commands.
     */
    void executeCommand();
}
