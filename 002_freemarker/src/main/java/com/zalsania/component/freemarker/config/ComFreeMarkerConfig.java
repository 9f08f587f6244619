/*
 * Adjusts Spring's FreeMarker setup after injection: it adds shared template variables, makes
 * template errors print a red marker, and turns off HTTP 1.0 redirects. It applies only when
 * FreeMarker is on the classpath.
 */
package com.zalsania.component.freemarker.config;

import com.zalsania.component.core.constants.ComConstants;

import freemarker.ext.beans.BeansWrapperBuilder;
import freemarker.template.TemplateModelException;

import java.io.PrintWriter;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.view.freemarker.FreeMarkerConfigurer;
import org.springframework.web.servlet.view.freemarker.FreeMarkerViewResolver;

@Configuration
@ConditionalOnClass(freemarker.template.Configuration.class)
public class ComFreeMarkerConfig {

    @Autowired
    private FreeMarkerConfigurer configurer;

    @Autowired
    private FreeMarkerViewResolver viewResolver;


    /**
     * Runs once both fields are injected, so the configurer's Configuration already exists.
     */
    @PostConstruct
    public void doConfig() throws TemplateModelException {

        freemarker.template.Configuration config = configurer.getConfiguration();

        setShareVariables(config);

        setExceptionHandler(config);

        // 关闭重定向的 HTTP 1.0 兼容方式
        viewResolver.setRedirectHttp10Compatible(false);
    }

    private void setShareVariables(freemarker.template.Configuration configuration) throws TemplateModelException {

        // STATICS gives templates access to static members, e.g. STATICS["java.lang.Math"].max(1,
        // 2) yields 2.
        configuration.setSharedVariable(
                "STATICS",
                new BeansWrapperBuilder(configuration.getIncompatibleImprovements()).build().getStaticModels());

        // Shared variables reach every template; a data-model entry with the same name hides them.
        configuration.setSharedVariable("statuses", ComConstants.STATUSES);

        configuration.setSharedVariable("whethers", ComConstants.WHETHERS);

    }

    private void setExceptionHandler(freemarker.template.Configuration configuration) {

        // The handler does not rethrow, so the marker replaces the failing part and rendering
        // continues.
        configuration.setTemplateExceptionHandler((te, env, out) ->{
            // Reuses an existing PrintWriter; the flush pushes the marker to the underlying
            // writer.
            PrintWriter pw = out instanceof PrintWriter ? (PrintWriter) out : new PrintWriter(out);
            pw.print("<font color=\"red\" >!-- Something Error --!</font>");
            pw.flush();
        });
    }
}
