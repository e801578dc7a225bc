/*
 * Runs a queue of SmsTask objects one at a time. Start takes the first task and starts it. Next
 * stops the current task and starts the one taken next, or reports the end when the queue is
 * empty. Stop and onDestory stop the current task and clear the queue. Start, Stop, Next and
 * onDestory all lock on this manager. Begin and end are reported to the listeners through
 * OnListenerHanlder.
 */
package com.telrotor.taskqueue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;

/*
 * 任务管理类, 操作一个小的任务集合
 */
public class TaskManager {
	public final static int START_TASK = 0;		//开始任务
	public final static int EXECUTE_TASK = 1;	//执行任务
	public final static int NEXT_TASK = 2;		//执行下一个任务
	public final static int STOP_TASK = 3;		//停止任务
	public final static int FINISH_TASK = 4;	//完成任务
	public final static int ON_START = 10;		//开始
	public final static int ON_END = 11;		//结束
	
	/**
	 * The caller's queue object itself is kept here, so Stop and onDestory empty the caller's
	 * queue too.
	 */
	LinkedBlockingQueue<SmsTask> m_list = null;
	SmsTask m_task = null;
	/**
	 * index counts tasks started since Start and total is the queue size at Start; DoLastTask and
	 * DoInBackground read these two.
	 */
	int index = -1, total = 0;
	Context context = null;
	
	String TAG = "LOOPER";

	public TaskManager(Context ct) {
		this.context = ct;
	}

	/*
	 * 添加队列
	 */
	public void AddTaskQueue(LinkedBlockingQueue<SmsTask> _lst) {
		m_list = _lst;
	}

	
	/*
	 * 设置任务开始和结束接口
	 */
	public void SetOnBeginListener(OnBeginListener _onBeginListener) {
		this.onBeginListener = _onBeginListener;
	}

	public void SetOnEndListener(OnEndListener _onEndListener) {
		this.onEndListener = _onEndListener;
	}
	/*
	 * 开始执行任务
	 */
	public void Start() {
		try {
			synchronized (this) {
				// An empty or absent queue does nothing, not even ON_START. ON_START is posted
				// only after the first task has already been started.
				if (m_list != null && m_list.size() >= 1) {
					index = 0;
					total = m_list.size();
					SmsTask task = m_list.take();
					this.DoTastk(task);
					this.OnListenerHanlder.sendEmptyMessage(ON_START);	//通知开始
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}

	/*
	 * 停止任务
	 */
	public void Stop() {
		try {
			synchronized (this) {
				if (m_task != null) {
					m_task.Stop();
					m_task = null;
				}
				
				if(m_list != null) {
					m_list.clear();
				}
				
				this.OnListenerHanlder.sendEmptyMessage(ON_END);	//通过接口动作 结束任务
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 下一条命令
	 */
	public void Next() {
		try {
			synchronized (this) {
				
				// The current task is stopped but m_task is not cleared here; DoTastk replaces it
				// when another task is taken.
				if (m_task != null) {
					m_task.Stop();
				}
				
				if(m_list == null) {
					this.OnListenerHanlder.sendEmptyMessage(ON_END);	//无队列则结束
				} else {
					if(m_list.size() < 1) {
						this.OnListenerHanlder.sendEmptyMessage(ON_END);	//队列内无命令则结束
						
					} else {
						SmsTask task = m_list.take();
						this.DoTastk(task);
					}
				}
				
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}


	/*
	 * 是否在最后一个任务处理
	 */
	public Boolean DoLastTask() {
		// With total 3, Start leaves index at 1 and two calls to Next bring it to 3, so this turns
		// true once the last task has started.
		return index == total;
	}

	/*
	 * 是否线程任务还在运行
	 */
	public Boolean DoInBackground() {
		// Stop leaves total as it is; only onDestory resets it to 0, so this stays true after
		// Stop.
		return total > 0;
	}

	/*
	 * 销毁解析
	 */
	public void onDestory() {
		try {
			synchronized (this) {
				if (m_task != null) {
					m_task.Stop();
					m_task = null;
				}
				
				if(m_list != null) {
					m_list.clear();
				}
				
				index = -1;
				total = 0;
				
				this.OnListenerHanlder.sendEmptyMessage(ON_END);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
										
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this manager, so
	 * listener callbacks run on that thread and construction needs a Looper there. Only ON_START
	 * and ON_END are handled.
	 */
	@SuppressLint("HandlerLeak") Handler OnListenerHanlder = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case ON_START:
					if (onBeginListener != null) {
						onBeginListener.OnStart();
					}
				break;
				case ON_END:
					if (onEndListener != null) {
						onEndListener.OnEnd();
					}
				break;
			}
		}
	};

	OnBeginListener onBeginListener;

	OnEndListener onEndListener;
	
	/*
	 * 创建任务
	 */
	public SmsTask BulidTask(String host_number, String post_msg) {
		// The task gets this manager through SetHanlder; the message is also printed to standard
		// output.
		SmsTask task = new SmsTask(context);
		task.setHostNumber(host_number);			//设置电话号码
		task.setPostMSG(post_msg);					//设置发送消息
		System.out.println("-----------------" + post_msg);
		task.SetHanlder(TaskManager.this);
		
		return task;
	}

	
	/*
	 * 放置任务
	 */
	void DoTastk(SmsTask _task) {
		// Every started task counts toward index, whether it is started by Start or by Next.
		m_task = _task;
		m_task.Start();
		index++;
	}
}
