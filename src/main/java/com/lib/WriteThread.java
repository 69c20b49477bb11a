/*
 * Drains LogCat.tempQueue on its own thread, passing each entry to LogCat.recordStringLog, then
 * stops; isWriteThreadLive is true from construction until the queue is empty.
 */
package com.lib;

class WriteThread extends Thread {

	public static boolean isWriteThreadLive = false; // 防止重复启动同一个线程，进行初始化


	public WriteThread() {
		isWriteThreadLive = true;
	}

	@Override
	public void run() {
		isWriteThreadLive = true; // 把线程的状态更改为可用

		while (true) {
			if (!LogCat.tempQueue.isEmpty()) {
				try {
					LogCat.recordStringLog(LogCat.tempQueue.poll());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		isWriteThreadLive = false;
	}
}
