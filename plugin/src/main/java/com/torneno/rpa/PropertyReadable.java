/*
 * Default helper that loads a properties resource and returns one named value. It returns empty,
 * rather than throwing, when the resource is missing, cannot be read, or lacks the key.
 */
package com.torneno.rpa;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.Properties;

public interface PropertyReadable {
    default Optional<String> getPropFromFile(String filePath, String propName){

        Properties prop = new Properties();

        // getClass() is the implementing runtime class, so a relative path resolves against that
        // class's package and a leading "/" against the classpath root. Try-with-resources closes
        // the stream on every path.
        try(InputStream input = getClass().getResourceAsStream(filePath)) {
            if (input == null) {
                return Optional.empty();
            }

            //load a properties file from class path
            prop.load(input);

            return Optional.ofNullable(prop.getProperty(propName));

        } catch (IOException ex) {
            return Optional.empty();

        }

    }
}
