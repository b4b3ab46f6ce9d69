/*
 * Contract for a book open or close animation: start() runs it, setListener() registers begin,
 * repeat and after callbacks, and DURATION is 800.
 */
package com.torbedor.iReader.ui.animation;

public interface IOpenBookAnimation 
{	
	public int DURATION = 800;
		
	/**
	 * 动画开始 
	 * */
	public void start();
	
	/**
	 * 设置动画监听 
	 * */
	public void setListener(OpenBookListener listener);
	/**
	 * 打开书动画监听;
	 * */
	public interface OpenBookListener
	{
		/**
		 * 动画开始前;
		 * */
		public void begin();
		
		/**
		 * 动画中途;
		 * */
		public void repeat();
		
		/**
		 * 动画结束后;
		 * */
		public void after();
	}
}
