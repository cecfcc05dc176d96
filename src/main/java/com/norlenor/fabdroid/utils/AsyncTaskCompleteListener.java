package com.norlenor.fabdroid.utils;

/**
 * Callback for an async task's result. T is the type of the value the task delivers.
 */
public interface AsyncTaskCompleteListener<T> { 
	
     /** Invoked when the AsyncTask has completed its execution. 
      * @param callingClass The value delivered by the task.
      */ 
     public void onTaskComplete(T callingClass); 
}
