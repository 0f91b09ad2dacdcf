package com.garlavo.android.common.task;

/**
 * Why a task produced no result.
 */
public enum TaskError {
    DATA_NOT_FOUND, CONNECTION_ERROR, DATA_PARSE_ERROR
}
