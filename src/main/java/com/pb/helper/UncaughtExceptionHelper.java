/*
 * Declares a Thread.UncaughtExceptionHandler whose callback receives the failing thread and its
 * throwable.
 */
package com.pb.helper;

/**
 * 程序异常，退出 帮助类
 * 
 */
public class UncaughtExceptionHelper implements Thread.UncaughtExceptionHandler {

	private void init() {

	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		
	}

}
