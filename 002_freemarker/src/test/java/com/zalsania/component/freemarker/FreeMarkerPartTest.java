/*
 * Renders FreeMarker views through MockMvc and checks three things: what templates can see, how a
 * template error shows, and the status of a redirect. The controller returns the path segment as
 * the view name, so each test picks its template by URL.
 */
package com.zalsania.component.freemarker;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.stereotype.Controller;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

@SpringBootTest(classes = FreeMarkerPartTest.App.class)
@AutoConfigureMockMvc
class FreeMarkerPartTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import(TestController.class)
    static class App {
    }

    @Controller
    static class TestController {

        @GetMapping("/view/{name}")
        public String view(@PathVariable String name) {
            return name;
        }

        @GetMapping("/go")
        public String go() {
            return "redirect:/x";
        }
    }

    @Autowired
    private MockMvc mvc;

    /**
     * The page prints both code-to-label maps as code=label; entries, plus "max=7" read through
     * the statics model.
     */
    @Test
    void templateSeesStaticsStatusesAndWhethers() throws Exception {
        mvc.perform(get("/view/component_test")).andExpect(status().isOk())
                .andExpect(content().string(allOf(containsString("1=启用;"), containsString("0=禁用;"),
                        containsString("1=是;"), containsString("0=否;"), containsString("max=7"))));
    }

    /**
     * A broken expression is printed as the error marker in its place. The text around it still
     * renders and the status stays 200.
     */
    @Test
    void templateErrorPrintsMarkerAndGoesOn() throws Exception {
        mvc.perform(get("/view/component_test_error")).andExpect(status().isOk())
                .andExpect(content().string(allOf(containsString("before"),
                        containsString("!-- Something Error --!"), containsString("after"))));
    }

    @Test
    void redirectIsSeeOther() throws Exception {
        // A redirect: view name is answered with 303 See Other rather than 302, pointing at /x.
        mvc.perform(get("/go")).andExpect(status().isSeeOther()).andExpect(redirectedUrl("/x"));
    }
}
