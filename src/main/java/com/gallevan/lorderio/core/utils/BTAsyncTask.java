/*
 * Runs a delegate's work on an Android AsyncTask and hands the outcome back through the delegate's
 * callbacks. startTask stores the delegate and parameters and creates a fresh result object before
 * execute, because onPreExecute, doInBackground and onPostExecute all read those fields. Any
 * exception from taskToExecute is caught and stored in the result rather than thrown, so
 * executionFinished gets a result whose status separates success from failure.
 */
package com.gallevan.lorderio.core.utils;

import android.os.AsyncTask;

import com.gallevan.lorderio.core.exceptions.BTException;

public class BTAsyncTask<T1,T2> extends AsyncTask<T1, Integer, BTAsyncTaskResult<T2>> {

	T1[] params; 
	IBTAsyncTaskDelegate<T1,T2> delegate; 
	BTAsyncTaskResult<T2> result;
	
	public void startTask(IBTAsyncTaskDelegate<T1,T2> delegate, T1... params){
		this.delegate =  delegate;
		this.params = params;
		this.result = new BTAsyncTaskResult<T2>();
		// An AsyncTask instance can be executed only once, so each startTask call needs a new
		// BTAsyncTask.
		super.execute(params);
	}
	
	@Override
	protected BTAsyncTaskResult<T2> doInBackground(T1... params) {
		try{
			this.result.result = this.delegate.taskToExecute(params);
			this.result.status = true;
		}
		catch(Exception e){
			BTException ee = new BTException("BTAsyncTask Error : " + e.getMessage(), e);
			this.result.status = false;
			this.result.e = ee;
		}
		return result;
	}
    
	@Override
	protected void onPostExecute(BTAsyncTaskResult<T2> result){
        super.onPostExecute(result);
        this.delegate.executionFinished(result, params);
    }
	
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.delegate.executionStarted(params);
    }
        
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
    
    public interface IBTAsyncTaskDelegate<IT1, IT2>{
    	/**
    	 * Tasks to execute in background
    	 */
        public IT2 taskToExecute(IT1... params) throws BTException;    
        /**
         * Tasks to execute before task execution
         */
        public void executionStarted(IT1... params);
        /**
         * Task to execute after task execution 
         */
        public void executionFinished(BTAsyncTaskResult<IT2> result, IT1... params);
    } 
}
