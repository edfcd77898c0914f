/*
 * Declares the contract for an approval workflow: one call starts a process for an event with its
 * auditors, and another carries out an approval step from the current process to the listed next
 * ones.
 */
package com.dranolor.workflow.service;

import com.dranolor.workflow.po.ApprovalAuditor;
import com.dranolor.workflow.po.ApprovalEvent;
import com.dranolor.workflow.po.ApprovalProcess;

import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Both methods declare throws Exception, so callers must handle any failure, and startProcess
 * returns a boxed Long that can be null.
 */
public interface ApprovalService {
	
	/**
	 * 启动审批流程
	 */
	public Long startProcess(HttpServletRequest request ,ApprovalEvent event,
                             List<ApprovalAuditor> auditors,
                             int mode,String remark) throws Exception;


	/**
	 * 执行审批
	 */
	public void doApproval( List<String> nextProcessIds,ApprovalProcess approvalProcess, long eventId, long launchProcessId,
                            String currentProcessId,
                            ServletContext servletContext) throws Exception;
}
