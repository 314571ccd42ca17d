/*
 * Carries no data; create returns a new empty instance for LoaderTask.perform.
 */
package com.mitavel.security.helper;

/**
 * Parameters of a LoaderTask request.
 */
public class TaskParams {
	public static TaskParams create() {
		return new TaskParams();
	}
}
