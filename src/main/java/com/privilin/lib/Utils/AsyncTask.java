/*
 * Runs a subclass's process() on a new worker thread and reports the outcome to registered
 * listeners. start() stores the input, clears the result, marks the task Running, calls each
 * listener's onStart and then launches a WorkerThread. The worker stores the result and sets
 * OptSuccess or OptFailed under the task's lock, then calls onComplete and onStop on the worker
 * thread. stop() clears the worker's flag, interrupts it, resets the status to Stop and calls
 * onStop. Exceptions thrown by a listener are printed and swallowed, so one failing listener does
 * not keep the rest from being called.
 */
package com.privilin.lib.Utils;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;

/**
 * 异步任务抽象类
 * 
 */
public abstract class AsyncTask {
	protected Object data; /*输入数据*/
	protected TaskResult result; /*输出结果*/
	private WorkerThread worker; /*内部任务执行线程对象*/
	/**
	 * Notified in insertion order; addListener keeps out null and duplicates.
	 */
	ArrayList<TaskListener> listeners = new ArrayList<TaskListener>(); 
	/**
	 * Starts at Stop; only the value Running makes isRunning() true.
	 */
	protected EStatus status = EStatus.Stop;
	public Context context;
	
	/**
	 * 异步任务状态枚举
	 * 
	 */
	public enum EStatus {
		Stop,
		Running,
		OptSuccess,
		OptFailed
	}
	
	public AsyncTask(Context context) {
		this.context = context;
	}
	
	/**
	 * 内部线程实现类
	 * 
	 */
	private class WorkerThread extends Thread {
		/**
		 * Cleared by stop(), and at the end of run() once the work is over.
		 */
		boolean running = true;
		public void run() {
			if (running) {
				try {
					status = EStatus.Running;
					// Runs outside the lock, so stop() can take the lock while a long process() is
					// still working.
					TaskResult result = process(data);
					// Same monitor as the synchronized stop(), so either stop() sees the final
					// status or the worker sees running as false.
					synchronized (AsyncTask.this) {
						if (!running)
							return;
						setResult(result);
						if (result.success)
							status = EStatus.OptSuccess;
						else
							status = EStatus.OptFailed;
					}
				} catch (Exception e) {
					synchronized (AsyncTask.this) {
						if (!running)
							return;
						// Any exception from process() ends as a failed TaskResult, so listeners
						// still get a result.
						setResult(TaskResult.failed(null));
						status = EStatus.OptFailed;
					}
				}
			}
			// This point is also reached when running was already false before the work began.
			running = false;
			// Gives the worker thread a Looper, so listener code that creates a Handler here does
			// not throw.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			// Here result is the task's field set by setResult, not the local variable from the
			// try block.
			notifyComplete(result);
			try {
				// onStop follows onComplete, still on the worker thread.
				for (TaskListener listener : listeners) {				
					try {
						listener.onStop();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			} catch (Exception e3) {
				e3.printStackTrace();
			}
		}
	}
	
	/**
	 * 通知所有监听器任务已完成
	 * @param result 任务处理结果
	 */
	private void notifyComplete(TaskResult result) {
		// Called from the worker thread, so listeners must move any UI work to the main thread
		// themselves.
		try {
			for (TaskListener listener : listeners) {
				try {
					listener.onComplete(this, result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理结果存放点
	 * @param result
	 */
	protected final void setResult(TaskResult result) {
		this.result = result;
	}

	/**
	 * 添加监听器，非空，且不重复
	 * @param listener
	 */
	public final synchronized void addListener(TaskListener listener) {
		
		if(listener == null) {
			return;
		}
		if(listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
	}
	
	
	/**
	 * 处理函数入口
	 * @param data
	 */
	protected abstract TaskResult process(Object data);
	
	/**
	 * 移除监听器，非空
	 * @param listener
	 */
	public final synchronized void removeListener(TaskListener listener) {
		if(listener == null) {
			return;
		}
		listeners.remove(listener);
	}
	
	/**
	 * 开始数据处理，可主动在任务中结束，也可在外部结束
	 * @param data
	 * @return 任务是否开始成功
	 */
	public final boolean start(Object data) {
		// Only a Running task refuses; a task that ended in OptSuccess or OptFailed can be started
		// again.
		if(isRunning()) {
			return false;
		}else {
			this.data = data;
		}
		// Cleared so getResult() returns null until the new run has finished.
		result = null;
		status = EStatus.Running;
		try {
			for (TaskListener listener : listeners) {
				try {
					 listener.onStart();
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// A listener that calls stop() inside onStart sets Stop, so no worker starts, yet start()
		// still returns true.
		if(status == EStatus.Running) {
			worker = new WorkerThread();
			worker.start();
		}
		return true;
	}

	/**
	 * 结束任务，结束后，无论任务成功与否，均将状态置为停止，注意由于此函数的同步方式，不应在此函数中进行长时间的操作（结束运行中线程的机制除外）
	 */
	public final synchronized void stop() {
		// interrupt() only sets a flag; process() keeps running unless it checks for interruption,
		// but a result it returns after this call is dropped without notifying the listeners.
		if (worker != null) {
			// Cleared before the interrupt, so the worker sees it when it takes the lock.
			worker.running = false;
			try {
				if (worker != null && worker.isAlive()) {
					worker.interrupt();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Dropped so the next start() builds a fresh thread.
			worker = null;
		}
		// A second stop() on an already stopped task notifies nobody.
		if (status != EStatus.Stop) {
			status = EStatus.Stop;
			try {
				for (TaskListener listener : listeners) {
					try {
						listener.onStop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e3) {
				e3.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取任务输入数据
	 */
	public final Object getData() {
		return data;
	}
	
	/**
	 * 获取任务结束后的处理结果
	 */
	public final TaskResult getResult() {
		return result;
	}
	
	/**
	 * 获取任务此时的状态，可以是停止，运行中，操作成功，操作失败四种
	 */
	public final EStatus getStatus() {
		return status;
	}
	
	/**
	 * 清空所有任务监听器
	 */
	public final synchronized void clearListeners() {
		listeners.clear();
	}
	
	/**
	 * 判断任务当前是否在运行
	 * @return 是否在运行
	 */
	public final boolean isRunning() {
		if(status == EStatus.Running) {
			return true;
		}else {
			return false;
		}
	}
}
