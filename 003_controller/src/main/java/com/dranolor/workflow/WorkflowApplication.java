package com.dranolor.workflow;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 流程服务：/flow/data 接口与 dubbo 服务
 */
@SpringBootApplication(scanBasePackages = {"com.dranolor.workflow.controller", "com.dranolor.workflow.dao",
        "com.dranolor.workflow.service.impl"})
public class WorkflowApplication {

    public static void main(String[] args) {
        SpringApplication.run(WorkflowApplication.class, args);
    }
}
