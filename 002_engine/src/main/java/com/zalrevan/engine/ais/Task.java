/*
 * Work run with a TaskEnv.Accessor, such as SearchJob's index search.
 */
package com.zalrevan.engine.ais;

public interface Task {
	public void run(TaskEnv.Accessor acc);
}
