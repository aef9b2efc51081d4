/*
 * Stand-in for the platform SDK type com.quarilix.data.java.NdApplicationContextImpl, which is not available to
 * this build (the project loads it by name). It holds only the members that this project calls: a Spring
 * application context read from a classpath XML file.
 */
package com.quarilix.data.java;

import com.quarilix.data.NdIApplicationContext;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;

public class NdApplicationContextImpl implements NdIApplicationContext {

    private ClassPathXmlApplicationContext context;

    public NdApplicationContextImpl() {
    }

    @Override
    public void initialize(String configLocation) {
        context = new ClassPathXmlApplicationContext(configLocation);
    }

    /** Null for a name the context does not define. */
    @Override
    public Object getBean(String beanName) {
        return context.containsBean(beanName) ? context.getBean(beanName) : null;
    }

    /** The mappingResources of each Hibernate session factory bean, as file paths (mapping files must be files). */
    @Override
    public List<String> getMappingResourcesPathList() throws IOException {
        List<String> paths = new ArrayList<String>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String factoryName : context.getBeanNamesForType(LocalSessionFactoryBean.class)) {
            BeanDefinition definition = context.getBeanFactory().getBeanDefinition(BeanFactoryUtils.transformedBeanName(factoryName));
            PropertyValue mappings = definition.getPropertyValues().getPropertyValue("mappingResources");
            if (mappings == null) {
                continue;
            }
            for (Object mapping : (List<?>) mappings.getValue()) {
                String name = mapping instanceof TypedStringValue ? ((TypedStringValue) mapping).getValue() : String.valueOf(mapping);
                URL url = loader.getResource(name.trim());
                if (url == null || !"file".equals(url.getProtocol())) {
                    throw new IOException("Mapping resource is not a file: " + name);
                }
                try {
                    paths.add(new File(url.toURI()).getPath());
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
            }
        }
        return paths;
    }
}
