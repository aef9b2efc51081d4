/*
 * Runs the YUI JavaScript compressor by reflection. compress builds the compressor's command-line
 * arguments and finds the yuicompressor jar: from the class's code source under Eclipse, otherwise
 * from the lib directory of the product install. It then loads the compressor's main class through
 * a JarClassLoader over that jar. JarClassLoader defines classes and resolves resources from the
 * jar before falling back to the system class loader, and it rereads the jar from its URL on every
 * lookup. The new loader is the thread's context class loader only during the call, and a finally
 * block restores the previous one.
 */
package com.quarilix.rmaserver.util;

import com.quarilix.objects.java5.ExtensibleClassLoaderFactory;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdExtensibleClassLoader;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedIOException;
import com.quarilix.util.NdWrappedRuntimeException;
import com.yahoo.platform.yui.compressor.YUICompressor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * JavaScript compressors using yuicompressor.jar.
 */
public class NdJavaJSCompressor extends NdJSCompressor {

    /**
     * Class loader that reads classes and resources from a single jar first and falls back to the system class loader.
     */
    private static class JarClassLoader extends ClassLoader {

        /**
         * URL of the jar. Each lookup opens a fresh JarInputStream on it and closes it afterwards,
         * so no jar handle is held between calls.
         */
        private final URL location;

        JarClassLoader(URL location) {
            this.location = location;
        }

        @Override
        public Class loadClass(String name) throws ClassNotFoundException {
            // Checking findLoadedClass first matters because defining the same name twice in one
            // loader fails with a LinkageError, so repeated loads return the first definition.
            Class klass = findLoadedClass(name);
            if (klass == null) {
                // The jar is tried before any parent loader, so a class present both in the jar
                // and on the application classpath is taken from the jar.
                klass = findClass(name);
            }
            if (klass == null) {
                // findClass returns null instead of throwing when the jar lacks the class or
                // cannot be read, so names such as java.lang.String fall through to the system
                // class loader.
                klass = ClassLoader.getSystemClassLoader().loadClass(name);
            }
            return klass;
        }

        private JarInputStream openJarStream() throws IOException {
            return new JarInputStream(location.openStream());
        }

        /**
         * Return the zip entry in this jar stream for the given name, null if not found.
         */
        private JarEntry findJarEntry(JarInputStream stream, String name) throws IOException {
            // Entries are scanned in order from the current stream position. On a match the stream
            // is left at that entry's data, which callers then read, and a miss consumes the whole
            // stream.
            JarEntry entry = stream.getNextJarEntry();
            while (entry != null) {
                if (entry.getName().equals(name)) {
                    return entry;
                }
                entry = stream.getNextJarEntry();
            }
            return null;
        }

        /**
         * Define the class from the jar, or return null if the jar does not contain it.
         */
        @Override
        protected Class findClass(String name) {
            return defineClassFromJar(name);
        }

        private Class defineClassFromJar(String name) {
            Class klass = null;
            // For example com.yahoo.platform.yui.compressor.YUICompressor maps to the entry path
            // com/yahoo/platform/yui/compressor/YUICompressor.class.
            String pathName = name.replace('.', '/') + ".class";
            JarInputStream stream;
            try {
                stream = openJarStream();
            } catch (IOException error) {
                // A jar that cannot be opened yields null, so loadClass falls back to the system
                // loader.
                return klass;
            }
            try {
                JarEntry entry = findJarEntry(stream, pathName);
                if (entry == null) {
                    return klass;
                }
                int index = name.lastIndexOf('.');
                if (index >= 0) {
                    String packageName = name.substring(0, index);
                    // The package is defined once, before its first class, with empty
                    // specification and implementation attributes and no sealing URL; getPackage
                    // also sees packages known to parent loaders.
                    if (getPackage(packageName) == null) {
                        definePackage(packageName, "", "", "", "", "", "", null);
                    }
                }
                try {
                    // findJarEntry left the stream at the matching entry, so this reads that
                    // entry's class file bytes.
                    byte[] entryBytes = NdIOUtil.readAllBytes(stream);
                    klass = defineClass(name, entryBytes, 0, entryBytes.length);
                } catch (IOException error) {
                    klass = null;
                }
            } catch (IOException error) {
            } finally {
                try {
                    // The finally block closes the stream on every path, including the early
                    // return when the entry is missing.
                    stream.close();
                } catch (IOException error) {
                }
            }
            return klass;
        }

        @Override
        protected URL findResource(String name) {
            URL result = null;
            JarInputStream stream;
            try {
                stream = openJarStream();
            } catch (IOException error) {
                return result;
            }
            try {
                try {
                    JarEntry entry = findJarEntry(stream, name);
                    if (entry == null) {
                        return null;
                    }
                    String path = location.getPath();
                    URL url = new URL("jar", null, "file://" + path + "!/" + name);
                    if (url.openStream() != null) {
                        result = url;
                    }
                } catch (MalformedURLException error) {
                    throw new NdWrappedRuntimeException(error);
                } catch (IOException error) {
                }
            } finally {
                try {
                    stream.close();
                } catch (IOException error) {
                }
            }
            if (result == null) {
                // A missing entry or a failed open falls through to the system class loader, so
                // the result can still be null.
                result = ClassLoader.getSystemClassLoader().getResource(name);
            }
            return result;
        }

        @Override
        protected Enumeration findResources(String name) throws IOException {
            /*
             * Collect resources from factories.
             */
            NdArrayList result = new NdArrayList();
            /*
             * Locate resource on our classpath.
             */
            try {
                // At most one URL comes from the jar, and every match from the system class loader
                // is appended after it, so the same resource can appear twice if the jar is also
                // on the system classpath.
                JarInputStream stream = openJarStream();
                try {
                    try {
                        JarEntry entry = findJarEntry(stream, name);
                        if (entry != null) {
                            String path = location.getPath();
                            URL url = new URL("jar", null, "file:/" + path + "!/" + name);
                            if (url.openStream() != null) {
                                result.addElement(url);
                            }
                        }
                    } catch (MalformedURLException error) {
                        throw error;
                    } catch (IOException error) {
                    }
                } finally {
                    try {
                        stream.close();
                    } catch (IOException error2) {
                    }
                }
            } catch (IOException error) {
            }
            // Matches from the jar are enumerated first, then those from the system loader.
            return new CombinedEnumeration(result.elements(), ClassLoader.getSystemClassLoader().getResources(name));
        }

        /**
         * Enumeration that yields every element of first and then every element of second,
         * switching once first is exhausted.
         */
        private static final class CombinedEnumeration implements Enumeration {
            private final Enumeration first;
            private final Enumeration second;
            /**
             * Set when first throws NoSuchElementException; after that nextElement never consults
             * first again.
             */
            private boolean usingSecond;

            CombinedEnumeration(Enumeration first, Enumeration second) {
                this.first = first;
                this.second = second;
            }

            /**
             * Tests if this enumeration contains more elements.
             * 
             * @return <code>true</code> if and only if this enumeration object contains at least one more element to provide; <code>false</code> otherwise.
             */
            @Override
            public boolean hasMoreElements() {
                return first.hasMoreElements() || second.hasMoreElements();
            }

            /**
             * Returns the next element of this enumeration if this enumeration object has at least one more element to provide.
             * 
             * @return the next element of this enumeration.
             * @exception NoSuchElementException
             *                if no more elements exist.
             */
            @Override
            public Object nextElement() {
                Object result = null;
                if (!usingSecond) {
                    try {
                        // Relies on first throwing NoSuchElementException when empty, as the
                        // Enumeration contract requires, to trigger the switch.
                        result = first.nextElement();
                    } catch (NoSuchElementException error) {
                        usingSecond = true;
                        // The call that found first empty still returns an element, taken from
                        // second, so a caller's single nextElement is not lost.
                        result = second.nextElement();
                    }
                } else {
                    result = second.nextElement();
                }
                return result;
            }
        }
    }

    /**
     * Compress JS files.
     * 
     * @param jsFilePath
     *            - File path to original JS file.
     * @param compressedJSFilePath
     *            - File path to save minified JS file.
     * @param parameters
     *            - Additional compression parameters.
     * 
     * @throws IOException
     */
    @Override
    public void compress(String jsFilePath, String compressedJSFilePath, String[] parameters) throws IOException {
        try {
            // Compressor command-line form: input file, then -o and the output file.
            String[] corePathParams = new String[] { jsFilePath, "-o", compressedJSFilePath };

            // merge
            String[] allParams;
            // Example: parameters {"--type", "js"} give allParams {jsFilePath, "-o",
            // compressedJSFilePath, "--type", "js"}, length 3 + 2 = 5. Null or empty parameters
            // reuse the three core arguments.
            if (parameters != null && parameters.length > 0) {
                allParams = new String[corePathParams.length + parameters.length];
                System.arraycopy(corePathParams, 0, allParams, 0, corePathParams.length);
                System.arraycopy(parameters, 0, allParams, corePathParams.length, parameters.length);
            } else {
                allParams = corePathParams;
            }

            Thread thread = Thread.currentThread();

            // Saved so the finally block can restore the caller's context class loader even when
            // the compressor throws.
            ClassLoader contextLoader = thread.getContextClassLoader();
            try {
                Class yuiCompressorClass;
                URL location;

                if (NdSystemProperties.isRunningInEclipse()) {
                    /*
                     * Inside Eclipse YUICompressor is on the classpath, so its code source gives the location to load it from.
                     */
                    yuiCompressorClass = YUICompressor.class;
                    // Under Eclipse the class is already reachable, and its code source location
                    // is what JarClassLoader is handed to read from.
                    CodeSource source = yuiCompressorClass.getProtectionDomain().getCodeSource();
                    location = source.getLocation();
                } else {
                    // Outside Eclipse the jar is expected at <install
                    // directory>/lib/yuicompressor.jar.
                    File jar = new File(new File(NdProductInfo.getInstallDirectory("NdAdvisorRma"), "lib"), "yuicompressor.jar");
                    String jarFile = jar.getAbsolutePath();

                    // This loader, a child of this class's loader, resolves the class by name.
                    // Only the class's name is used later; the class that is invoked comes from
                    // JarClassLoader.
                    NdExtensibleClassLoader extensionLoader = ExtensibleClassLoaderFactory.create(this.getClass().getClassLoader());
                    extensionLoader.addClasspathEntries(new String[] { jarFile });

                    location = new URL("file:///" + jarFile);
                    yuiCompressorClass = Class.forName("com.yahoo.platform.yui.compressor.YUICompressor", true, extensionLoader);
                }

                // Installing the jar loader as context loader lets code in main that resolves
                // classes or resources through the thread context class loader see the jar first.
                ClassLoader yuiCompressorClassLoader = new JarClassLoader(location);
                thread.setContextClassLoader(yuiCompressorClassLoader);

                // Loading by name through JarClassLoader defines a separate copy of the class from
                // the jar, so its dependencies are also resolved from the jar first.
                Class c = yuiCompressorClassLoader.loadClass(yuiCompressorClass.getName());

                Method method = c.getMethod("main", new Class[] { String[].class });

                // main is static, so the receiver is null. allParams is wrapped in an Object array
                // so it is passed as the single String[] argument rather than spread as varargs.
                method.invoke(null, new Object[] { allParams });
            } finally {
                thread.setContextClassLoader(contextLoader);
            }
        } catch (Exception e) {
            // Any Exception is rethrown wrapped as an NdWrappedIOException to fit compress's
            // IOException signature. This covers class-loading and reflection failures and
            // exceptions thrown by main, which arrive wrapped in InvocationTargetException.
            throw new NdWrappedIOException(e);
        }
    }

}
