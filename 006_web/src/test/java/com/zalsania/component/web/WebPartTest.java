/*
 * Drives a BaseController subclass through MockMvc and checks the JSON reply envelope, JSONP
 * wrapping, argument checks and session helpers. It also checks the answers that exception
 * handling gives to Ajax and to page requests, plus ImageUtils' extension checks. Each exception
 * in ERRORS is thrown by /throw/{code}, and its key is the code the JSON reply must carry.
 */
package com.zalsania.component.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalsania.component.core.exception.ArgumentsInvalidException;
import com.zalsania.component.core.exception.NotFoundException;
import com.zalsania.component.core.exception.NotLoginException;
import com.zalsania.component.core.exception.OperationFailedException;
import com.zalsania.component.core.exception.ServiceException;
import com.zalsania.component.web.base.BaseController;
import com.zalsania.component.web.util.ImageUtils;

import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest(classes = WebPartTest.App.class)
@AutoConfigureMockMvc
class WebPartTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import(TestController.class)
    static class App {
    }

    /**
     * The plain IllegalStateException stands for any other error: it gets code 500, and its
     * message must never reach the page.
     */
    static final Map<String, Supplier<RuntimeException>> ERRORS = Map.of(
            "400", () -> new ArgumentsInvalidException("bad"),
            "404", () -> new NotFoundException("missing"),
            "1006", () -> new OperationFailedException("failed"),
            "503", () -> new ServiceException("down"),
            "1001", () -> new NotLoginException("login"),
            "500", () -> new IllegalStateException("secret"));

    /**
     * age is an int, so a value such as "abc" cannot bind and leaves an error in the
     * BindingResult.
     */
    public static class Form {
        private int age;

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }
    }

    @RestController
    static class TestController extends BaseController {

        @GetMapping("/json")
        public String json() {
            // The test reads these back as data, info, status and code: data parses as the array
            // [1], info as text, status as 1, and code as null.
            return ajaxToJson("[1]", "你好 \"ok\"", 1, null);
        }

        @GetMapping("/check")
        public String check(String name) {
            // An empty name throws ArgumentsInvalidException, which is answered with code 400.
            checkNotNullOrBlank(name);
            return ajaxToJson();
        }

        @GetMapping("/bind")
        public String bind(Form form, BindingResult result) {
            checkBindResult(result);
            return ajaxToJson();
        }

        @GetMapping("/session")
        public String session(String put, boolean remove) {
            if (put != null) {
                set2Session("k", put);
            }
            if (remove) {
                removeFromSession("k");
            }
            // Returns "none" when the session holds no "k".
            return String.valueOf(getFromSession("k", "none"));
        }

        @GetMapping("/throw/{code}")
        public String fail(@PathVariable String code) {
            throw ERRORS.get(code).get();
        }
    }

    @Autowired
    private MockMvc mvc;

    /**
     * The X-Requested-With header marks the request as Ajax, so errors come back as JSON with
     * status 200 instead of a page.
     */
    private String body(String url) throws Exception {
        return mvc.perform(get(url).header("X-Requested-With", "XMLHttpRequest"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    private JsonNode json(String url) throws Exception {
        return new ObjectMapper().readTree(body(url));
    }

    @Test
    void ajaxToJsonEnvelopeAndJsonp() throws Exception {
        String json = body("/json");
        // The raw body carries the non-ASCII text as backslash-u escapes, yet it parses back to
        // the original text, quotes included.
        assertTrue(json.contains("\\u4f60\\u597d"));
        JsonNode node = new ObjectMapper().readTree(json);
        assertEquals(1, node.get("status").asInt());
        assertEquals(1, node.get("data").get(0).asInt());
        assertEquals("你好 \"ok\"", node.get("info").asText());
        assertTrue(node.get("code").isNull());

        // A plain callback name wraps the reply as cb(...). A callback that holds other characters
        // is ignored, and the bare JSON is returned.
        assertEquals("cb(" + json + ")", body("/json?callback=cb"));
        assertEquals(json, body("/json?callback=alert(1)//"));
    }

    @Test
    void argumentChecksAnswerArgumentsInvalid() throws Exception {
        assertEquals(400, json("/check?name=").get("code").asInt());
        assertEquals(1, json("/check?name=x").get("status").asInt());
        assertEquals(400, json("/bind?age=abc").get("code").asInt());
    }

    @Test
    void sessionHelpers() throws Exception {
        // Reusing one session carries the attribute from one request to the next.
        MockHttpSession session = new MockHttpSession();
        mvc.perform(get("/session?put=x").session(session)).andExpect(content().string("x"));
        mvc.perform(get("/session").session(session)).andExpect(content().string("x"));
        mvc.perform(get("/session?remove=true").session(session)).andExpect(content().string("none"));
    }

    @Test
    void exceptionHandlerAnswersEachKindForAjaxAndPage() throws Exception {
        // Every Ajax error reply has status 0 and the code listed for it in ERRORS.
        for (String code : ERRORS.keySet()) {
            JsonNode node = json("/throw/" + code);
            assertEquals(0, node.get("status").asInt());
            assertEquals(Integer.parseInt(code), node.get("code").asInt());
        }
        // Without the Ajax header, a NotFoundException yields an HTML page with status 200, titled
        // NOT FOUND and showing its message.
        String page = mvc.perform(get("/throw/404")).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
        assertTrue(page.contains("<title>NOT FOUND</title>") && page.contains("missing"));
        // An unexpected exception shows a generic System error page and hides the exception's own
        // message.
        String hidden = mvc.perform(get("/throw/500")).andReturn().getResponse().getContentAsString();
        assertTrue(hidden.contains("System error") && !hidden.contains("secret"));
    }

    @Test
    void imageAndFileByExtension() {
        // These checks go by extension and ignore case. A name with no extension, a blank name and
        // null count as neither an image nor a file.
        assertTrue(ImageUtils.isImage("photo.JpG"));
        assertFalse(ImageUtils.isImage("report.pdf"));
        assertTrue(ImageUtils.isFile("report.PDF"));
        assertFalse(ImageUtils.isImage("photo"));
        assertFalse(ImageUtils.isImage(" "));
        assertFalse(ImageUtils.isFile(null));
    }
}
