package com.dranolor.workflow.dubbo.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

/**
 * Imports the Dubbo client configuration for the workflow services.
 */
@Configuration
@ImportResource({"classpath:dubbo-workflow-client.xml"})
public class DubboConfigClient {

}
