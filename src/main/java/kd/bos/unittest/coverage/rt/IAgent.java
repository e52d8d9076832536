package kd.bos.unittest.coverage.rt;

import java.io.IOException;

/**
 * Agent 接口.
 */
public interface IAgent {    
    /**
     * Returns the version of this agent implementation.
     *
     * @return agent version number
     */
    public String getVersion();
    
    /**
     * Returns the session id for the current execution data.
     *
     * @return session id for the current execution data
     */
    public String getSessionId();

    /**
     * Changes the session id for the current execution data.
     *
     * @param id new session id for the current execution data
     */
    public void setSessionId(String id);

    /**
     * Resets the execution data.
     */
    public void reset();

    /**
     * Returns the current execution data as a byte array. The
     * execution data is cleared if reset is <code>true</code>.
     *
     * @param reset
     *            if <code>true</code> the current execution data is cleared
     * @return execution data
     */
    public byte[] getExecutionData(boolean reset);

    /**
     * Writes the current execution data. The
     * execution data is cleared if reset is <code>true</code>.
     *
     * @param reset
     *            if <code>true</code> the current execution data is cleared
     * @throws IOException
     *             in case of errors
     */
    public void dump(boolean reset) throws IOException;
}
