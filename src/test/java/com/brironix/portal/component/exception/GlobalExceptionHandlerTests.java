/*
 * Runs MockMvc requests against Caller, a test-only controller imported into the context, whose
 * endpoints each raise one kind of failure. Every response is checked for the JSON fields code and
 * msg written by the global exception handler. An ApiException built from an error code answers
 * that code and its message. All other cases answer -1 with the message the handler picks for that
 * kind of failure.
 */
package com.brironix.portal.component.exception;

import static org.hamcrest.Matchers.anyOf;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.baomidou.mybatisplus.extension.api.IErrorCode;
import com.baomidou.mybatisplus.extension.exceptions.ApiException;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.hamcrest.Matcher;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest
@AutoConfigureMockMvc
@Import(GlobalExceptionHandlerTests.Caller.class)
class GlobalExceptionHandlerTests {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void apiExceptionAnswersItsErrorCodeOrMessage() throws Exception {
        // The coded exception answers code 7 with its own message, while one built from a bare
        // message answers -1 with that message.
        expect(get("/api").param("coded", "true"), 7, is("编码错误"));
        expect(get("/api").param("coded", "false"), -1, is("业务错误"));
    }

    @Test
    void validationErrorsAnswerTheirMessagesJoined() throws Exception {
        // The empty object fails both the @NotBlank a and the @NotNull b rules. Their messages are
        // joined with no separator in no fixed order, so either ab or ba is accepted.
        expect(post("/body").contentType(MediaType.APPLICATION_JSON).content("{}"), -1, anyOf(is("ab"), is("ba")));
        // Here b is bound from the query string and only a is missing, so only its message a comes
        // back.
        expect(get("/form").param("b", "1"), -1, is("a"));
    }

    @Test
    void unreadableBodyAnswersInvalidRequestData() throws Exception {
        // The body { is cut short, so the converter cannot read it before the controller runs.
        expect(post("/body").contentType(MediaType.APPLICATION_JSON).content("{"), -1, is("不是有效的请求数据"));
        // The body is read as a plain string, and the controller's own Jackson call then fails on
        // b, where x is not an integer. The test expects the same invalid-data answer as the
        // converter failure above.
        expect(post("/parse").content("{\"b\":\"x\"}"), -1, is("不是有效的请求数据"));
    }

    @Test
    void typeMismatchAndNumberFormatAnswerWrongDataType() throws Exception {
        // The value abc cannot become a Long, which is a type mismatch. The value 1 converts, but
        // the controller's own Long.valueOf then throws NumberFormatException, and both cases must
        // give the same answer.
        expect(get("/number").param("id", "abc"), -1, is("数据类型不正确"));
        expect(get("/number").param("id", "1"), -1, is("数据类型不正确"));
    }

    @Test
    void otherExceptionsAnswerDuplicateOrHideTheirMessage() throws Exception {
        // A message containing duplicate key maps to the duplicate-data text. Any other message,
        // here one naming a host and port, is replaced by the generic system text instead of being
        // echoed.
        expect(get("/fail").param("msg", "ERROR: duplicate key value"), -1, is("数据操作重复"));
        expect(get("/fail").param("msg", "connection to db-1:5432 refused"), -1, is("系统异常"));
    }

    /**
     * Performs the request and checks the numeric code with value and the message with the given
     * Hamcrest matcher.
     */
    private void expect(RequestBuilder request, long code, Matcher<String> msg) throws Exception {
        mockMvc.perform(request).andExpect(jsonPath("$.code").value(code)).andExpect(jsonPath("$.msg", msg));
    }

    /**
     * The validation messages are single letters, so the joined result in the validation test can
     * be checked exactly. The setters let form binding fill the fields from query parameters on
     * /form.
     */
    static class Form {
        @NotBlank(message = "a")
        public String a;

        @NotNull(message = "b")
        public Integer b;

        public void setA(String a) {
            this.a = a;
        }

        public void setB(Integer b) {
            this.b = b;
        }
    }

    @RestController
    static class Caller {

        @GetMapping("/api")
        String api(@RequestParam boolean coded) {
            if (!coded) {
                throw new ApiException("业务错误");
            }
            // An anonymous error code gives the exception code 7 and its own message.
            throw new ApiException(new IErrorCode() {
                public long getCode() {
                    return 7;
                }

                public String getMsg() {
                    return "编码错误";
                }
            });
        }

        @PostMapping("/body")
        String body(@Valid @RequestBody Form form) {
            return "ok";
        }

        @PostMapping("/parse")
        String parse(@RequestBody String json) throws Exception {
            return String.valueOf(new ObjectMapper().readValue(json, Form.class).b);
        }

        @GetMapping("/form")
        String form(@Valid Form form) {
            return "ok";
        }

        @GetMapping("/number")
        String number(@RequestParam Long id) {
            // The x prefix makes the parse fail for every id, so this endpoint always throws
            // NumberFormatException.
            return String.valueOf(Long.valueOf("x" + id));
        }

        @GetMapping("/fail")
        String fail(@RequestParam String msg) {
            throw new IllegalStateException(msg);
        }
    }
}
