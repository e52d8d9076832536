/*
 * JaCoCo's remote command visitor with one more command: a general command, a pair of strings
 * (type, content) that either end of a KdTcpConnection may send at any time.
 */
package kd.bos.unittest.coverage.agent.rt.internal.core.runtime;

import java.io.IOException;

import org.jacoco.core.runtime.IRemoteCommandVisitor;

public interface IKdRemoteCommandVisitor extends IRemoteCommandVisitor {

	/**
	 * Called for each general command the peer sends.
	 * 
	 * @param type
	 *            command type, e.g. shake, dump, dumpdone, heart
	 * @param cmdcontent
	 *            command content
	 * @throws IOException
	 */
	void generalCommand(String type, String cmdcontent) throws IOException;
}
