/*
 * Builds the web application's class loader the way Tomcat would, using the Loader element of the
 * real META-INF/context.xml in the source tree. It then checks which project jars in DMP_DATA_DIR
 * end up on that loader. Each test sets DMP_DATA_DIR to its own temporary folder before building
 * the loader, and clear() removes the property afterwards.
 */
package com.quarilix.rmaserver.server.java.dmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.catalina.loader.WebappLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * The web application's loader as Tomcat builds it from META-INF/context.xml: the Loader element names
 * the loader class, whose loader class Tomcat then creates with the parent class loader.
 */
class NdTomcatWebAppCustomLoaderTest {

    /**
     * JUnit gives each test a fresh folder here, so jars written by one test never reach the
     * other.
     */
    @TempDir
    Path dataDir;

    /**
     * The property is cleared after each test so no later test sees a temporary folder that has
     * already been deleted.
     */
    @AfterEach
    void clear() {
        System.clearProperty("DMP_DATA_DIR");
    }

    /**
     * The path is relative to the working directory, so the test only finds context.xml when it
     * runs from the project root. The first Loader element names the WebappLoader subclass, and
     * that loader names the class-loader class, which is built with this test's loader as its
     * parent.
     */
    private URLClassLoader classLoaderFromContextXml() throws Exception {
        Element loader = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(Paths.get("src/main/webapp/META-INF/context.xml").toFile())
            .getElementsByTagName("Loader").item(0);
        WebappLoader webappLoader = (WebappLoader) Class.forName(loader.getAttribute("className"))
            .getDeclaredConstructor().newInstance();
        return (URLClassLoader) Class.forName(webappLoader.getLoaderClass())
            .getConstructor(ClassLoader.class).newInstance(getClass().getClassLoader());
    }

    @Test
    void addsTheProjectJarsItFinds() throws Exception {
        Path jars = Files.createDirectories(dataDir.resolve("DMP-INF/projectJars"));
        Files.write(jars.resolve("rules.jar"), new byte[0]);
        Files.write(jars.resolve("OTHER.JAR"), new byte[0]);
        // The text file must be skipped while both jars are picked up, so the suffix ".JAR" in
        // upper case counts as a jar too; the loader should therefore hold 2 URLs.
        Files.write(jars.resolve("notes.txt"), new byte[0]);
        System.setProperty("DMP_DATA_DIR", dataDir.toString());

        URL[] urls = classLoaderFromContextXml().getURLs();

        assertEquals(2, urls.length, Arrays.toString(urls));
        assertTrue(Arrays.asList(urls).contains(jars.resolve("rules.jar").toUri().toURL()));
        assertTrue(Arrays.asList(urls).contains(jars.resolve("OTHER.JAR").toUri().toURL()));
    }

    @Test
    void addsNothingWithoutAProjectJarsFolder() throws Exception {
        System.setProperty("DMP_DATA_DIR", dataDir.toString());

        // A data folder without DMP-INF/projectJars gives an empty URL list, not an error.
        assertEquals(0, classLoaderFromContextXml().getURLs().length);
    }
}
