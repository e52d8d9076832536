/*
 * Lifecycle callbacks: start a task, finish it normally, or mark it failed.
 */
package kd.bos.unittest.coverage.task;

interface IExecutionDataTask {

	// 任务开始了,执行任务
	void start();

	// 任务正常结束
	void finish();

	// 任务失败
	void failure();
}
