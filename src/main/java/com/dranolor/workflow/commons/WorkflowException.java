/*
 * Unchecked exception that carries an integer error code with its message, read back through
 * getCode().
 */
package com.dranolor.workflow.commons;

/**
 * 流程异常，code 为错误编码
 */
public class WorkflowException extends RuntimeException {

    private final int code;

    public WorkflowException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
