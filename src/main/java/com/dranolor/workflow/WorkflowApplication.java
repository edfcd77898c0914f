/*
 * Spring Boot entry point for the workflow service. Component scanning covers only the controller,
 * dao and service.impl packages, so DubboConfigServer, which lies outside them, is added through
 * @Import.
 */
package com.dranolor.workflow;

import com.dranolor.workflow.dubbo.config.DubboConfigServer;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * 流程服务：/flow/data 接口与 dubbo 服务
 */
@SpringBootApplication(scanBasePackages = {"com.dranolor.workflow.controller", "com.dranolor.workflow.dao",
        "com.dranolor.workflow.service.impl"})
@Import(DubboConfigServer.class)
public class WorkflowApplication {

    public static void main(String[] args) {
        SpringApplication.run(WorkflowApplication.class, args);
    }
}
