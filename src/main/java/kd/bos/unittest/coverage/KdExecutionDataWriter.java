/*
 * Adds close() to JaCoCo's ExecutionDataWriter so ExecutionDataServer can close each .exec file
 * once its session's data is written.
 */
package kd.bos.unittest.coverage;

import java.io.IOException;
import java.io.OutputStream;

import org.jacoco.core.data.ExecutionDataWriter;

/**
 * KdExecutionDataWriter
 * 
 */
public class KdExecutionDataWriter extends ExecutionDataWriter {

	/**
	 * Constructor args
	 * 
	 * @param output
	 * @throws IOException
	 */
	public KdExecutionDataWriter(OutputStream output) throws IOException {
		super(output);
	}
	
	/**
	 * close output
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException{
		out.close();
	}

}
