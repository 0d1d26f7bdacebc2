/*
 * Runs a MyCallback repeatedly on the background thread of a java.util.Timer. startTimer builds a
 * fresh Timer and TimerTask when none is held, because cancelled ones cannot be scheduled again.
 * stopTimer cancels and clears both, which lets startTimer, restart and runAndRestart begin
 * afresh. runOnce and runAndRestart call the task directly on the caller's thread.
 */
package com.velritra;

import java.util.Timer;
import java.util.TimerTask;

public class KdTimer 
{
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private long delay = 0;
	/**
	 * Must be positive when startTimer runs, since Timer.schedule throws IllegalArgumentException
	 * for a period of zero or less.
	 */
	private long period = 1;
	private String name = "NoName";
	private String para = null;
	private MyCallback task = null;
	private MyCallback doneCallback; 

 	public KdTimer(long period,MyCallback task) 
	{
		this.period = period;
		this.task = task;
	}
	
 	public KdTimer(long delay,long period,MyCallback task) 
	{
		this.delay = delay;
		this.period = period;
		this.task = task;
	}
	
	
	
 	public String getPara() {
		return para;
	}

	public void setPara(String para) {
		this.para = para;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setTask(MyCallback task)
	{
		this.task = task;
	}

    private void runTask()
    {
		// A missing task is only logged, so a started timer keeps firing and logging until it is
		// stopped.
		if(task==null){KdTool.logi("====> task is null!KdTimer["+name+"],para:"+para);return;}
		task.callback();    	
    }
	
	public void runAndRestart()
	{
		stopTimer();
		KdTool.logi("====> KdTimer["+name+"]runAndRestart,para:"+para);
		runTask();
		// After the direct run, the next scheduled run comes a full delay later, or a full period
		// later when delay is 0.
		startTimer();
	}
	
	public void runOnce()
	{
		stopTimer();
		KdTool.logi("====> KdTimer["+name+"]runOnce,para:"+para);
		runTask();
	}
	
	public void restart()
	{
		stopTimer();
		startTimer();
	}
	
	public void startTimer() {
		if (mTimerTask != null) {
			return;    // already started: a scheduled TimerTask cannot be scheduled again
		}
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					runTask();
				}
			};
		}

		if (mTimer != null && mTimerTask != null)
		{
			KdTool.logi("====> [KdTimer]"+name+",started.");
			// without an explicit delay the first run waits one period
			if(delay==0)
				mTimer.schedule(mTimerTask, period, period);
			else
				mTimer.schedule(mTimerTask, delay, period);
		}
	}

	public void stopTimer() {
		if (mTimer != null) {
			// Cancelling lets a callback that is already running finish, but drops all later runs.
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		KdTool.logi("====> [KdTimer]"+name+",stoped.");
	}

	public MyCallback getDoneCallback() {
		return doneCallback;
	}

	public void setDoneCallback(MyCallback doneCallback) {
		this.doneCallback = doneCallback;
	}
	
}
