/*
 * A unit of work that TaskManager runs on a pool thread; execute may throw IOException.
 */
package kd.bos.unittest.smoke.task;

import java.io.IOException;

public interface ITask {

	public void execute() throws IOException;
}
