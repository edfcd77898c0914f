/*
 * Command-line client that starts a non-web context from DubboConfigClient, fetches the OptDefine
 * bean and prints each returned node's id and name for the business code given in args[0].
 */
package com.dranolor.workflow.dubbo.config;

import com.dranolor.workflow.po.OptNode;
import com.dranolor.workflow.service.OptDefine;

import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 示例：通过 dubbo 客户端查询业务节点，参数为业务代码
 */
public class DubboClientExample {

    public static void main(String[] args) {
        // With no argument, args[0] throws inside the try, so the context is still closed.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(DubboConfigClient.class)
                .web(WebApplicationType.NONE).run(args)) {
            for (OptNode node : context.getBean(OptDefine.class).listOptNodeByOptId(args[0])) {
                System.out.println(node.getOptNodeId() + " " + node.getOptName());
            }
        }
    }
}
