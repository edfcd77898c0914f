/*
 * Declares a class with no behavior; its only member is a static SLF4J logger.
 */
package com.dranolor.workflow.sms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendSmsExecutor 
{
	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(SendSmsExecutor.class);

}
