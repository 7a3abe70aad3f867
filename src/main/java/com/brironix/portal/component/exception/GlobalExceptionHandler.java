/*
 * Turns exceptions thrown while handling a web request into an R failure body instead of an error
 * page. Each handler first logs the exception with its stack trace, then returns R.failed with a
 * message. Validation handlers pass on the field messages. Parse and type errors get fixed texts.
 * The catch-all hides internal messages except duplicate-key errors. Spring picks the handler
 * whose declared type is closest to the thrown exception, so handleException only receives what no
 * other handler matches.
 */
package com.brironix.portal.component.exception;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.extension.api.R;
import com.baomidou.mybatisplus.extension.exceptions.ApiException;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;

import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.BindException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;

/**
 * 业务异常、请求参数异常统一处理
 */
@ControllerAdvice
public class GlobalExceptionHandler {
    private final static Logger logger = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    @ResponseBody
    @ExceptionHandler(value = ApiException.class)
    public R<Object> handle(ApiException e) {
        logger.error(":ApiException " + e.getMessage(), e);
        // An error code, when present, wins over the message text.
        if (e.getErrorCode() != null) {
            return R.failed(e.getErrorCode());
        }
        return R.failed(e.getMessage());
    }

    /**
     * Valid参数校验异常处理
     * @param e 异常
     * @return {@link R<Object>}
     */
    @ResponseBody
    @ExceptionHandler(value = MethodArgumentNotValidException.class)
    public R<Object> handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        logger.error(":MethodArgumentNotValidException " + e.getMessage(), e);

        // Default messages are joined with no separator, so "must not be null" and "too long"
        // arrive as "must not be nulltoo long". If there are no errors, the message is empty.
        String message = e.getBindingResult().getAllErrors().stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage).collect(Collectors.joining());
        return R.failed(message);
    }

    /**
     * Valid参数校验异常处理（表单提交）
     * @param e 异常
     * @return {@link R<Object>}
     */
    @ResponseBody
    @ExceptionHandler(value = BindException.class)
    public R<Object> handleBindException(BindException e) {
        logger.error(":BindException " + e.getMessage(), e);

        String message = e.getBindingResult().getAllErrors().stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage).collect(Collectors.joining());
        return R.failed(message);
    }



    /**
     * 不是有效的请求数据
     * @param e 异常
     * @return {@link R<Object>}
     */
    @ResponseBody
    @ExceptionHandler(value = { InvalidFormatException.class, HttpMessageNotReadableException.class })
    public R<Object> handleValidException(Exception e) {
        logger.error(":HttpMessageNotReadableException " + e.getMessage(), e);
        return R.failed("不是有效的请求数据");
    }

    /**
     * 数据类型不正确
     * @param e 异常
     * @return {@link R<Object>}
     */
    @ResponseBody
    @ExceptionHandler(value = { MethodArgumentTypeMismatchException.class, NumberFormatException.class })
    public R<Object> handleValidException(RuntimeException e) {
        // A NumberFormatException thrown anywhere in controller code lands here rather than in
        // handleException, because the more specific mapping is chosen.
        logger.error(":InvalidFormatException " + e.getMessage(), e);
        return R.failed("数据类型不正确");
    }

    /**
     * 默认异常
     * @param e 异常
     * @return {@link R<Object>}
     */
    @ResponseBody
    @ExceptionHandler(value = Exception.class)
    public R<Object> handleException(Exception e) {
        logger.error(":Exception " + e.getMessage(), e);
        // Hutool's StrUtil.contains returns false for a null message, so exceptions without a
        // message fall through to "系统异常". The match is case-sensitive.
        if (StrUtil.contains(e.getMessage(), "duplicate key")) {// 数据重复
            return R.failed("数据操作重复");
        }
        return R.failed("系统异常");// 内部异常信息只记日志，不返回给调用方
    }

}
