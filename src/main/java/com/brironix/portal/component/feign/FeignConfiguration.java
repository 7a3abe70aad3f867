/*
 * Copies the user id, rpc id and admin-flag headers from the inbound servlet request onto each
 * outgoing Feign request, so the called service sees the same caller context. It reads the request
 * through RequestContextHolder, which is bound to the current thread.
 */
package com.brironix.portal.component.feign;

import com.brironix.portal.constants.SysConstant;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Feign配置
 */
@Configuration
public class FeignConfiguration implements RequestInterceptor {
    private static final Logger log = LoggerFactory.getLogger(FeignConfiguration.class);

    public void apply(RequestTemplate requestTemplate) {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // No request is bound to this thread, as in scheduled jobs or calls made from another
        // thread, so the call goes out without these headers.
        if (attributes == null) {
            return;
        }
        HttpServletRequest request = attributes.getRequest();
        String userId = request.getHeader(SysConstant.KLB_USER_ID);
        String rpcId = request.getHeader(SysConstant.KLB_RPC_ID);
        String userAdmin = request.getHeader(SysConstant.KLB_USER_ADMIN);
        log.info("user={},rpc_id={},userAdmin={}", userId, rpcId, userAdmin);
        requestTemplate.header(SysConstant.KLB_USER_ID, userId);
        requestTemplate.header(SysConstant.KLB_RPC_ID, rpcId);
        requestTemplate.header(SysConstant.KLB_USER_ADMIN, userAdmin);
    }
}
