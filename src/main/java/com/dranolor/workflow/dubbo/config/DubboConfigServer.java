package com.dranolor.workflow.dubbo.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

/**
 * Body stays empty; all beans come from the imported classpath XML.
 */
@Configuration
@ImportResource({"classpath:dubbo-workflow-server.xml"})
//let the spring run dubbo server
public class DubboConfigServer {

}
